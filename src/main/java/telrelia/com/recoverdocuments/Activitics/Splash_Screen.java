/*
 * Entry screen with a banner ad and a button that opens Scanner, showing an interstitial in
 * between when one has loaded. initAd starts the interstitial load, and onAdLoaded stores the ad,
 * sets isAdLoaded and attaches the full-screen callback. Showing the ad clears both the ad and the
 * flag. Dismissing it requests a new ad, then opens Scanner and finishes this activity, so the
 * user reaches Scanner either way.
 */
package telrelia.com.recoverdocuments.Activitics;

import bralatra.com.pdffilerecovery.R;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Splash_Screen extends AppCompatActivity {
    AdView adView;
    FirebaseAnalytics mFirebaseAnalytics;
    private InterstitialAd mInterstitialAd;
    private final int SPLASH_DISPLAY_LENGTH = 5000;
    private boolean isAdLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash__screen);
        this.adView = findViewById(R.id.adView);
        // The banner loads separately from the interstitial, and its result has no effect on the
        // button.
        this.adView.loadAd(new AdRequest.Builder().build());
        getSupportActionBar().hide();
        // Starts the interstitial load, and the button scans isAdLoaded, so taps made before the
        // load completes go straight to Scanner.
        initAd();
        findViewById(R.id.btn_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When an interstitial is loaded, the button shows the ad, and Scanner opens once
                // it is dismissed. Without an ad Scanner opens straight away.
                if (Splash_Screen.this.isAdLoaded) {
                    Splash_Screen.this.displayInterstitial();
                    return;
                }
                Intent myIntent = new Intent(Splash_Screen.this, Scanner.class);
                Splash_Screen.this.startActivity(myIntent);
                // finish() removes this screen from the back stack, so Back from Scanner does not
                // return here.
                Splash_Screen.this.finish();
            }
        });
    }

    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The load is asynchronous, and onAdLoaded sets the ad before attaching the callback
        // because setFullScreenAdCallback dereferences mInterstitialAd.
        InterstitialAd.load(this, getResources().getString(R.string.admob_ad_interstitial_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                Splash_Screen.this.mInterstitialAd = interstitialAd;
                Splash_Screen.this.isAdLoaded = true;
                Splash_Screen.this.setFullScreenAdCallback();
                Log.i("TAG", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i("TAG", loadAdError.getMessage());
                // isAdLoaded is already false here, so the button keeps opening Scanner directly.
                Splash_Screen.this.mInterstitialAd = null;
            }
        });
    }

    private void setFullScreenAdCallback() {
        this.mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                Log.d("TAG", "The ad was dismissed.");
                Splash_Screen.this.loadInterstitialAd();
                // Scanner is opened only from this handler when the ad path was taken, so the user
                // does not leave this screen until the ad closes.
                Splash_Screen.this.startActivity(new Intent(Splash_Screen.this, Scanner.class));
                Splash_Screen.this.finish();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // An interstitial is shown once. After this, the button opens Scanner directly
                // until a new load completes.
                Splash_Screen.this.mInterstitialAd = null;
                Splash_Screen.this.isAdLoaded = false;
                Log.d("TAG", "The ad was shown.");
            }
        });
    }

    public void displayInterstitial() {
        // Guards show() against an ad that has already been cleared.
        if (this.mInterstitialAd != null) {
            this.mInterstitialAd.show(this);
        }
    }

    private void initAd() {
        loadInterstitialAd();
    }
}
