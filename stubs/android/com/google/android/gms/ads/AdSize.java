// Stand-in for the ad service's banner sizes, which is not rebuilt here.
package com.google.android.gms.ads;

public class AdSize {

    /** The size that the screens ask for. */
    public static final AdSize g = new AdSize();
}
