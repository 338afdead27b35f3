/*
 * A storage exception raised by the Qiniu client, here when its configuration is incomplete; code
 * that catches StorageException also catches it.
 */
package cn.zenvavo.oss.exception;

public class QiniuCloudStorageException extends StorageException {

    public QiniuCloudStorageException(String message) {
        super(message);
    }

    public QiniuCloudStorageException(Throwable cause) {
        super(cause);
    }

    public QiniuCloudStorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
