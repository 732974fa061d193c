// Stand-in for the analytics service, which is not rebuilt here: it sends nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    /** The same call as getInstance. */
    public static GoogleAnalytics a(Context context) {
        return getInstance(context);
    }

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    /** The same call as setLocalDispatchPeriod. */
    public void a(int seconds) {
        setLocalDispatchPeriod(seconds);
    }

    public void setLocalDispatchPeriod(int seconds) {
    }

    /** The same call as newTracker. */
    public Tracker a(String trackingId) {
        return newTracker(trackingId);
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
