/*
 * Holds the fields shared by storage objects: key, content stream, metadata, and an optional size
 * and extension. Every constructor funnels into the five-argument one, which requires a stream and
 * substitutes empty metadata when none is given. The key may be null; the Qiniu helper then builds
 * a random name from the extension.
 */
package cn.zenvavo.oss.core.impl;

import cn.zenvavo.oss.core.Metadata;
import cn.zenvavo.oss.core.StorageObject;

import java.io.InputStream;
import java.util.Objects;

public abstract class AbstractStorageObject implements StorageObject {

    private String key;
    private InputStream inputStream;
    private Metadata metadata;
    private Long size;
    /**
     * Used as the suffix of a generated key, which adds the dot itself.
     */
    private String ext;

    public AbstractStorageObject(String key, InputStream inputStream) {
        this(key, inputStream, new ObjectMetaData());
    }

    public AbstractStorageObject(String key, InputStream inputStream, Metadata metadata) {
        this(key, inputStream, metadata, null, null);
    }

    public AbstractStorageObject(InputStream inputStream, Long size, String ext) {
        this(null, inputStream, null, size, ext);
    }

    public AbstractStorageObject(String key, InputStream inputStream, Metadata metadata, Long size, String ext) {
        this.key = key;
        // A null stream fails here with NullPointerException, so getInputStream never returns
        // null.
        this.inputStream = Objects.requireNonNull(inputStream);
        if (metadata == null) {
            this.metadata = new ObjectMetaData();
        } else {
            this.metadata = metadata;
        }
        this.size = size;
        this.ext = ext;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public InputStream getInputStream() {
        return inputStream;
    }

    @Override
    public Metadata getMetadata() {
        return metadata;
    }

    public Long getSize() {
        return size;
    }

    public String getExt() {
        return ext;
    }
}
