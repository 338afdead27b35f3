/*
 * Downloads a URL's content into a file, creating parent directories as needed, and closes the
 * file even when the copy fails.
 */
package cn.zenvavo.oss.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class HttpClientUtil {


    public static void downloadFile(String url, File file) throws IOException {
        FileOutputStream outputStream = FileUtils.openOutputStream(file);
        try {
            IOUtils.copy(new URL(url), outputStream);
        } finally {
            IOUtils.closeQuietly(outputStream);
        }
    }

}
