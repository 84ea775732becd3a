/*
 * Stand-in for Google Analytics for Mobile's tracker, which no package registry serves. Analytics
 * is a service this project does not rebuild: this class only writes each page view to the log.
 */
package com.google.android.apps.analytics;

import android.util.Log;

public class GoogleAnalyticsTracker {

    /**
     * Only logs the page view, unlike the real tracker, which stores it for sending to Google
     * Analytics.
     */
    public void trackPageView(String page) {
        Log.i("GoogleAnalyticsTracker", "page view " + page);
    }
}
