/* Stand-in for Google Mobile Ads, which is not rebuilt here: no ad is ever available, so every
 * load ends in its failure callback, as on a device that is offline. */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
