/*
 * Looks entries up across several opened zips, searching the newest first, and keeps every ZipFile
 * open for as long as this object is used.
 */
package com.belbeza.lucid.mobile.app.expansion;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A set of zip files read as one: an entry is looked up by its path inside the zip, and a file
 * given later (a patch file) wins over an earlier one that holds the same path.
 */
public class LiteZipResourceFile {

    private final List<ZipFile> mZipFiles = new ArrayList<>();

    /**
     * Opens every file; throws when one of them cannot be opened as a zip.
     */
    public LiteZipResourceFile(List<File> files) throws IOException {
        for (File file : files) {
            // Inserting at the front reverses the order: given [main, patch], the list becomes
            // [patch, main], so lookups reach the patch first.
            mZipFiles.add(0, new ZipFile(file));
        }
    }

    /**
     * Returns null when no zip holds the path.
     */
    public InputStream getInputStream(String path) throws IOException {
        for (ZipFile zipFile : mZipFiles) {
            ZipEntry entry = zipFile.getEntry(path);
            if (entry != null) {
                // The caller owns the returned stream and must close it.
                return zipFile.getInputStream(entry);
            }
        }
        return null;
    }

    /**
     * Same search as getInputStream, without opening a stream; an empty file list always gives
     * false.
     */
    public boolean hasEntry(String path) {
        for (ZipFile zipFile : mZipFiles) {
            if (zipFile.getEntry(path) != null) {
                return true;
            }
        }
        return false;
    }
}
