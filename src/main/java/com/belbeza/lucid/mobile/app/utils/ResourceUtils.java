package com.belbeza.lucid.mobile.app.utils;

import android.content.Context;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.core.utils.IOUtils;
import com.belbeza.lucid.mobile.core.utils.L;
import com.belbeza.lucid.mobile.core.utils.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * String lookups go through LucidPlayer's context. A key-specific variant of a string can override
 * the plain one.
 */
public class ResourceUtils {

    private static final String LOG_TAG = "ResourceUtils";

    /**
     * Every line, including the last, gets a trailing '\n', so "a\nb" is returned as "a\nb\n". An
     * IOException yields "".
     */
    public static CharSequence readFile(Context context, int res) {
        BufferedReader in = null;
        CharSequence content = "";
        try {
             in = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(res)));
            String line;
            StringBuilder buffer = new StringBuilder();
            while ((line = in.readLine()) != null) {
                buffer.append(line).append('\n');
            }
            content = buffer;
        } catch (IOException e) {
            return "";
        } finally {
            IOUtils.closeQuietly(in);
        }
        return content;
    }

    /**
     * Retrieve a string from the resource bundle.
     *
     * @param name the name of the string to retrieve
     * @return a localised string
     */
    public static String getString(String name) {
        int id = getStringIdentifier(name);
        String result;
        if (id == 0) {
            // Failed to find the requested resource string
            L.w(LOG_TAG, "string not found: " + name);
            // An unknown name yields the not_found string instead of throwing.
            result = getString(R.string.not_found);
        } else {
            result = getString(id);
        }
        return result;
    }

    /**
     * Retrieve a string from the resource bundle. This routine retrieves a
     * named format string that is then formatted with the given arguments.
     *
     * @param name the name of the string to retrieve
     * @param formatArgs the format arguments
     * @return a localised string
     */
    public static String getString(String name, Object... formatArgs) {
        int id = getStringIdentifier(name);
        String result;
        if (id == 0) {
            // Failed to find the requested resource string
            L.w(LOG_TAG, "string not found: " + name);
            result = getString(R.string.not_found);
        } else {
            // formatArgs apply only when the name is found. The not_found fallback ignores them.
            result = getString(id, formatArgs);
        }
        return result;
    }

    private static String getString(int id) {
        return LucidPlayer.getContext().getString(id);
    }

    private static String getString(int id, Object... formatArgs) {
        return LucidPlayer.getContext().getString(id, formatArgs);
    }

    /**
     * Lookup order is the key-prefixed name first, then the plain name. With prefix "k1_" and name
     * "title", "k1_title" is tried before "title". A result of 0 means not found.
     */
    private static int getStringIdentifier(String resourceName) {
        int id = 0;
        if (LucidPlayerConfig.useKeyResources()) {
            // Look for a key-specific string first
            String prefix = getResourcePrefix();
            if (StringUtils.isNotEmpty(prefix)) {
                id = getResourceIdentifier(prefix + resourceName, "string");
            }
        }
        if (id == 0) {
            id = getResourceIdentifier(resourceName, "string");
        }
        return id;
    }

    public static int getResourceIdentifier(String resourceName, String resourceType) {

        String pkgName = LucidPlayer.getContext().getPackageName();
        return LucidPlayer.getContext().getResources().getIdentifier(resourceName, resourceType, pkgName);
    }

    private static String getResourcePrefix() {
        int id = 0;
        if (LucidPlayer.getInstance().getSelectedKey() != null) {
            // The prefix is itself a string resource named "<keyName>_prefix". No selected key, or
            // no such resource, gives "".
            id = getResourceIdentifier(LucidPlayer.getInstance().getSelectedKey().getName() + "_prefix", "string");
        }
        return id != 0 ? getString(id) : "";
    }

}
