package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for Google Mobile Ads' RewardItem (play-services-ads is not served). None is ever
 * granted.
 */
public interface RewardItem {
}
