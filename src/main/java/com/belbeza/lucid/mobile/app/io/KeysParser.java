/*
 * Contract for reading the key list from an input stream into a Keys object, failing with
 * IOException.
 */
package com.belbeza.lucid.mobile.app.io;

import com.belbeza.lucid.mobile.app.model.keys.Keys;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the key list (assets/keys.xml).
 */
public interface KeysParser {

    Keys parseKeys(InputStream is) throws IOException;
}
