// Stand-in for Mobile Ads' RewardItem: the reward a watched rewarded ad grants.
package com.google.android.gms.ads.reward;

public class RewardItem {
}
