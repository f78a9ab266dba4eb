package com.belbeza.lucid.mobile.app.utils;

import com.belbeza.lucid.mobile.core.utils.IOUtils;
import com.belbeza.lucid.mobile.core.utils.L;

import java.io.IOException;
import java.io.InputStream;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class TextUtils {

    private static final String LOG_TAG = TextUtils.class.getSimpleName();

    public static String getTextFromAssets(String path) {
        L.d(LOG_TAG, "getTextFromAssets, path: " + path);
        InputStream in = null;
        try {
            in = AssetsUtils.getAssetInputStream(path);
            // The asset is decoded as UTF-8. A read failure is logged and null is returned.
            return IOUtils.toString(in, "UTF-8");
        }
        catch (IOException e) {
            L.e(LOG_TAG, "error reading from path: " + path, e);
        }
        finally {
            IOUtils.closeQuietly(in);
        }
        return null;
    }

    /**
     * Capitalise the first character of the specified String.
     * <p>
     * For example:
     *
     * <pre>
     *   capitalise(null)  = ""
     *   capitalise("")    = ""
     *   capitalise("cat") = "Cat"
     *   capitalise("cAt") = "CAt"
     * </pre>
     *
     * @param str the String to capitalize, may be null
     * @return the capitalised String, an empty String if null String input
     */
    public static String capitalise(CharSequence str) {
        int strLen;
        // strLen is assigned only when str is non-null.
        if (str == null || (strLen = str.length()) == 0) {
            return "";
        }
        StringBuilder buffer = new StringBuilder(strLen);
        // Title case, not upper case. The two differ for some single-character digraphs.
        buffer.append(Character.toTitleCase(str.charAt(0)));
        if (strLen > 1) {
            buffer.append(str.subSequence(1, strLen));
        }
        return buffer.toString();
    }

    /**
     * Capitalise all the whitespace separated words is a str. Only the first
     * letter of each word is changed.
     *
     * <p>
     * For example:
     *
     * <pre>
     *   capitaliseWords(null)            = ""
     *   capitaliseWords("")              = ""
     *   capitaliseWords("i am FINE")     = "I Am FINE"
     * </pre>
     *
     * @param str the String to capitalise, may be null
     * @return the capitalised String, an empty String if null String input
     */
    public static String capitaliseWords(CharSequence str) {
        return capitaliseWords(str, null);
    }

    /**
     * Capitalise all the delimiter separated words is a str. Only the first
     * letter of each word is changed.
     *
     * <p>
     * For example:
     *
     * <pre>
     *   capitaliseWords(null, null)            = ""
     *   capitaliseWords("", new char[0])       = ""
     *   capitaliseWords("i am FINE", null)     = "I Am FINE"
     *   capitaliseWords("i aM.fine", {'.'})    = "I aM.Fine"
     * </pre>
     *
     * @param str the String to capitalize, may be null
     * @param delimiters this set of characters are to be considered as word
     *   delimiters. If null, then capitalize all words that are delimited by
     *   whitespace.
     * @return the capitalised String, an empty String if null String input
     */
    public static String capitaliseWords(CharSequence str, char... delimiters) {
        // A null delimiters array means whitespace-delimited words (-1). An empty array means no
        // delimiters, and the text is returned unchanged.
        int delimLen = (delimiters == null ? -1 : delimiters.length);
        if (str == null || str.length() == 0) {
            return "";
        }
        if (delimLen == 0) {
            return str.toString();
        }
        char[] buffer = str.toString().toCharArray();
        // Starting as true capitalises the first character of the string.
        boolean prevDelim = true;
        for (int i = 0; i < buffer.length; i++) {
            char ch = buffer[i];
            // Only the first character after a delimiter run changes. "i am FINE" gives "I Am
            // FINE".
            if (isDelimiter(ch, delimiters)) {
                prevDelim = true;
            } else if (prevDelim) {
                buffer[i] = Character.toTitleCase(ch);
                prevDelim = false;
            }
        }
        return new String(buffer);
    }

    private static boolean isDelimiter(char ch, char[] delimiters) {
        boolean isDelim = false;
        if (delimiters != null) {
            for (char delim : delimiters) {
                if (ch == delim) {
                    isDelim = true;
                    break;
                }
            }
        } else {
            isDelim = Character.isWhitespace(ch);
        }
        return isDelim;
    }

    public static boolean hasEnclosingParagraphTags(String text) {
        boolean enclosed = false;
        if (text != null) {
            // The check ignores case and surrounding whitespace, and tests only the start.
            // "<P>Text" counts even without a closing tag.
            text = text.toLowerCase().trim();
            enclosed = text.startsWith("<p>");
        }
        return enclosed;
    }

    /**
     * A simple check to determine whether a string has HTML tags. This is done
     * wrt a string search for the appearance of '<' and '>'.
     *
     * @param text the string to examine
     * @return true if the string appears to contain HTML tags.
     */
    public static boolean hasHtmlTags(String text) {
        boolean hasTags = false;
        if (text != null) {
            int start = text.indexOf("<");
            // A '>' only counts if it comes after the first '<'. "a > b < c" gives false.
            hasTags = start != -1 && text.indexOf(">", start) != -1;
        }
        return hasTags;
    }

    /**
     * Remove enclosing paragraph tags from a string.
     *
     * @param text the text enclosed in paragraph tags, may be null
     * @return the String, without enclosing paragraph tags
     */
    public static String removeEnclosingParagraphTags(String text) {
        if (text != null) {
            // Jsoup wraps the text in a full document. Only the first p element's inner HTML is
            // returned, so "<p>One</p><p>Two</p>" gives "One". The text must contain a p element,
            // which callers ensure by checking hasEnclosingParagraphTags first.
            Document doc = Jsoup.parse(text.trim());
            Elements elements = doc.select("p");
            return elements.first().html();
        }
        return text;
    }

    /**
     * Everything from a '<' through the next '>' is dropped. "a<b>c" gives "ac". An unclosed '<'
     * drops the rest of the text, so "1 < 2" gives "1 ". A null input returns null.
     */
    public static String removeHtmlTags(String text) {
        if (text == null) {
            return null;
        }

        StringBuffer result = new StringBuffer();
        boolean inTag = false;

        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);

            if (!inTag) {
                if (ch == '<') {
                    inTag = true;
                } else {
                    inTag = false;
                }
                if (!inTag) {
                    result.append(ch);
                }
            } else {
                if (ch == '>') {
                    inTag = false;
                }
            }
        }

        return result.toString();
    }

}
