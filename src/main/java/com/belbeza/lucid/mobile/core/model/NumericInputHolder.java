/*
 * Pairs a parsed number with its source text so a dialog can show the entry again as it was
 * written. Matching against ranges uses only the value.
 */
package com.belbeza.lucid.mobile.core.model;

/**
 * A value entered for a numeric feature, kept with the text it was entered as.
 */
public class NumericInputHolder {

    private final String text;

    /**
     * Already parsed by the caller. The constructor does no check that it agrees with text.
     */
    private final double value;

    public NumericInputHolder(String text, double value) {
        this.text = text;
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    /**
     * The entry as the user typed it (trimmed), so a dialog can show it again.
     */
    @Override
    public String toString() {
        return text;
    }
}
