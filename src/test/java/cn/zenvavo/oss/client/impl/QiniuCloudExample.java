package cn.zenvavo.oss.client.impl;

import cn.zenvavo.oss.client.StorageClient;
import cn.zenvavo.oss.core.impl.FileStroageObject;
import cn.zenvavo.oss.util.HttpClientUtil;

import java.io.File;
import java.io.IOException;

/**
 * Uses the client as a user would, against the Qiniu stand-in (see the README): uploads the file
 * named by the first argument under a random key, prints its metadata, copies it with force,
 * deletes the copy and downloads the file through the domain into target/example-download/.
 */
public class QiniuCloudExample {

    private static final String DOMAIN = "http://cdn.example.com";

    public static void main(String[] args) throws IOException {
        // the stand-in speaks plain HTTP
        QiniuCloudHelper.cfg.useHttpsDomains = false;
        StorageClient client = new QiniuCloudStorageClient(DOMAIN, "ak", "sk", "example-bucket");
        String key = client.upload(new FileStroageObject(new File(args[0])));
        System.out.println("uploaded: " + key);
        System.out.println("metadata: " + client.getMetadata(key).getMetadata());
        String copyKey = "copy-" + key;
        client.copy(key, copyKey, true);
        System.out.println("copied with force to: " + copyKey);
        client.delete(copyKey);
        System.out.println("deleted: " + copyKey);
        File downloaded = new File("target/example-download/" + key);
        HttpClientUtil.downloadFile(DOMAIN + "/" + key, downloaded);
        System.out.println("downloaded " + key + ": " + downloaded.length() + " bytes");
    }
}
