// Stand-in for the Google Mobile Ads SDK: every load answers "no fill", unless a test's own call has set fill.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {
    /** The ad that each load hands on; null, and so "no fill", unless a test sets it. */
    public static InterstitialAd fill;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        if (fill != null) {
            callback.onAdLoaded(fill);
            return;
        }
        callback.onAdFailedToLoad(new LoadAdError("No fill: ads are stood in"));
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);
}
