/*
 * Generates a storage key of 30 random letters and digits plus the extension. For example, "png"
 * gives 30 characters followed by ".png", and an empty extension adds no suffix.
 */
package cn.zenvavo.oss.util;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;

public class StorageKeyUtils {

    public static String getRandomName(String extension) {
        String suffix = "";
        if (StringUtils.isNotEmpty(extension)) {
            suffix = "." + extension;
        }
        return RandomStringUtils.randomAlphanumeric(30) + suffix;
    }

}
