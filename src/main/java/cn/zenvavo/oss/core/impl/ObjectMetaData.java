/*
 * Keeps metadata in a TreeMap ordered without regard to case, so keys such as "content-type" and
 * "Content-Type" name the same entry.
 */
package cn.zenvavo.oss.core.impl;

import cn.zenvavo.oss.core.Metadata;

import java.util.Map;
import java.util.TreeMap;

public class ObjectMetaData implements Metadata {

    private Map<String, String> userMetadata = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    /**
     * Returns the live map, so changes made through it show up in this object.
     */
    @Override
    public Map<String, String> getMetadata() {
        return this.userMetadata;
    }

    @Override
    public void putData(String key, String value) {
        userMetadata.put(key, value);
    }

    @Override
    public String getData(String key) {
        return userMetadata.get(key);
    }

    @Override
    public void removeData(String key) {
        userMetadata.remove(key);
    }
}
