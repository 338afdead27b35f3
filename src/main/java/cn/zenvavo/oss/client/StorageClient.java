/*
 * Declares the storage operations a backend must provide: upload, copy, delete and metadata
 * lookup. The upload overloads for a file, a stream and a byte array wrap their input in a storage
 * object and pass it to the single abstract upload, so a backend implements only that one.
 */
package cn.zenvavo.oss.client;

import cn.zenvavo.oss.core.Metadata;
import cn.zenvavo.oss.core.StorageObject;
import cn.zenvavo.oss.core.impl.FileStroageObject;
import cn.zenvavo.oss.core.impl.InputStreamStorageObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

public interface StorageClient {

    String upload(StorageObject storageObject);

    default String upload(String storageKey, File file) {
        return this.upload(new FileStroageObject(storageKey, file));
    }

    default String upload(String storageKey, InputStream inputStream) {
        return this.upload(new InputStreamStorageObject(storageKey, inputStream));
    }

    /**
     * The byte-array stream can be reset, so a retried upload can send it again from its start.
     */
    default String upload(String storageKey, byte[] file) {
        return this.upload(new InputStreamStorageObject(storageKey, new ByteArrayInputStream(file)));
    }

    void copy(String fromFileKey, String toFileKey, boolean force);

    void delete(String storageKey);

    Metadata getMetadata(String storageKey);

}
