/*
 * Value object for one expansion file that turns its main or patch flag and its version into the
 * file path Android uses under the obb directory.
 */
package com.belbeza.lucid.mobile.app.download;

import android.content.Context;

import java.io.File;

/**
 * Describes one APK expansion file (a zip) that the app ships with: the main or the patch file,
 * and the app version code that the file was published with.
 */
public class XAPKFile {

    private final boolean mIsMain;

    private final int mFileVersion;

    public XAPKFile(boolean isMain, int fileVersion) {
        mIsMain = isMain;
        mFileVersion = fileVersion;
    }

    /**
     * Where Android puts the file: the app's obb directory, under the expansion naming
     * [main|patch].&lt;version&gt;.&lt;package&gt;.obb.
     */
    public File getFile(Context context) {
        // For example, a main file of version 12 for package org.example.key becomes
        // main.12.org.example.key.obb. Only the path is built here; the file's existence is not
        // checked.
        String name = (mIsMain ? "main." : "patch.") + mFileVersion + "." + context.getPackageName() + ".obb";
        return new File(context.getObbDir(), name);
    }
}
