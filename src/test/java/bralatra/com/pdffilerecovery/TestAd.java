package bralatra.com.pdffilerecovery;

import android.app.Activity;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

/** An interstitial that the ad stand-in hands to each load once a test has filled it. */
public final class TestAd extends InterstitialAd {
    private FullScreenContentCallback callback;
    public int shown;

    public static TestAd fill() {
        TestAd ad = new TestAd();
        InterstitialAd.fill = ad;
        return ad;
    }

    @Override
    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void show(Activity activity) {
        shown++;
        callback.onAdShowedFullScreenContent();
    }

    /** The user closes the ad. */
    public void dismiss() {
        callback.onAdDismissedFullScreenContent();
    }
}
