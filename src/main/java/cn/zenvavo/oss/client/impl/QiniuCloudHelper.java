package cn.zenvavo.oss.client.impl;

import cn.zenvavo.oss.core.Metadata;
import cn.zenvavo.oss.core.StorageObject;
import cn.zenvavo.oss.core.impl.AbstractStorageObject;
import cn.zenvavo.oss.core.impl.ObjectMetaData;
import cn.zenvavo.oss.exception.StorageException;
import cn.zenvavo.oss.util.StorageKeyUtils;

import com.google.gson.Gson;
import com.qiniu.cdn.CdnManager;
import com.qiniu.common.QiniuException;
import com.qiniu.http.Response;
import com.qiniu.storage.BucketManager;
import com.qiniu.storage.Configuration;
import com.qiniu.storage.Region;
import com.qiniu.storage.UploadManager;
import com.qiniu.storage.model.DefaultPutRet;
import com.qiniu.storage.model.FileInfo;
import com.qiniu.util.Auth;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * 七牛云存储Helper
 */
public class QiniuCloudHelper {

    private String accessKey;
    private String secretKey;
    private String bucket;
    public static final int FILE_NOT_FOUND = 612;
    public static final int COPY_SUCCESS = 200;
    /**
     * Shared by every helper instance, so every bucket is addressed in the huanan region.
     */
    static Configuration cfg = new Configuration(Region.huanan());
    private BucketManager bucketManager;
    private UploadManager uploadManager;
    /**
     * volatile so a token replaced by refreshToken is seen by threads uploading at the same time.
     */
    private volatile String upToken;
    private Auth auth;
    private CdnManager cdnManager;

    /**
     * Upload token lifetime in seconds: 3600 * 24 * 30 = 2,592,000, i.e. 30 days.
     */
    private final static long TOKEN_EXPIRE = 3600L * 24 * 30;

    protected QiniuCloudHelper(String accessKey, String secretKey, String bucket) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.bucket = bucket;
        auth = Auth.create(accessKey, secretKey);
        this.bucketManager = new BucketManager(auth, cfg);
        this.cdnManager = new CdnManager(auth);
        this.uploadManager = new UploadManager(cfg);
        // A null key scopes the token to the whole bucket, so one token serves uploads under any
        // key.
        this.upToken = auth.uploadToken(bucket, null, TOKEN_EXPIRE, null, true);
    }

    public void copy(String fromFileKey, String toFileKey, boolean force) {
        try {
            bucketManager.copy(bucket, fromFileKey, bucket, toFileKey, force);
        } catch (QiniuException e) {
            throw new StorageException("qiniu copy failed", e);
        }
    }

    /**
     * Content-Type, Content-Length and ETag from the object's stat; a failed stat, such as a missing
     * key, is wrapped in StorageException.
     */
    public Metadata getMetadata(String key) {
        try {
            FileInfo fileInfo = bucketManager.stat(bucket, key);
            ObjectMetaData metadata = new ObjectMetaData();
            metadata.putData("Content-Type", fileInfo.mimeType);
            metadata.putData("Content-Length", String.valueOf(fileInfo.fsize));
            metadata.putData("ETag", fileInfo.hash);
            return metadata;
        } catch (QiniuException e) {
            throw new StorageException("qiniu stat failed", e);
        }
    }

    public void delete(String key) {
        try {
            bucketManager.delete(bucket, key);
        } catch (QiniuException e) {
            // a key that is already gone counts as deleted; any other failure is reported
            if (e.code() != FILE_NOT_FOUND) {
                throw new StorageException("qiniu delete failed", e);
            }
        }
    }

    /**
     * The key is resolved before the stream is checked, so a bad key is reported first. A failure
     * on the retry, or a stream that can't be sent again, is wrapped in StorageException.
     */
    public String upload(StorageObject storageObject) {
        Objects.requireNonNull(storageObject);
        String key = this.getKey(storageObject);
        InputStream inputStream = Objects.requireNonNull(storageObject.getInputStream());
        try {
            return this.upload(inputStream, key, upToken);
        } catch (QiniuException ex) {
            // the token may have expired: refresh it and retry once. The first try has read and
            // closed the stream, so only a stream that can be reset, such as a byte array's, is
            // sent again from its start; any other fails here instead of storing what is left.
            this.refreshToken();
            try {
                inputStream.reset();
            } catch (IOException e) {
                throw new StorageException("qiniu upload failed", ex);
            }
            try {
                return this.upload(inputStream, key, upToken);
            } catch (QiniuException exRetry) {
                // TODO 日志记录
                throw new StorageException("qiniu upload failed");
            }
        }
    }

    /**
     * Returns the key from Qiniu's JSON reply rather than the key that was passed in.
     */
    private String upload(InputStream inputStream, String key, String upToken) throws QiniuException {
        Response response = uploadManager.put(inputStream, key, upToken, null, null);
        DefaultPutRet putRet = new Gson().fromJson(response.bodyString(), DefaultPutRet.class);
        return putRet.key;
    }

    public void cdnRefreshUrls(String[] urls) {
        try {
            cdnManager.refreshUrls(urls);
        } catch (QiniuException e) {
            if (e.code() == FILE_NOT_FOUND) {
                // TODO cdn待刷新的文件没有
            }
        }
    }

    /**
     * Only AbstractStorageObject carries an extension, so any other StorageObject with an empty
     * key fails validation. Example: ext "png" gives 30 random alphanumerics plus ".png".
     */
    private String getKey(StorageObject storageObject) {
        String key = storageObject.getKey();
        if (StringUtils.isEmpty(key) && storageObject instanceof AbstractStorageObject) {
            AbstractStorageObject object = (AbstractStorageObject) storageObject;
            key = StorageKeyUtils.getRandomName(object.getExt());
        }
        this.validateKey(key);
        return key;
    }

    /**
     * synchronized so concurrent failures don't replace the token at the same moment; each caller
     * then retries with whatever token is current.
     */
    private synchronized void refreshToken() {
        this.upToken = auth.uploadToken(bucket, null, TOKEN_EXPIRE, null, true);
    }

    /**
     * Rejects both null and empty keys, though the message says null for either.
     */
    protected void validateKey(String key) {
        if (StringUtils.isEmpty(key)) {
            throw new StorageException("storage key is null");
        }
    }

}
