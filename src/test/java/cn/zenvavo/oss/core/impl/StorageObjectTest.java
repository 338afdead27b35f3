package cn.zenvavo.oss.core.impl;

import cn.zenvavo.oss.exception.StorageException;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

public class StorageObjectTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fileObjectTakesSizeAndExtensionAndRefusesDirectoryOrMissingFile() throws Exception {
        File file = folder.newFile("photo.png");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        FileStroageObject object = new FileStroageObject(file);
        object.getInputStream().close();
        assertEquals(Long.valueOf(3), object.getSize());
        assertEquals("png", object.getExt());

        assertThrows(StorageException.class, () -> new FileStroageObject("k", folder.getRoot()));
        assertThrows(StorageException.class, () -> new FileStroageObject("k", new File(folder.getRoot(), "missing.txt")));
    }

    @Test
    public void metadataKeysAreCaseInsensitive() {
        ObjectMetaData metadata = new ObjectMetaData();
        metadata.putData("Content-Type", "text/plain");
        metadata.putData("content-type", "image/png");
        assertEquals("image/png", metadata.getData("CONTENT-TYPE"));
        assertEquals(1, metadata.getMetadata().size());
        metadata.removeData("CONTENT-type");
        assertNull(metadata.getData("Content-Type"));
    }
}
