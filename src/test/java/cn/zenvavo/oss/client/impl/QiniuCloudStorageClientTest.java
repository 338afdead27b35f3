package cn.zenvavo.oss.client.impl;

import cn.zenvavo.oss.exception.QiniuCloudStorageException;

import org.junit.Test;

import static org.junit.Assert.assertThrows;

public class QiniuCloudStorageClientTest {

    @Test
    public void createsClientAndRefusesAnyEmptySetting() {
        new QiniuCloudStorageClient("http://cdn.example.com", "ak", "sk", "bucket");
        String[][] settings = {
                {"", "ak", "sk", "bucket"},
                {"http://cdn.example.com", null, "sk", "bucket"},
                {"http://cdn.example.com", "ak", "", "bucket"},
                {"http://cdn.example.com", "ak", "sk", ""}};
        for (String[] s : settings) {
            assertThrows(QiniuCloudStorageException.class, () -> new QiniuCloudStorageClient(s[0], s[1], s[2], s[3]));
        }
    }
}
