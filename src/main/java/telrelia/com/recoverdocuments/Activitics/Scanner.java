/*
 * Home screen that starts an AudioScanner task from its scan button, and also offers store, share
 * and privacy-policy links. A preloaded AdMob interstitial is put in front of the scan when one is
 * ready. onCreate begins the interstitial load, and onAdLoaded stores the ad, sets isAdLoaded and
 * attaches the full-screen callback, whose dismiss handler loads the next ad. The scan button, or
 * a granted permission, sets loadScreen to 1 so that the dismiss handler knows to start the scan.
 * On API 23 and later the scan waits for the storage-permission result.
 */
package telrelia.com.recoverdocuments.Activitics;

import bralatra.com.pdffilerecovery.R;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import telrelia.com.recoverdocuments.AudioScanner;

public class Scanner extends AppCompatActivity {
    /**
     * Request code that ties the storage-permission request in the scan button to its check in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE_PERMISSION = 786;
    /**
     * Paths are built once at class load from the external storage root, for example the root plus
     * "/Restored Audios/", and are public and static, so they can be read without an instance.
     */
    public static String RESTORE_DIR = Environment.getExternalStorageDirectory().toString() + "/Restored Audios/";
    public static String RESTORE_DIRFiles = Environment.getExternalStorageDirectory().toString() + "/Restored Documents/";
    AdView adView;
    Button btnShareApp;
    /**
     * Set to 1 when a scan is asked for and never reset here. The dismiss callback starts
     * AudioScanner only when it is 1, so an ad dismissed before any scan request starts nothing.
     */
    int loadScreen = 0;
    private InterstitialAd mInterstitialAd;
    /**
     * True from onAdLoaded until the ad is shown, and used to choose between showing the ad first
     * and scanning at once.
     */
    private boolean isAdLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner1);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().hide();
        initAd();
        findViewById(R.id.btn_scaner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 23 and later the click only requests the permission and returns, and the
                // scan then starts from onRequestPermissionsResult. Older versions grant it at
                // install, so they go straight on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Scanner.this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Scanner.REQUEST_WRITE_PERMISSION);
                    return;
                }
                Scanner.this.loadScreen = 1;
                // A loaded interstitial is shown first, and AudioScanner runs once it is
                // dismissed. Without an ad it runs straight away.
                if (Scanner.this.isAdLoaded) {
                    Scanner.this.displayInterstitial();
                } else {
                    new AudioScanner(Scanner.this).execute();
                }
            }
        });
        findViewById(R.id.btn_moreapps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The market: scheme opens the store app for an id equal to this package name.
                    // If no app handles it, ActivityNotFoundException falls back to the web page
                    // for the same id.
                    Scanner.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=" + Scanner.this.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    Scanner.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + Scanner.this.getPackageName())));
                }
            }
        });
        this.btnShareApp = findViewById(R.id.btn_shareapp);
        this.btnShareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    String app_url = "https://play.google.com/store/apps/details?id=" + Scanner.this.getPackageName();
                    i.putExtra(Intent.EXTRA_SUBJECT, "Share app");
                    i.putExtra(Intent.EXTRA_TEXT, app_url);
                    // The chooser lists any app that accepts text/plain, and any exception from
                    // the launch is caught so the click cannot crash the activity.
                    Scanner.this.startActivity(Intent.createChooser(i, "Recover Deleted Documents"));
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        });
        findViewById(R.id.btn_pp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String url = "https://www.freeprivacypolicy.com/privacy/view/df8112aa2665c878101906a514a140b8";
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // An exception from starting the viewer, such as no app to open the link, is
                    // swallowed, so the click then does nothing.
                    Scanner.this.startActivity(i);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * The load is asynchronous and its result arrives in the callback below, so isAdLoaded stays
     * false until onAdLoaded runs. It is called from initAd and again after each dismissal, so a
     * fresh ad is requested after each one is used.
     */
    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getResources().getString(R.string.admob_ad_interstitial_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                Scanner.this.mInterstitialAd = interstitialAd;
                Scanner.this.isAdLoaded = true;
                // This must follow the assignment above, because setFullScreenAdCallback
                // dereferences mInterstitialAd.
                Scanner.this.setFullScreenAdCallback();
                Log.i("TAG", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i("TAG", loadAdError.getMessage());
                // isAdLoaded needs no reset here, because it is false both before the first load
                // and after a shown ad, so the scan button then scans directly.
                Scanner.this.mInterstitialAd = null;
            }
        });
    }

    private void setFullScreenAdCallback() {
        this.mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                Log.d("TAG", "The ad was dismissed.");
                // The next interstitial is requested before the pending scan starts.
                Scanner.this.loadInterstitialAd();
                if (Scanner.this.loadScreen == 1) {
                    new AudioScanner(Scanner.this).execute();
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // An InterstitialAd is shown once. Clearing it and the flag makes the scan button
                // scan directly until the next load completes.
                Scanner.this.mInterstitialAd = null;
                Scanner.this.isAdLoaded = false;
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults means the request was interrupted. A denial or an empty result
        // starts nothing.
        if (requestCode == REQUEST_WRITE_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Same choice as the scan button on older API levels: the ad first if one is loaded,
            // otherwise the scan now.
            this.loadScreen = 1;
            if (this.isAdLoaded) {
                displayInterstitial();
            } else {
                new AudioScanner(this).execute();
            }
        }
    }
}
