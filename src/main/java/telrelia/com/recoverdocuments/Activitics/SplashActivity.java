/*
 * Splash screen that waits three seconds, then opens Scanner and finishes itself, unless it is
 * destroyed first. finishFlag is shared by the timer's onFinish and onDestroy, and whichever runs
 * first sets it. An early destroy therefore cancels the timer, so Scanner is never launched from a
 * destroyed splash.
 */
package telrelia.com.recoverdocuments.Activitics;

import bralatra.com.pdffilerecovery.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Window;

import com.google.firebase.analytics.FirebaseAnalytics;

public class SplashActivity extends Activity {

    private CountDownTimer counter1;
    private boolean finishFlag = false;
    FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // It must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.splash);
        // The timer runs 3000 ms in 1000 ms ticks, and onTick is empty, so only onFinish has any
        // effect.
        this.counter1 = new CountDownTimer(3000L, 1000L) {
            @Override
            public void onFinish() {
                if (!SplashActivity.this.finishFlag) {
                    Intent i = new Intent(SplashActivity.this, Scanner.class);
                    SplashActivity.this.startActivity(i);
                    SplashActivity.this.finish();
                }
                SplashActivity.this.finishFlag = true;
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // The flag is already true after a normal finish, so only an early destroy cancels the
        // still-running timer.
        if (!this.finishFlag) {
            this.counter1.cancel();
        }
        this.finishFlag = true;
        super.onDestroy();
    }
}
