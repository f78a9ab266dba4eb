/*
 * Receives analytics events and screen views, named with the strings from Analytics.
 */
package com.belbeza.lucid.mobile.app.analytics;

public interface AnalyticsWrapper {

    void sendEvent(String category, String action, String label);

    void sendScreenView(String screenName);
}
