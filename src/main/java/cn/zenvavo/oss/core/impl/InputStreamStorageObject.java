/*
 * Wraps a stream supplied by the caller as a storage object. Each constructor forwards to the full
 * one, and the superclass fills in default metadata when none is given.
 */
package cn.zenvavo.oss.core.impl;

import cn.zenvavo.oss.core.Metadata;

import java.io.InputStream;

public class InputStreamStorageObject extends AbstractStorageObject {

    public InputStreamStorageObject(String key, InputStream inputStream) {
        this(key, inputStream, null);
    }

    public InputStreamStorageObject(String key, InputStream inputStream, Metadata metadata) {
        this(key, inputStream, metadata, null, null);
    }

    public InputStreamStorageObject(String key, InputStream inputStream, Long size, String ext) {
        this(key, inputStream, null, size, ext);
    }

    /**
     * With no key, the Qiniu helper generates a random name that carries this extension.
     */
    public InputStreamStorageObject(InputStream inputStream, Long size, String ext) {
        this(null, inputStream, null, size, ext);
    }

    public InputStreamStorageObject(
            String key,
            InputStream inputStream,
            Metadata metadata,
            Long size,
            String ext) {

        super(key, inputStream, metadata, size, ext);
    }


}
