/*
 * A plain, immutable pair of bounds with no check that lower is at most upper.
 */
package com.belbeza.lucid.mobile.core.model;

/**
 * A closed range of values; -1 to -1 stands for no range.
 */
public class NumericRange {

    private final double lower;

    private final double upper;

    /**
     * Calling new NumericRange(-1, -1) marks "no range", so callers must test for that before
     * using the bounds.
     */
    public NumericRange(double lower, double upper) {
        this.lower = lower;
        this.upper = upper;
    }

    public double getLower() {
        return lower;
    }

    public double getUpper() {
        return upper;
    }
}
