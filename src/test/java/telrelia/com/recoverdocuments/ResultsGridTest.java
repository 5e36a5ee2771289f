/*
 * Robolectric tests of the document results grid, ListActivity_files1. Before each test, the
 * document scan runs from Scanner and its started intent is kept in results, so a test can build a
 * second grid from the same data. The grid opens with every folder selected, so restore and delete
 * act on all four files in FOUND. The ad test shows that restore and delete wait for the ad to
 * close, and that they run directly once no ad is loaded.
 */
package telrelia.com.recoverdocuments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import bralatra.com.pdffilerecovery.R;
import bralatra.com.pdffilerecovery.TestAd;
import bralatra.com.pdffilerecovery.TestFiles;
import telrelia.com.recoverdocuments.Activitics.Scanner;

@RunWith(RobolectricTestRunner.class)
public class ResultsGridTest {
    /**
     * The four files the document scan finds among those TestFiles lays out, as paths relative to
     * the storage root.
     */
    private static final String[] FOUND = {"Docs/a.doc", "Docs/b.txt", ".hidden/d.pdf", ".hidden/e.xlsx"};

    private Intent results;
    private ActivityController<ListActivity_files1> controller;
    private ListActivity_files1 grid;
    private RecyclerView tiles;

    @Before
    public void scanAndOpenTheGrid() throws Exception {
        TestFiles.make();
        Scanner scanner = Robolectric.buildActivity(Scanner.class).setup().get();
        new AudioScanner(scanner).execute();
        TestFiles.idle();
        results = shadowOf(scanner).getNextStartedActivity();
        controller = Robolectric.buildActivity(ListActivity_files1.class, results).setup();
        grid = controller.get();
        tiles = grid.findViewById(R.id.recyclerview);
        // Lets posted layout run so the grid's tiles exist when each test starts.
        TestFiles.idle();
    }

    private int checkVisibility(int tile) {
        return tiles.getChildAt(tile).findViewById(R.id.check_img).getVisibility();
    }

    @Test
    public void selectAndDeselectAll() {
        assertEquals(2, tiles.getChildCount());
        // Tiles start checked, which matches the all-selected starting state.
        assertEquals(View.VISIBLE, checkVisibility(1));
        grid.findViewById(R.id.deselect_all_btn).performClick();
        TestFiles.idle();
        assertEquals(View.GONE, checkVisibility(1));
        assertEquals(View.GONE, grid.findViewById(R.id.btn_layout).getVisibility());
        grid.findViewById(R.id.select_all_btn).performClick();
        TestFiles.idle();
        assertEquals(View.VISIBLE, checkVisibility(1));
        assertEquals(View.VISIBLE, grid.findViewById(R.id.btn_layout).getVisibility());
    }

    @Test
    public void deleteAllRemovesEveryFoundFile() {
        grid.findViewById(R.id.delete_btn).performClick();
        TestFiles.idle();
        assertEquals("4 file(s) deleted", ShadowToast.getTextOfLatestToast());
        for (String name : FOUND) {
            assertFalse(name, TestFiles.file(name).exists());
        }
        // Plain/f.pdf was never found, so deleting everything must leave it untouched.
        assertTrue(TestFiles.file("Plain/f.pdf").exists());
        assertEquals(0, tiles.getAdapter().getItemCount());
        controller.pause().resume();
        TestFiles.idle();
        // After resume the grid must stay empty rather than reload the deleted files.
        assertEquals(0, tiles.getAdapter().getItemCount());
    }

    @Test
    public void deleteAndRestoreRunWhenTheAdIsClosedAndDirectlyOnceItWasShown() {
        TestAd ad = TestAd.fill();
        // A second grid is built from the same intent after the fill, so its ad load receives
        // TestAd.
        ListActivity_files1 withAd = Robolectric.buildActivity(ListActivity_files1.class, results).setup().get();
        TestFiles.idle();
        withAd.findViewById(R.id.restore_btn).performClick();
        TestFiles.idle();
        assertEquals(1, ad.shown);
        // While the ad is showing, restore has not copied anything yet.
        assertFalse(new File(Scanner.RESTORE_DIRFiles, "a.doc").exists());
        ad.dismiss();
        TestFiles.idle();
        assertEquals("4 Files Restored to " + Scanner.RESTORE_DIRFiles, ShadowToast.getTextOfLatestToast());

        withAd.findViewById(R.id.delete_btn).performClick();
        TestFiles.idle();
        // The delete shows the ad again because the fill was still set when the previous dismiss
        // reloaded.
        assertEquals(2, ad.shown);
        assertTrue(TestFiles.file("Docs/a.doc").exists());
        // Cleared before this dismiss, so the reload that follows finds no ad.
        InterstitialAd.fill = null;
        ad.dismiss();
        TestFiles.idle();
        assertEquals("4 file(s) deleted", ShadowToast.getTextOfLatestToast());
        withAd.findViewById(R.id.delete_btn).performClick();
        // With no ad loaded, the delete runs at once and finds nothing left, hence 0.
        assertEquals("0 file(s) deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreAllCopiesEveryFileAndOffersTheFolder() throws Exception {
        grid.findViewById(R.id.restore_btn).performClick();
        TestFiles.idle();
        assertEquals("4 Files Restored to " + Scanner.RESTORE_DIRFiles, ShadowToast.getTextOfLatestToast());
        for (String name : FOUND) {
            File copy = new File(Scanner.RESTORE_DIRFiles, TestFiles.file(name).getName());
            // Each copy keeps the source file's name, and its content must equal the relative name
            // that TestFiles wrote into it.
            assertArrayEquals(name, name.getBytes(), Files.readAllBytes(copy.toPath()));
        }

        // The dialog offering the restore folder appears only after a 3 s delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(Scanner.RESTORE_DIRFiles, ((TextView) dialog.findViewById(R.id.textViewpath)).getText().toString());
        dialog.findViewById(R.id.cancl_video).performClick();
        assertFalse(dialog.isShowing());

        dialog.show();
        dialog.findViewById(R.id.show_vid).performClick();
        assertFalse(dialog.isShowing());
        Intent chooser = shadowOf(grid).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent open = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps an intent whose data is the restore folder path under the storage
        // root, ending in a slash.
        assertEquals(TestFiles.path("Restored Documents") + "/", open.getData().toString());
    }

    @Test
    public void restoreCountsOnlyTheFilesThatItCopied() {
        TestFiles.file("Docs/a.doc").delete();
        grid.findViewById(R.id.restore_btn).performClick();
        TestFiles.idle();
        // The file deleted from disk still has its entry, so only three copies succeed and only
        // they are counted.
        assertEquals("3 Files Restored to " + Scanner.RESTORE_DIRFiles, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyResultHidesTheButtons() {
        // Built with no extras, the grid has nothing to show, so it reports that no file was found
        // and hides the action buttons.
        ListActivity_files1 empty = Robolectric.buildActivity(ListActivity_files1.class).setup().get();
        assertEquals("No file Found", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, empty.findViewById(R.id.btn_layout).getVisibility());
    }
}
