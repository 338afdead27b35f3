/*
 * Adapts the Qiniu helper to the storage client interface. The constructor checks all four
 * settings and builds one helper, and each operation delegates to that helper. The domain is used
 * only to build the public URL that a forced copy asks the CDN to refresh.
 */
package cn.zenvavo.oss.client.impl;

import cn.zenvavo.oss.client.StorageClient;
import cn.zenvavo.oss.core.Metadata;
import cn.zenvavo.oss.core.StorageObject;
import cn.zenvavo.oss.exception.QiniuCloudStorageException;

import org.apache.commons.lang3.StringUtils;

/**
 * 七牛云存储
 */
public class QiniuCloudStorageClient implements StorageClient {

    private String domain;

    private QiniuCloudHelper qiniuCloudHelper;

    public QiniuCloudStorageClient(String domain, String accessKey, String secretKey, String bucket) {
        // An empty or null setting fails construction with a Qiniu storage exception before any
        // SDK object is created.
        if (StringUtils.isNotEmpty(domain) && StringUtils.isNotEmpty(accessKey) && StringUtils.isNotEmpty(secretKey) && StringUtils.isNotEmpty(bucket)) {
            this.domain = domain;
            qiniuCloudHelper = new QiniuCloudHelper(accessKey, secretKey, bucket);
        } else {
            throw new QiniuCloudStorageException("初始化错误, 配置参数不能为空");
        }
    }

    @Override
    public String upload(StorageObject storageObject) {
        return qiniuCloudHelper.upload(storageObject);
    }

    @Override
    public Metadata getMetadata(String storageKey) {
        return qiniuCloudHelper.getMetadata(storageKey);
    }

    @Override
    public void delete(String storageKey) {
        qiniuCloudHelper.delete(storageKey);
    }

    @Override
    public void copy(String fromFileKey, String toFileKey, boolean force) {
        qiniuCloudHelper.copy(fromFileKey, toFileKey, force);
        // A forced copy may replace an existing object at the target key, so that key's URL is
        // refreshed on the CDN; the helper does not raise a refresh failure.
        if (force) {
            qiniuCloudHelper.cdnRefreshUrls(new String[]{this.getHttpPath(toFileKey)});
        }
    }

    /**
     * Joins with one slash, e.g. domain "static" and key "a.png" give "static/a.png"; a domain
     * that already ends in a slash yields a double slash.
     */
    private String getHttpPath(String key) {
        return domain + "/" + key;
    }
}
