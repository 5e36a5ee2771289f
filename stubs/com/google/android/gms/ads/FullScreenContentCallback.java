// Stand-in for the Google Mobile Ads SDK: the callbacks of a shown full-screen ad.
package com.google.android.gms.ads;

public class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
