// Stand-in for Google Mobile Ads' MobileAds: ads are not rebuilt here; this class only holds the test switch below.
package com.google.android.gms.ads;

public class MobileAds {
    /** Test-only switch, not in the real SDK: while true, every ad load answers onAdFailedToLoad(code 3, "No fill"). */
    public static volatile boolean failLoads;
}
