/*
 * Shows Google Mobile Ads full-screen ads and reacts to how each one ends. The constructor starts
 * the SDK. Each Show method then requests an ad and displays it the moment it loads, holding it in
 * mInterstitialAd or mRewardAd only between load and display. ShowAdYoukami continues to the
 * camera or album of a WriteDetailActivity whatever the ad's outcome. ShowAd(String) opens a
 * dialog when no ad loads. ShowAdReward records a mission key before loading, so that
 * onUserEarnedReward can add one to that key's counter in SharedPreferences.
 */
package com.quaravio.youkami;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * The class is itself the reward listener: ShowAdReward passes MakeAd.this to RewardedAd.show,
 * which routes grants to onUserEarnedReward.
 */
public class MakeAd implements OnUserEarnedRewardListener {

    /**
     * Used as the context for every load, show, dialog and preferences call. ShowAdYoukami casts
     * it to WriteDetailActivity, so that method needs an activity of that type.
     */
    private final Activity activity;

    private final String DYED_AD_PUBLIC = "YOUR_DYED_AD_UNIT_ID";
    private final String CALLA_AD_PUBLIC = "YOUR_CALLA_AD_UNIT_ID";
    private final String CALLA_REWARD_AD_PUBLIC = "YOUR_CALLA_REWARD_AD_UNIT_ID";

    private final String TIMEBOX_AD_PUBLIC = "YOUR_TIMEBOX_AD_UNIT_ID";
    private final String PICKBOX_AD_PUBLIC = "YOUR_PICKBOX_AD_UNIT_ID";
    private final String DAYBOX_AD_PUBLIC = "YOUR_DAYBOX_AD_UNIT_ID";

    /**
     * The ad unit requested by ShowAdYoukami and ShowAd(String).
     */
    private final String YOUKAMI_AD_PUBLIC = "YOUR_YOUKAMI_AD_UNIT_ID";

    /**
     * The ad unit requested by the no-argument ShowAd.
     */
    private final String AD_TEST = "ca-app-pub-3940256099942544/1033173712";
    /**
     * The ad unit requested by ShowAdReward.
     */
    private final String REWARD_AD_TEST = "ca-app-pub-3940256099942544/5224354917";

    /**
     * Shared by all three interstitial methods, so a load that completes later replaces the
     * reference held from an earlier one. Each end-state callback resets it to null.
     */
    private InterstitialAd mInterstitialAd;
    private RewardedAd mRewardAd;

    /**
     * Written by ShowAdReward and read by onUserEarnedReward. A second ShowAdReward call made
     * before the first reward arrives redirects that reward to the newer key.
     */
    private String mission;

    public MakeAd(Activity _activity) {
        activity = _activity;
        // Initialization runs in the background and its result is only logged. The Show methods do
        // not wait for it before loading.
        MobileAds.initialize(activity, initializationStatus
                -> Log.d("MobilAds", "Initialized " + initializationStatus));
    }

    /**
     * Loads and immediately shows one interstitial. A failed load is only logged, so the caller
     * gets no signal either way.
     */
    public void ShowAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        Log.d("isTestDevice", adRequest.isTestDevice(activity) + "//////////////////////");
        // load returns at once; everything after this happens in the callback once the request
        // finishes.
        InterstitialAd.load(activity, AD_TEST, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;

                Log.d("setBilling", "onAdLoaded");

                // The content callback is attached before show(), so that dismissal and show
                // failures are reported to it.
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when ad is dismissed.
                        // Set the ad reference to null so you don't show the ad a second time.
                        Log.d("TAG", "The ad was dismissed.");
                        mInterstitialAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when ad fails to show.
                        Log.d("TAG", "The ad failed to show. " + adError.getMessage());
                        // Don't forget to set the ad reference to null so you
                        // don't show the ad a second time.
                        mInterstitialAd = null;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when ad is shown.
                        Log.d("TAG", "The ad was shown.");
                        // The reference is dropped as soon as the ad appears. The later dismissal
                        // callback then sets it to null a second time, which has no further
                        // effect.
                        mInterstitialAd = null;
                    }
                });

                mInterstitialAd.show(activity);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.d("setBilling", "onAdFailedToLoad " + loadAdError.getMessage());
                mInterstitialAd = null;
            }
        });
    }

    /**
     * Shows an interstitial and then opens the camera (isCam true) or the album (isCam false) on
     * the WriteDetailActivity. The intent fires once on whichever path ends the attempt:
     * dismissal, failure to show, or failure to load. The shown callback does not fire it.
     */
    public void ShowAdYoukami(final boolean isCam) {
        AdRequest adRequest = new AdRequest.Builder().build();
        Log.d("isTestDevice", adRequest.isTestDevice(activity) + "//////////////////////");
        InterstitialAd.load(activity, YOUKAMI_AD_PUBLIC, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;

                Log.d("setBilling", "onAdLoaded");

                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when ad is dismissed.
                        // Set the ad reference to null so you don't show the ad a second time.
                        Log.d("TAG", "The ad was dismissed.");
                        mInterstitialAd = null;

                        // Example: ShowAdYoukami(true) leads to IntentCam() only after the user
                        // closes the ad.
                        if (isCam){
                            ((WriteDetailActivity) activity).IntentCam();
                        }else {
                            ((WriteDetailActivity) activity).IntentAlbum();
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when ad fails to show.
                        Log.d("TAG", "The ad failed to show. " + adError.getMessage());
                        // Don't forget to set the ad reference to null so you
                        // don't show the ad a second time.
                        mInterstitialAd = null;
                        // Without this branch, a failed display would leave the user on the screen
                        // with neither camera nor album opened.
                        if (isCam){
                            ((WriteDetailActivity) activity).IntentCam();
                        }else {
                            ((WriteDetailActivity) activity).IntentAlbum();
                        }
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when ad is shown.
                        Log.d("TAG", "The ad was shown.");
                        mInterstitialAd = null;
                    }
                });

                mInterstitialAd.show(activity);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.d("setBilling", "onAdFailedToLoad " + loadAdError.getMessage());
                mInterstitialAd = null;
                // Opening the camera or album here too means a missing ad never stops the flow.
                if (isCam){
                    ((WriteDetailActivity) activity).IntentCam();
                }else {
                    ((WriteDetailActivity) activity).IntentAlbum();
                }
            }
        });
    }

    /**
     * Same load-and-show path as ShowAd(), except that a failed load opens ShowNoAdDialog instead
     * of only logging. missionID is not read.
     */
    public void ShowAd(String missionID) {
        AdRequest adRequest = new AdRequest.Builder().build();
        Log.d("isTestDevice", adRequest.isTestDevice(activity) + "//////////////////////");
        InterstitialAd.load(activity, YOUKAMI_AD_PUBLIC, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                Log.d("setBilling", "onAdLoaded");

                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when ad is dismissed.
                        // Set the ad reference to null so you don't show the ad a second time.
                        Log.d("TAG", "The ad was dismissed.");
                        mInterstitialAd = null;

                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when ad fails to show.
                        Log.d("TAG", "The ad failed to show. " + adError.getMessage());
                        // Don't forget to set the ad reference to null so you
                        // don't show the ad a second time.
                        mInterstitialAd = null;

                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when ad is shown.
                        Log.d("TAG", "The ad was shown.");
                        mInterstitialAd = null;
                    }
                });

                mInterstitialAd.show(activity);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.d("setBilling", "onAdFailedToLoad " + loadAdError.getMessage());
                mInterstitialAd = null;
                ShowNoAdDialog();
            }
        });
    }

    /**
     * Builds and shows a one-button dialog. The button's listener does nothing, so pressing it
     * only closes the dialog.
     */
    private void ShowNoAdDialog(){
        AlertDialog.Builder alertdialog = new AlertDialog.Builder(activity);
        alertdialog.setMessage("")
                .setPositiveButton("", (dialog, which) -> {
                })
                .show();
    }

    public void ShowAdReward(String _mission) {
        // Stored before the load starts because the reward callback arrives later and reads it
        // from the field.
        mission = _mission;
        AdRequest adRequest = new AdRequest.Builder().build();
        Log.d("isTestDevice", adRequest.isTestDevice(activity) + "//////////////////////");
        RewardedAd.load(activity, REWARD_AD_TEST, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                mRewardAd = rewardedAd;

                mRewardAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(@androidx.annotation.NonNull AdError adError) {
                        Log.d("RewardAd", "Show Failed : " + adError.getMessage());

                        mRewardAd = null;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Adds nothing beyond the default behaviour; no reference is cleared here.
                        super.onAdShowedFullScreenContent();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d("RewardAd", "Dismissed");
                        mRewardAd = null;
                    }
                });

                // Passing MakeAd.this routes the grant to onUserEarnedReward.
                mRewardAd.show(activity, MakeAd.this);
            }

            @Override
            public void onAdFailedToLoad(@androidx.annotation.NonNull LoadAdError loadAdError) {
                Log.d("RewardAd", "Load Failed : " + loadAdError.getMessage());
                mRewardAd = null;
            }
        });
    }

    /**
     * Each grant adds exactly 1, whatever rewardItem.getAmount() says; the amount is only logged.
     * Example: mission "m1" stored as 2 becomes 3, and a key not yet stored reads as 0 and becomes
     * 1.
     */
    @Override
    public void onUserEarnedReward(@androidx.annotation.NonNull RewardItem rewardItem) {
        Log.d("RewardAd", "Earned : " + rewardItem.getAmount());
        // "PRFS" is a different preferences file from the "YOUKA_PRFS" used by NotifyActivity and
        // PagerAdapter. apply() writes it asynchronously.
        SharedPreferences preferences = activity.getSharedPreferences("PRFS", Context.MODE_PRIVATE);
        preferences.edit()
                .putInt(mission, preferences.getInt(mission, 0) + 1)
                .apply();
    }
}
