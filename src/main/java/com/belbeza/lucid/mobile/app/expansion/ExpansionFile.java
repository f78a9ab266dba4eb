/*
 * Wraps a path inside the expansion zip as Glide's model; the path is also the fetcher's cache id,
 * so two instances with the same path share cached images.
 */
package com.belbeza.lucid.mobile.app.expansion;

/**
 * Glide model for an image stored in the expansion file, named by its asset path (for example
 * "cycads/images/leaf.jpg"). ExpansionFileLoader streams it from the zip.
 */
public class ExpansionFile {

    private final String mPath;

    public ExpansionFile(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }

    @Override
    public String toString() {
        return mPath;
    }
}
