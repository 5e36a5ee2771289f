/*
 * Robolectric tests of the screens under Activitics. They cover the timed splash, the start
 * screen, and Scanner's permission-driven document scan up to the results grid. They also cover
 * Scanner's store, share and policy links, and the declared messaging service. Ad behaviour is
 * driven through TestAd: a test fills InterstitialAd.fill before a screen loads, then clears it
 * before dismiss, so the reload that follows gets nothing and the next action runs directly.
 * next() consumes started intents one by one, so each assertion sees the intent from the action
 * just before it.
 */
package telrelia.com.recoverdocuments.Activitics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import bralatra.com.pdffilerecovery.R;
import bralatra.com.pdffilerecovery.TestAd;
import bralatra.com.pdffilerecovery.TestFiles;
import telrelia.com.recoverdocuments.ListActivity_files1;
import telrelia.com.recoverdocuments.MyFirebaseInstanceIdServiceClass;

@RunWith(RobolectricTestRunner.class)
public class ScannerScreenTest {
    /**
     * Passed as the permissions argument when a test feeds a permission result straight into
     * Scanner.
     */
    private static final String[] WRITE = {"android.permission.WRITE_EXTERNAL_STORAGE"};

    private Scanner scanner;

    @Before
    public void setUp() throws Exception {
        TestFiles.make();
        // Each test gets a fresh Scanner, built after make, so it loads no ad unless a test fills
        // one first.
        scanner = Robolectric.buildActivity(Scanner.class).setup().get();
    }

    private Intent next() {
        return shadowOf(scanner).getNextStartedActivity();
    }

    @Test
    public void launchOpensScannerAfterThreeSeconds() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        // At 2.9 s the 3 s timer has not fired yet; 200 ms more takes it past 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Scanner.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashClosedEarlyOpensNothing() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // Destroying the splash before its timer fires must stop it from starting Scanner, even 4
        // s later.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void startScreenButtonOpensScannerWithoutAnAd() {
        // Without a fill no ad is loaded, so the button starts Scanner at once and finishes the
        // start screen.
        Splash_Screen start = Robolectric.buildActivity(Splash_Screen.class).setup().get();
        start.findViewById(R.id.btn_set).performClick();
        assertEquals(Scanner.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void startScreenOpensScannerWhenTheAdIsClosedAndDirectlyOnceItWasShown() {
        // The fill has to be set before the screen is built, because the screen's ad load happens
        // during setup.
        TestAd ad = TestAd.fill();
        Splash_Screen start = Robolectric.buildActivity(Splash_Screen.class).setup().get();
        start.findViewById(R.id.btn_set).performClick();
        assertEquals(1, ad.shown);
        // While the ad is up nothing starts; Scanner opens only from the dismiss callback.
        assertNull(shadowOf(start).getNextStartedActivity());
        // Cleared before dismiss so the reload after closing gets no ad and the second click goes
        // straight through.
        InterstitialAd.fill = null;
        ad.dismiss();
        assertEquals(Scanner.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
        start.findViewById(R.id.btn_set).performClick();
        assertEquals(Scanner.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void grantedScanOpensTheResultsGrid() {
        scanner.findViewById(R.id.btn_scaner).performClick();
        // The scan button asks for the write permission under request code 786, which the later
        // results must carry.
        ShadowActivity.PermissionsRequest request = shadowOf(scanner).getLastRequestedPermission();
        assertEquals(786, request.requestCode);
        assertEquals(WRITE[0], request.requestedPermissions[0]);
        // Robolectric records the permission prompt as a started intent, and next() consumes it
        // here.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next().getAction());

        scanner.onRequestPermissionsResult(786, WRITE, new int[]{PackageManager.PERMISSION_GRANTED});
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog is showing before the main looper runs the scan's result step.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        Intent results = next();
        assertEquals(ListActivity_files1.class.getName(), results.getComponent().getClassName());
        // Four files from the two document folders.
        assertEquals(4, results.getIntExtra("size", -1));

        ListActivity_files1 grid = Robolectric.buildActivity(ListActivity_files1.class, results).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4 files Found", ShadowToast.getTextOfLatestToast());
        RecyclerView tiles = grid.findViewById(R.id.recyclerview);
        assertEquals(2, tiles.getAdapter().getItemCount());
        // Each of the two folders holds two files, shown as "2 File".
        assertEquals("2 File", ((TextView) tiles.getChildAt(0).findViewById(R.id.folder_count)).getText().toString());
    }

    @Test
    public void grantedScanRunsWhenTheAdIsClosedAndDirectlyOnceItWasShown() {
        TestAd ad = TestAd.fill();
        scanner = Robolectric.buildActivity(Scanner.class).setup().get();
        scanner.onRequestPermissionsResult(786, WRITE, new int[]{PackageManager.PERMISSION_GRANTED});
        // The grant result shows the loaded ad first, and the scan waits for it to close.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ad.shown);
        assertNull(next());
        InterstitialAd.fill = null;
        ad.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ListActivity_files1.class.getName(), next().getComponent().getClassName());
        // With the ad used up and no fill, a second grant scans and opens the grid directly.
        scanner.onRequestPermissionsResult(786, WRITE, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ListActivity_files1.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void deniedOrInterruptedScanStartsNothing() {
        // A denial, an empty result array and a foreign request code each must leave the scan
        // unstarted.
        scanner.onRequestPermissionsResult(786, WRITE, new int[]{PackageManager.PERMISSION_DENIED});
        scanner.onRequestPermissionsResult(786, WRITE, new int[0]);
        scanner.onRequestPermissionsResult(1, WRITE, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(next());
        // The document scan's static results stay empty, which shows the scan never ran.
        assertTrue(telrelia.com.recoverdocuments.AudioScanner.folderImage.isEmpty());
    }

    @Test
    public void moreAppsOpensTheStoreOrElseTheWebPage() {
        scanner.findViewById(R.id.btn_moreapps).performClick();
        // By default Robolectric starts any intent, so the store link goes out as is.
        assertEquals(Uri.parse("market://developer?id=com.bralatra.pdffilerecovery"), next().getData());

        Uri web = Uri.parse("https://play.google.com/store/apps/developer?id=com.bralatra.pdffilerecovery");
        // From here only resolvable intents may start; with only a browser registered for the web
        // page, the button has to fall back to it.
        shadowOf(scanner.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(scanner.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        scanner.findViewById(R.id.btn_moreapps).performClick();
        assertEquals(web, next().getData());
    }

    @Test
    public void shareAndPrivacyPolicy() {
        scanner.findViewById(R.id.btn_shareapp).performClick();
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped in a chooser and travels as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.bralatra.pdffilerecovery",
                send.getStringExtra(Intent.EXTRA_TEXT));

        scanner.findViewById(R.id.btn_pp).performClick();
        Intent policy = next();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("www.freeprivacypolicy.com", policy.getData().getHost());
        // Opening the policy page must leave Scanner running.
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void messagingServiceIsDeclaredAndStarts() {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(scanner.getPackageName());
        // The messaging event action must resolve, within the app's own package, to this service
        // class.
        ResolveInfo service = scanner.getPackageManager().queryIntentServices(event, 0).get(0);
        assertEquals(MyFirebaseInstanceIdServiceClass.class.getName(), service.serviceInfo.name);
        // Runs the service through create, start and destroy, which must complete without an
        // exception.
        Robolectric.buildService(MyFirebaseInstanceIdServiceClass.class, event).create().startCommand(0, 1).destroy();
    }
}
