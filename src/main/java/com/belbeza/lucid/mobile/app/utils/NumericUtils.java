/*
 * Goes through the LucidPlayer singleton to the current PlayerKey and returns its range for the
 * feature over the entities still remaining.
 */
package com.belbeza.lucid.mobile.app.utils;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.core.model.NumericRange;

public class NumericUtils {

    /**
     * The range of values the remaining entities take for a numeric feature; its lower bound is
     * -1 when none of them has a value.
     */
    public static NumericRange calculateRange(int featureId) {
        return LucidPlayer.getInstance().getPlayerKey().getRemainingRange(featureId);
    }
}
