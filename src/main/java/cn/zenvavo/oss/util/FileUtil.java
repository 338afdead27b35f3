package cn.zenvavo.oss.util;

import org.apache.commons.io.FilenameUtils;

public class FileUtil {

    /**
     * The extension without its dot ("photo.png" gives "png"), empty when the name has none.
     */
    public static String getExtension(String fileName) {
        return FilenameUtils.getExtension(fileName);
    }

}
