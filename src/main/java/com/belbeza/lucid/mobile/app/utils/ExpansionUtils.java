/*
 * Both methods reach the zip that LucidPlayer holds. isAssetInExpansionFile first checks the
 * config flag and turns an IOException into false. getExpansionInputStream skips the flag and
 * turns a missing zip or entry into a FileNotFoundException. Checking with the first before
 * opening with the second lets a caller choose between the zip and the APK assets without
 * catching.
 */
package com.belbeza.lucid.mobile.app.utils;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.app.expansion.LiteZipResourceFile;
import com.belbeza.lucid.mobile.core.utils.L;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Asset paths looked up in the app's expansion zip. Without expansion files (see
 * LucidPlayer.getXAPKFiles) nothing is in it and every asset comes from the APK's assets.
 */
public class ExpansionUtils {

    private static final String LOG_TAG = ExpansionUtils.class.getSimpleName();

    /**
     * False when there are no expansion files, when the zip cannot be opened, or when it does
     * not hold the path.
     */
    public static boolean isAssetInExpansionFile(String path) {
        if (!LucidPlayerConfig.hasExpansionFile()) {
            return false;
        }
        try {
            LiteZipResourceFile zip = LucidPlayer.getInstance().getExpansionFile();
            // A null zip gives false; otherwise hasEntry answers for the path exactly as given.
            return zip != null && zip.hasEntry(path);
        } catch (IOException e) {
            L.e(LOG_TAG, "expansion file not readable: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * The caller closes the stream. Throws when the path is not in the expansion zip.
     */
    public static InputStream getExpansionInputStream(String path) throws IOException {
        LiteZipResourceFile zip = LucidPlayer.getInstance().getExpansionFile();
        // A null zip and a null stream end in the same exception. FileNotFoundException is an
        // IOException, so callers need only one catch.
        InputStream is = zip != null ? zip.getInputStream(path) : null;
        if (is == null) {
            throw new FileNotFoundException("not in expansion file: " + path);
        }
        return is;
    }
}
