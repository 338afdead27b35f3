/*
 * A mutable string-to-string map of object metadata, read, written and removed by key.
 */
package cn.zenvavo.oss.core;

import java.util.Map;

public interface Metadata {

    Map<String, String> getMetadata();

    void putData(String key, String value);

    String getData(String key);

    void removeData(String key);

}
