/*
 * Static checks on a Register model: whether registration finished (a non-empty passcode), terms
 * were accepted, registration was postponed recently, or it was declined. Each check returns false
 * for a null model.
 */
package com.belbeza.mobile.sanbi.cycad_id;

import com.belbeza.lucid.mobile.core.utils.StringUtils;
import com.belbeza.mobile.sanbi.cycad_id.register.model.Register;

import java.util.concurrent.TimeUnit;

/*
 * Utility class for App.
 */

public class AppUtils implements AppConstants {

    public static boolean hasRegistered(Register model) {
        if(model != null) {
            return StringUtils.isNotEmpty(model.getPasscode());
        }
        return false;
    }

    public static boolean hasAcceptedTerms(Register model) {
        if(model != null) {
            return model.isTermsAccepted();
        }
        return false;
    }

    public static boolean tryLater(Register model) {
        boolean result = false;
        if(model != null && model.getLater() != -1L) {
            long then = model.getLater();
            long now = System.currentTimeMillis();

            // A postponement counts only within 180 seconds. A timestamp 60 s old gives true and
            // one 200 s old gives false. The value -1 means it was never postponed.
            if(then > (now - TimeUnit.SECONDS.toMillis(180))) {
                result = true;
            }
        }
        return result;
    }

    public static boolean dontRegister(Register model) {
        if(model != null) {
            return model.isDeclined();
        }
        return false;
    }
}
