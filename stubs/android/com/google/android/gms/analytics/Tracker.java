// Stand-in for the analytics service's tracker, which is not rebuilt here: it records nothing.
package com.google.android.gms.analytics;

public class Tracker {

    public void a(boolean enabled) {
    }

    public void b(boolean enabled) {
    }

    public void c(boolean enabled) {
    }
}
