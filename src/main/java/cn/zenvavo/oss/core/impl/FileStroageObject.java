/*
 * Stores a file from disk. The file is opened for reading while the object is constructed, and its
 * length and its name-derived extension fill the size and extension fields. A directory or a file
 * that can't be opened fails construction with a storage exception.
 */
package cn.zenvavo.oss.core.impl;

import cn.zenvavo.oss.core.Metadata;
import cn.zenvavo.oss.exception.StorageException;
import cn.zenvavo.oss.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Objects;

public class FileStroageObject extends AbstractStorageObject {

    private File file;

    public FileStroageObject(File file) {
        this(null, file, null);
    }

    public FileStroageObject(String key, File file) {
        this(key, file, null);
    }

    public FileStroageObject(String key, File file, Metadata metadata) {
        // file.length() runs before the null check in getInputStream, so a null file throws
        // NullPointerException here.
        this(key, file, metadata, file.length(), FileUtil.getExtension(file.getName()));
    }

    private FileStroageObject(String key, File file, Metadata metadata, Long size, String ext) {
        // The stream must exist before super runs, and super has to be the first statement, so a
        // static helper opens it.
        super(key, getInputStream(file), metadata, size, ext);
        this.file = file;
    }

    private static InputStream getInputStream(File file) {
        Objects.requireNonNull(file);
        if (file.isDirectory()) {
            throw new StorageException("file can't be directory");
        }
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw new StorageException(e);
        }
    }

    public File getFile() {
        return file;
    }
}
