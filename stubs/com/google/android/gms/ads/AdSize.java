// Stand-in for Google Mobile Ads (an ad service, not rebuilt here).
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Unlike the library's full-width banner, this has no dimensions.
     */
    public static final AdSize SMART_BANNER = new AdSize();
}
