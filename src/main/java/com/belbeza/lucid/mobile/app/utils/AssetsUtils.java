package com.belbeza.lucid.mobile.app.utils;

import android.content.Context;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.app.model.keys.Key;
import com.belbeza.lucid.mobile.core.utils.IOUtils;
import com.belbeza.lucid.mobile.core.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;

public class AssetsUtils {

    private static final String PATH_DELIM = "/";


    /**
     * Return the media path of the selected key, falling back to the key name
     * when no media path is set.
     *
     * @return the key media path
     */
    private static String getKeyMediaPath() {
        // A key must be selected. A null key throws NullPointerException on the next line.
        Key key = LucidPlayer.getInstance().getSelectedKey();
        String name = key.getMediaPath();
        // An empty media path falls back to the key name as the directory.
        if (StringUtils.isEmpty(name)) {
            name = key.getName();
        }
        return name;
    }

    /**
     * Determine a fully-qualified path to an image that uses the selected key
     * media directory, or the shared directory when shared images are used.
     *
     * @param path the image path
     * @return the full image path
     */
    public static String getImagePath(String path) {
        String result;
        // Example: shared images off, media path "plants", path "leaf.jpg" gives
        // "plants/images/leaf.jpg". "/leaf.jpg" gives the same result. path must be non-empty,
        // because charAt(0) throws on "".
        result = LucidPlayerConfig.useSharedImages() ? "shared" : getKeyMediaPath();
        result += "/images";
        result += path.charAt(0) != PATH_DELIM.charAt(0) ? PATH_DELIM : "";
        result += path;
        return result;
    }

    /**
     * Determine a fully-qualified path to a text file.
     *
     * @param path the text file path
     * @return the full text file path
     */

    public static String getTextPath(String path) {
        // Text is never taken from the shared directory, only from the key media directory. path
        // must be non-empty.
        String result = getKeyMediaPath();
        result += "/text";
        result += path.charAt(0) != PATH_DELIM.charAt(0) ? PATH_DELIM : "";
        result += path;
        return result;
    }

    /**
     * Determine a fully-qualified path to an image thumbnail that uses the
     * selected key media directory, or the shared directory when shared
     * images are used.
     *
     * @param path the image thumbnail path
     * @return the full image thumbnail path
     */
    public static String getThumbPath(String path) {
        String result;
        // Same layout as getImagePath under "thumbs". Example: "plants/thumbs/leaf.jpg".
        result = LucidPlayerConfig.useSharedImages() ? "shared" : getKeyMediaPath();
        result += "/thumbs";
        result += path.charAt(0) != PATH_DELIM.charAt(0) ? PATH_DELIM : "";
        result += path;
        return result;
    }

    /**
     * Determine a fully-qualified asset URL. The path must be relative to the
     * "/assets" folder.
     *
     * @param path the path to dereference
     * @return the full asset path
     */
    public static String getAssetUrl(String path) {
        return "file:///android_asset/" + path;
    }

    /**
     * Determine an asset pathname given an asset URL. Asset URLs start with
     * "file:///android_asset/" and this method expects any content to appear
     * after this prefix. A relative pathname is returned.
     *
     * @param url the asset URL to be transformed
     * @return a relative pathname appropriate for dereferencing with methods
     *   in the {@link android.content.res.AssetManager} class; {@code url} is
     *   returned unchanged if it is not an asset URL
     */
    public static String getAssetPathFromUrl(String url) {
        String path;
        if (isAssetUrl(url)) {
            // Strip the asset prefix
            path = url.substring("file:///android_asset/".length());
            path = stripQueryStringAndHashFromPath(path);
        } else {
            // A null url is returned as null.
            path = url;
        }
        return path;
    }

    /**
     * Determine whether a given path is valid. A valid path is a string that
     * can be used to reference a file in the asset package. The path will
     * generally have been created using any of the methods listed as follows.
     * <p>
     * <ul>
     * <li>{@link com.belbeza.lucid.mobile.app.utils.AssetsUtils#getImagePath(String)}
     * <li>{@link AssetsUtils#getThumbPath(String)}
     * <li>{@link AssetsUtils#getTextPath(String)}
     * </ul>
     *
     * @param path the path to be validated for use as an asset reference
     * @return true if the path is valid; otherwise false is returned
     */
    public static boolean isAssetPathValid(String path) {
        boolean valid = false;
        InputStream is = null;
        try {
            is = AssetsUtils.getAssetInputStream(path);
            // A missing asset makes the open throw, so valid is true only when the asset could
            // actually be opened. The stream is opened only as a test and is always closed.
            valid = is != null;
        }
        catch (IOException ignored) { }
        finally {
            IOUtils.closeQuietly(is);
        }
        return valid;
    }

    /**
     * Determine whether a given URL is a valid asset URL.
     *
     * @param url the URL to be tested
     * @return true if the URL is an asset, otherwise false
     */
    public static boolean isAssetUrl(String url) {
        return url != null && url.startsWith("file:///android_asset/");
    }

    /**
     * Return a InputStream to an asset file.
     *
     * @param fileName the name of the asset file
     * @return the asset InputStream
     */
    public static InputStream getAssetInputStream(String fileName) throws IOException {
        InputStream is = null;
        try {
            is = getContext().getAssets().open(fileName);
        }
        catch (IOException e) {
            // The caller owns the returned stream and must close it.
            throw e;
        }
        return is;
    }

    /**
     * Strip off any trailing query string or hash from an asset path.
     *
     * @param path the path to sanitize
     * @return the sanitized path
     */
    private static String stripQueryStringAndHashFromPath(String path) {
        // The [] is required on chars wrt the split RE
        String elements[] = path.split("[?#]");
        // Only the text before the first '?' or '#' is kept. "a.html?x#y" gives "a.html".
        return elements[0];
    }

    /**
     * Determine the application context.
     *
     * @return the application context
     */
    private static Context getContext() {
        return LucidPlayer.getContext();
    }

}
