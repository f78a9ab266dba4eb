/*
 * Extracts names from "/"-separated paths such as asset paths. It splits only on '/', not on '\'.
 */
package com.belbeza.lucid.mobile.core.utils;

public class FilenameUtils {

    /**
     * The file name without its folders and extension: "a/b/c.htm" gives "c".
     */
    public static String getBaseName(String filename) {
        if (filename == null) {
            return null;
        }
        // When there is no '/', lastIndexOf returns -1, so the substring starts at 0 and the whole
        // name is kept.
        String name = filename.substring(filename.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // The last dot wins: "x.tar.gz" gives "x.tar", and ".htm" gives an empty string.
        return dot == -1 ? name : name.substring(0, dot);
    }
}
