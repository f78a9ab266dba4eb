/*
 * Fixed screen, category and action names for analytics events, plus a master switch that is
 * always false here, so callers that check enabled() first send nothing.
 */
package com.belbeza.lucid.mobile.app.analytics;

/**
 * Analytics names. Analytics are off in this app: LucidPlayer.getAnalytics() has no wrapper to
 * give.
 */
public class Analytics {

    /**
     * Constant false; the names below stay valid, so callers need no change if this switch is
     * turned on.
     */
    public static boolean enabled() {
        return false;
    }

    public static String screenMain() {
        return "Main";
    }

    public static String categoryMain() {
        return "main";
    }

    public static String actionAbout() {
        return "about";
    }

    public static String actionDifferences() {
        return "differences";
    }

    public static String actionGlossary() {
        return "glossary";
    }

    public static String actionHistory() {
        return "history";
    }

    public static String actionHowto() {
        return "howto";
    }

    public static String actionTerms() {
        return "terms";
    }

    public static String actionTutorial() {
        return "tutorial";
    }
}
