/*
 * Turns a keys XML stream into a Keys list using the platform SAX parser. parseKeys hands the
 * stream to an anonymous handler. Its startElement builds one Key per key element through toKey
 * and appends it to the shared Keys, so keys come out in document order. toKey reads every
 * attribute through the helpers text, flag and number, and all three trim the value first.
 */
package com.belbeza.lucid.mobile.app.io;

import com.belbeza.lucid.mobile.app.model.keys.Key;
import com.belbeza.lucid.mobile.app.model.keys.Keys;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Reads keys.xml with SAX: a &lt;keys&gt; element holding one &lt;key&gt; element per key, whose
 * attributes are the Key's properties. A missing text attribute reads as "", a missing flag as
 * false, a missing number as 0. A malformed file throws IOException.
 */
public class SaxKeysParser implements KeysParser {

    @Override
    public Keys parseKeys(InputStream is) throws IOException {
        // Final so the anonymous handler can add to it; it is returned only after the whole parse
        // finished without an exception.
        final Keys keys = new Keys();
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(is, new DefaultHandler() {
                @Override
                public void startElement(String uri, String localName, String qName, Attributes a) {
                    // Matched on the qualified name alone, at any depth; the enclosing keys
                    // element and any other element are ignored.
                    if ("key".equals(qName)) {
                        keys.addKey(toKey(a));
                    }
                }
            });
        } catch (ParserConfigurationException | SAXException | NumberFormatException e) {
            throw new IOException("cannot parse keys: " + e.getMessage(), e);
        }
        return keys;
    }

    private static Key toKey(Attributes a) {
        Key key = new Key();
        key.setId(number(a, "id"));
        key.setName(text(a, "name"));
        key.setTitle(text(a, "title"));
        key.setVersion(number(a, "version"));
        key.setMediaPath(text(a, "mediaPath"));
        key.setAboutPath(text(a, "aboutPath"));
        key.setGlossaryPath(text(a, "glossaryPath"));
        key.setHowToPath(text(a, "howToPath"));
        key.setTermsPath(text(a, "termsPath"));
        key.setTutorialPath(text(a, "tutorialPath"));
        key.setAllowMisints(flag(a, "allowMisints"));
        key.setRetainUncerts(flag(a, "retainUncerts"));
        key.setMatchingType(number(a, "matchingType"));
        key.setEnableAbout(flag(a, "enableAbout"));
        key.setEnableBest(flag(a, "enableBest"));
        key.setEnableDifferences(flag(a, "enableDifferences"));
        key.setEnableGlossary(flag(a, "enableGlossary"));
        key.setEnableHistory(flag(a, "enableHistory"));
        key.setEnableHowto(flag(a, "enableHowto"));
        key.setEnableReporting(flag(a, "enableReporting"));
        key.setEnableTerms(flag(a, "enableTerms"));
        key.setEnableTutorial(flag(a, "enableTutorial"));
        return key;
    }

    private static String text(Attributes a, String name) {
        String value = a.getValue(name);
        // Trimming means " 3 " reads as 3 in number and " true " as true in flag.
        return value != null ? value.trim() : "";
    }

    private static boolean flag(Attributes a, String name) {
        // Boolean.parseBoolean ignores case and gives false for anything but "true", so "yes" or
        // "1" read as false.
        return Boolean.parseBoolean(text(a, name));
    }

    private static int number(Attributes a, String name) {
        String value = text(a, name);
        // An empty or all-blank value reads as 0. Integer.parseInt throws for values such as "1.5"
        // or numbers beyond the int range.
        return value.isEmpty() ? 0 : Integer.parseInt(value);
    }
}
