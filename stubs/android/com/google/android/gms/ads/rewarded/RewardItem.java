// Stand-in for Google Mobile Ads' RewardItem: ads are not rebuilt here; the reward a rewarded ad grants.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
