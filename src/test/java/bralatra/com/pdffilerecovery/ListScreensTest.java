/*
 * Robolectric tests of this package's list screens, ListActivity and ListActivity_files. setUp
 * lays out the test files and runs the document scan, whose results these screens read.
 * openAudioList then runs this package's image scan and builds the ListActivity it starts. Scans,
 * results and restore folders are static and shared, so each test relies on TestFiles.make to
 * reset them first. Each test also relies on the idle calls to let the posted work run before
 * asserting.
 */
package bralatra.com.pdffilerecovery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import telrelia.com.recoverdocuments.Activitics.Scanner;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
    private Activity host;
    private ActivityController<ListActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestFiles.make();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        new AudioScanner(host).execute();
        // The scan's background work runs in place, and idle lets its main-thread result step run.
        TestFiles.idle();
        // Drops the screen that the document scan started, so the next getNextStartedActivity in
        // openAudioList returns the image scan's screen.
        shadowOf(host).getNextStartedActivity();
    }

    /** The audio list as the image scan opens it, with its grid laid out. */
    private ListActivity openAudioList() {
        new bralatra.com.pdffilerecovery.Scanner(host).execute();
        TestFiles.idle();
        // Builds the list from the exact Intent the image scan started, so its extras are the real
        // ones.
        controller = Robolectric.buildActivity(ListActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // Lets the posted layout run so the RecyclerView has child tiles to inspect.
        TestFiles.idle();
        return controller.get();
    }

    @Test
    public void audioListShowsTheGroupsAndSelectsThem() {
        ListActivity list = openAudioList();
        // The 2 matches the two folders from setUp's document scan, Docs and .hidden, and not
        // their four files.
        assertEquals("2 Audio Found", ShadowToast.getTextOfLatestToast());
        RecyclerView tiles = list.findViewById(R.id.recyclerview);
        assertEquals(2, tiles.getChildCount());
        View buttons = list.findViewById(R.id.btn_layout);
        // The action buttons stay hidden until something is selected.
        assertEquals(View.GONE, buttons.getVisibility());
        list.findViewById(R.id.select_all_btn).performClick();
        TestFiles.idle();
        assertEquals(View.VISIBLE, buttons.getVisibility());
        assertEquals(View.VISIBLE, tiles.getChildAt(0).findViewById(R.id.check_img).getVisibility());
        list.findViewById(R.id.deselect_all_btn).performClick();
        TestFiles.idle();
        assertEquals(View.GONE, buttons.getVisibility());
        assertEquals(View.GONE, tiles.getChildAt(0).findViewById(R.id.check_img).getVisibility());
    }

    @Test
    public void audioListDeletesEveryFile() {
        ListActivity list = openAudioList();
        list.findViewById(R.id.delete_btn).performClick();
        TestFiles.idle();
        // Four is every file in the two groups: Docs/a.doc, Docs/b.txt, .hidden/d.pdf and
        // .hidden/e.xlsx.
        assertEquals("4 file(s) deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(TestFiles.file("Docs/a.doc").exists());
        assertFalse(TestFiles.file(".hidden/d.pdf").exists());
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        // Running onResume again checks that the reloaded list stays empty once its files are
        // gone.
        controller.pause().resume();
        TestFiles.idle();
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void audioListRestoresEveryFileAndCountsThem() throws Exception {
        ListActivity list = openAudioList();
        list.findViewById(R.id.restore_btn).performClick();
        TestFiles.idle();
        // The toast puts the copy count and the error count on two lines, with four spaces before
        // the second.
        assertEquals("Restore 4 file(s) to " + Scanner.RESTORE_DIR + "\n    0 error(s)", ShadowToast.getTextOfLatestToast());
        File[] copies = new File(Scanner.RESTORE_DIR).listFiles();
        assertEquals(4, copies.length);
        for (File copy : copies) {
            // Every copy gets an .mp3 name, whatever suffix the source had, and a non-zero length
            // shows its content was written.
            assertTrue(copy.getName().endsWith(".mp3"));
            assertTrue(copy.length() > 0);
        }
    }

    @Test
    public void audioListCountsACopyThatFailsAsAnError() {
        ListActivity list = openAudioList();
        // The file keeps its entry after it is removed from disk, so its copy fails: three copied
        // plus one error makes four.
        TestFiles.file("Docs/a.doc").delete();
        list.findViewById(R.id.restore_btn).performClick();
        TestFiles.idle();
        assertEquals("Restore 3 file(s) to " + Scanner.RESTORE_DIR + "\n    1 error(s)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tileOpensItsFolder() {
        ListActivity list = openAudioList();
        RecyclerView tiles = list.findViewById(R.id.recyclerview);
        // The second tile's image opens its folder, and its index travels as the "position" extra.
        tiles.getChildAt(1).findViewById(R.id.image).performClick();
        Intent folder = shadowOf(list).getNextStartedActivity();
        assertEquals(FolderActivity.class.getName(), folder.getComponent().getClassName());
        assertEquals(1, folder.getIntExtra("position", -1));

        FolderActivity opened = Robolectric.buildActivity(FolderActivity.class, folder).setup().get();
        // FolderActivity sets its ListView as the content view, so it is child 0 of the content
        // frame.
        ListView files = (ListView) ((ViewGroup) opened.findViewById(android.R.id.content)).getChildAt(0);
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            shown.add(files.getAdapter().getItem(i));
        }
        // The list must hold exactly the paths stored for that group, in the same order.
        assertEquals(ListActivity.image_path.get(1), shown);
    }

    @Test
    public void filesScreenRestoresTheTextFiles() throws Exception {
        // The files screen is built directly; its toast echoes the "size" extra and does not
        // recount.
        Intent found = new Intent(host, ListActivity_files.class).putExtra("size", 4);
        ListActivity_files files = Robolectric.buildActivity(ListActivity_files.class, found).setup().get();
        assertEquals("4 files Found", ShadowToast.getTextOfLatestToast());
        files.findViewById(R.id.btn_resfile).performClick();
        TestFiles.idle();
        File[] copies = new File(Scanner.RESTORE_DIRFiles).listFiles();
        // Only the one text file, Docs/b.txt, is copied from the four found files.
        assertEquals(1, copies.length);
        assertTrue(copies[0].getName().endsWith(".txt"));
        // TestFiles.make writes each file's relative name as its content, so the copy must hold
        // "Docs/b.txt".
        assertArrayEquals("Docs/b.txt".getBytes(), Files.readAllBytes(copies[0].toPath()));
    }
}
