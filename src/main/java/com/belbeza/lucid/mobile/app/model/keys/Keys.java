/*
 * Ordered list of Key entries, filled by SaxKeysParser through addKey and searched by id.
 */
package com.belbeza.lucid.mobile.app.model.keys;

import java.util.ArrayList;
import java.util.List;

/**
 * The keys of assets/keys.xml, in file order.
 */
public class Keys {

    private final List<Key> keys = new ArrayList<>();

    public void addKey(Key key) {
        keys.add(key);
    }

    public List<Key> getKeys() {
        // Returns the backing list itself, so changes made through it change this Keys.
        return keys;
    }

    public int getCount() {
        return keys.size();
    }

    /**
     * Null when no key has this id.
     */
    public Key getKey(int id) {
        // Linear scan; with duplicate ids the first one added wins.
        for (Key key : keys) {
            if (key.getId() == id) {
                return key;
            }
        }
        return null;
    }
}
