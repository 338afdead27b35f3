/*
 * Describes one object to store: its key, its content stream and its metadata.
 */
package cn.zenvavo.oss.core;

import java.io.InputStream;

/**
 * 存储文件
 */
public interface StorageObject {

    Metadata getMetadata();

    String getKey();

    InputStream getInputStream();

}
