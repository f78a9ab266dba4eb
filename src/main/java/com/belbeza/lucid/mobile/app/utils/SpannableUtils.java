package com.belbeza.lucid.mobile.app.utils;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.core.utils.StringUtils;

public class SpannableUtils {

    /**
     * Read once when the class loads, so later config changes are not seen.
     */
    private static final String[] separators = LucidPlayerConfig.italicSeparators();

    private static class Match {

        int offset = -1;
        int len = -1;

    }

    /**
     * Return a Spannable with scientific names formatted for italics. Any
     * component that occurs within a quoted phrase is left non-italic.
     *
     * @param name the scientific name
     * @return a Spannable with scientific names formatted for italics
     */
    public static Spannable getItalicisedName(String name) {
        SpannableStringBuilder result = new SpannableStringBuilder();
        // Runs of spaces give empty tokens, which are skipped. The output rejoins tokens with a
        // single space, so "Acacia  sp" becomes "Acacia sp".
        String tokens[] = name.split(" ");
        boolean isQuoted = false;
        for (int i = 0; i < tokens.length; i++) {
            String token = tokens[i];
            if (StringUtils.isEmpty(token)) {
                continue;
            }
            // Look for a quoted string; assume that we have matching delimiters
            if (isQuote(token, 0)) {
                // Starts a quoted string
                isQuoted = true;
            }
            if (result.length() > 0) {
                result.append(" ");
            }
            int len = result.length();
            result.append(token);
            if (isItalicised(token) && !isQuoted) {
                // The span covers the token only, not the space appended before it.
                result.setSpan(new StyleSpan(Typeface.ITALIC), len, len + token.length(), 0);
            }
            if (isQuote(token, token.length() - 1)) {
                // Ends a quoted string
                isQuoted = false;
            }
        }
        return result;
    }

    /**
     * Determine whether a string should be rendered in italics. Name components
     * matching one of the configured italic separators are not considered
     * candidates for italicisation.
     *
     * @param name the string test
     * @return true if the string should be rendered in italics
     */
    private static boolean isItalicised(String name) {
        boolean italicised = true;
        for (String separator : separators) {
            // Exact whole-token match ignoring case. A token equal to any configured separator
            // stays upright.
            if (name.equalsIgnoreCase(separator)) {
                italicised = false;
                break;
            }
        }
        return italicised;
    }

    /**
     * Determine whether a string contains a quote symbol at a specified
     * position. We don't worry about matching open and close quote symbols in
     * this implementation.
     *
     * @param value the value to test for quotes
     * @param offset the offset in the value to test
     * @return true if the character at the offset is a quote symbol
     */
    private static boolean isQuote(String value, int offset) {
        return value.charAt(offset) == '\'' || value.charAt(offset) == '\"';
    }
}
