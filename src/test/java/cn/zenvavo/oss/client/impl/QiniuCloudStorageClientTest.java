package cn.zenvavo.oss.client.impl;

import cn.zenvavo.oss.core.Metadata;
import cn.zenvavo.oss.core.StorageObject;
import cn.zenvavo.oss.core.impl.FileStroageObject;
import cn.zenvavo.oss.core.impl.InputStreamStorageObject;
import cn.zenvavo.oss.exception.QiniuCloudStorageException;
import cn.zenvavo.oss.exception.StorageException;
import cn.zenvavo.oss.util.HttpClientUtil;

import com.qiniu.util.Auth;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * Runs the client against the Qiniu stand-in (stubs/QiniuServer.java), reached as the JVM's HTTP
 * proxy.
 */
public class QiniuCloudStorageClientTest {

    private static final String DOMAIN = "http://cdn.example.com";
    private static HttpServer server;
    private static QiniuCloudStorageClient client;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startStandIn() throws IOException {
        server = stubs.QiniuServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        QiniuCloudHelper.cfg.useHttpsDomains = false;
        client = new QiniuCloudStorageClient(DOMAIN, "ak", "sk", "bucket");
    }

    @AfterClass
    public static void stopStandIn() {
        server.stop(0);
    }

    private static byte[] fetch(String key) throws IOException {
        return IOUtils.toByteArray(new URL(DOMAIN + "/" + key));
    }

    private File newFile(String name, String content) throws IOException {
        File file = folder.newFile(name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void createsClientAndRefusesAnyEmptySetting() {
        assertNotNull(client);
        String[][] settings = {
                {"", "ak", "sk", "bucket"},
                {DOMAIN, null, "sk", "bucket"},
                {DOMAIN, "ak", "", "bucket"},
                {DOMAIN, "ak", "sk", ""}};
        for (String[] s : settings) {
            assertThrows(QiniuCloudStorageException.class, () -> new QiniuCloudStorageClient(s[0], s[1], s[2], s[3]));
        }
    }

    @Test
    public void uploadsFileUnderKey() throws IOException {
        assertEquals("docs/a.txt", client.upload("docs/a.txt", newFile("a.txt", "file content")));
        assertArrayEquals("file content".getBytes(StandardCharsets.UTF_8), fetch("docs/a.txt"));
    }

    @Test
    public void uploadsKeylessFileUnderRandomNameWithItsExtension() throws IOException {
        String key = client.upload(new FileStroageObject(newFile("photo.png", "png bytes")));
        assertTrue(key, key.matches("[A-Za-z0-9]{30}\\.png"));
        assertArrayEquals("png bytes".getBytes(StandardCharsets.UTF_8), fetch(key));
    }

    @Test
    public void uploadsBytesAndStreamUnderKey() throws Exception {
        byte[] bytes = {1, 2, 3};
        assertEquals("bytes.bin", client.upload("bytes.bin", bytes));
        assertEquals("stream.bin", client.upload("stream.bin", new ByteArrayInputStream(bytes)));
        assertArrayEquals(bytes, fetch("bytes.bin"));
        assertArrayEquals(bytes, fetch("stream.bin"));
        // a token past its deadline, as after 30 days: the retry with a new one sends every byte
        QiniuCloudHelper helper = new QiniuCloudHelper("ak", "sk", "bucket");
        Field upToken = QiniuCloudHelper.class.getDeclaredField("upToken");
        upToken.setAccessible(true);
        upToken.set(helper, Auth.create("ak", "sk").uploadToken("bucket", null, -1, null, true));
        assertEquals("retried.bin", helper.upload(new InputStreamStorageObject("retried.bin", new ByteArrayInputStream(bytes))));
        assertArrayEquals(bytes, fetch("retried.bin"));
    }

    @Test
    public void refusesKeylessObjectThatCarriesNoExtension() {
        StorageObject keyless = new StorageObject() {
            public Metadata getMetadata() {
                return null;
            }

            public String getKey() {
                return "";
            }

            public InputStream getInputStream() {
                return new ByteArrayInputStream(new byte[1]);
            }
        };
        StorageException e = assertThrows(StorageException.class, () -> client.upload(keyless));
        assertEquals("storage key is null", e.getMessage());
    }

    @Test
    public void copiesAndForcedCopyRefreshesCdn() throws IOException {
        client.upload("copy-old", "old".getBytes(StandardCharsets.UTF_8));
        client.upload("copy-new", "new".getBytes(StandardCharsets.UTF_8));
        client.copy("copy-old", "copy-to", false);
        assertArrayEquals("old".getBytes(StandardCharsets.UTF_8), fetch("copy-to"));
        client.copy("copy-new", "copy-to", true);
        assertArrayEquals("new".getBytes(StandardCharsets.UTF_8), fetch("copy-to"));
        assertThrows(StorageException.class, () -> client.copy("missing", "copy-to", true));
    }

    @Test
    public void downloadsUrlIntoFileInNewFolder() throws IOException {
        client.upload("download.bin", new byte[]{4, 5, 6});
        File file = new File(folder.getRoot(), "new/download.bin");
        HttpClientUtil.downloadFile(DOMAIN + "/download.bin", file);
        assertArrayEquals(new byte[]{4, 5, 6}, Files.readAllBytes(file.toPath()));
        assertThrows(IOException.class, () -> HttpClientUtil.downloadFile(DOMAIN + "/missing", file));
    }

    @Test
    public void readsMetadataAndRefusesMissingKey() {
        client.upload("meta.bin", new byte[]{7, 8});
        Metadata metadata = client.getMetadata("meta.bin");
        assertEquals("2", metadata.getData("content-length"));
        assertEquals("application/octet-stream", metadata.getData("content-type"));
        assertThrows(StorageException.class, () -> client.getMetadata("missing"));
    }

    @Test
    public void deletesObject() throws IOException {
        client.upload("gone", new byte[]{1});
        client.delete("gone");
        assertThrows(FileNotFoundException.class, () -> fetch("gone"));
        QiniuCloudStorageClient noBucket = new QiniuCloudStorageClient(DOMAIN, "ak", "sk", "no-bucket");
        assertThrows(StorageException.class, () -> noBucket.delete("gone"));
    }
}
