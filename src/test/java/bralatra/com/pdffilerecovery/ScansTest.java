/*
 * Robolectric tests of the scan tasks of both packages and the document grid of this one. For each
 * scan, run executes it from a plain host activity, and assertFound compares the folders it stored
 * against the expected folders, the screen it opened, and the "size" extra. TestFiles.make clears
 * every static folderImage before each test, so results never leak between runs. The last test
 * checks the shared byte formatter that all six scan classes expose.
 */
package bralatra.com.pdffilerecovery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.LongFunction;

@RunWith(RobolectricTestRunner.class)
public class ScansTest {
    private Activity host;

    @Before
    public void setUp() throws Exception {
        TestFiles.make();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the scan from the host activity and returns the screen that it opens. */
    private Intent run(AsyncTask<Void, ?, Void> scan) {
        // With the executor running background work in place, one idle is enough to deliver the
        // result step that starts the next screen.
        scan.execute();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(host).getNextStartedActivity();
    }

    /** Each folder that a scan found, with the names of its files. */
    private static Map<String, TreeSet<String>> found(HashMap<String, ArrayList<String>> folderImage) {
        // TreeMap and TreeSet make the comparison ignore the order of the HashMap and of each path
        // list.
        Map<String, TreeSet<String>> found = new TreeMap<>();
        for (Map.Entry<String, ArrayList<String>> folder : folderImage.entrySet()) {
            TreeSet<String> names = new TreeSet<>();
            for (String path : folder.getValue()) {
                // Strips the folder path and its separator: with key "/x/Docs", the path
                // "/x/Docs/a.doc" gives "a.doc".
                names.add(path.substring(folder.getKey().length() + 1));
            }
            found.put(folder.getKey(), names);
        }
        return found;
    }

    private static void assertFound(Map<String, TreeSet<String>> expected, Intent screen, Class<?> opened,
                                    HashMap<String, ArrayList<String>> folderImage) {
        assertEquals(expected, found(folderImage));
        assertEquals(opened.getName(), screen.getComponent().getClassName());
        int files = 0;
        for (TreeSet<String> names : expected.values()) {
            files += names.size();
        }
        // The "size" extra must equal the total file count across all folders, for example 2 + 2 =
        // 4 for the document scans.
        assertEquals(files, screen.getIntExtra("size", -1));
    }

    private static Map<String, TreeSet<String>> folders(String... folderAndNames) {
        Map<String, TreeSet<String>> folders = new TreeMap<>();
        // Arguments alternate between a folder and its comma-separated names, so an odd count
        // would read past the end of the array.
        for (int i = 0; i < folderAndNames.length; i += 2) {
            // Folders are resolved to absolute paths under the storage root, which matches the
            // keys the scans store.
            folders.put(TestFiles.path(folderAndNames[i]), new TreeSet<>(Arrays.asList(folderAndNames[i + 1].split(","))));
        }
        return folders;
    }

    @Test
    public void documentScansTakeOfficeFilesAnywhereAndPdfOnlyInHiddenFolders() {
        // Docs/c.DOC, Plain/f.pdf and g.docx are laid out on disk but are not expected in the
        // results.
        Map<String, TreeSet<String>> documents = folders("Docs", "a.doc,b.txt", ".hidden", "d.pdf,e.xlsx");
        // Each package's scan fills its own static folderImage and opens its own package's grid,
        // yet both must find the same files.
        assertFound(documents, run(new AudioScanner(host)), ListActivity_files1.class, AudioScanner.folderImage);
        assertFound(documents, run(new telrelia.com.recoverdocuments.AudioScanner(host)),
                telrelia.com.recoverdocuments.ListActivity_files1.class, telrelia.com.recoverdocuments.AudioScanner.folderImage);
    }

    @Test
    public void contactScansTakeVcfOnlyUnderHiddenFolders() {
        // Cards/i.vcf is laid out but not expected; only the file under the hidden folder counts.
        Map<String, TreeSet<String>> contacts = folders(".hidden/sub", "h.vcf");
        assertFound(contacts, run(new ContactList(host)), ListActivity.class, ContactList.folderImage);
        assertFound(contacts, run(new telrelia.com.recoverdocuments.ContactList(host)), ListActivity.class,
                telrelia.com.recoverdocuments.ContactList.folderImage);
    }

    @Test
    public void imageScansTakeImagesOfAnyCaseOnlyUnderHiddenFolders() {
        // k.PNG is expected despite its upper-case suffix, while Pictures/l.jpg, outside a hidden
        // folder, is not.
        Map<String, TreeSet<String>> images = folders(".thumbs", "j.jpg,k.PNG");
        assertFound(images, run(new Scanner(host)), ListActivity.class, Scanner.folderImage);
        assertFound(images, run(new telrelia.com.recoverdocuments.Scanner(host)), ListActivity.class,
                telrelia.com.recoverdocuments.Scanner.folderImage);
    }

    @Test
    public void documentGridOfThisPackageShowsAndSelectsItsFolders() {
        ListActivity_files1 grid = Robolectric.buildActivity(ListActivity_files1.class, run(new AudioScanner(host))).setup().get();
        TestFiles.idle();
        assertEquals("4 files Found", ShadowToast.getTextOfLatestToast());
        RecyclerView tiles = grid.findViewById(R.id.recyclerview);
        // One tile per found folder: Docs and .hidden.
        assertEquals(2, tiles.getChildCount());
        // The grid opens with every folder selected, so deselecting comes first here.
        grid.findViewById(R.id.deselect_all_btn).performClick();
        TestFiles.idle();
        assertEquals(View.GONE, tiles.getChildAt(0).findViewById(R.id.check_img).getVisibility());
        assertEquals(View.GONE, grid.findViewById(R.id.btn_layout).getVisibility());
        grid.findViewById(R.id.select_all_btn).performClick();
        TestFiles.idle();
        assertEquals(View.VISIBLE, tiles.getChildAt(0).findViewById(R.id.check_img).getVisibility());
        assertEquals(View.VISIBLE, grid.findViewById(R.id.btn_layout).getVisibility());
    }

    @Test
    public void documentGridOfThisPackageCountsOnlyCopiedFilesAndForgetsDeletedOnes() {
        ActivityController<ListActivity_files1> controller =
                Robolectric.buildActivity(ListActivity_files1.class, run(new AudioScanner(host))).setup();
        ListActivity_files1 grid = controller.get();
        TestFiles.idle();
        // Deleting the file after the scan leaves its entry in place, so restoring it fails and
        // the count drops from 4 to 3.
        TestFiles.file("Docs/a.doc").delete();
        grid.findViewById(R.id.restore_btn).performClick();
        TestFiles.idle();
        // This package's grid copies into the other package's RESTORE_DIRFiles folder.
        assertEquals("3 Files Restored to " + telrelia.com.recoverdocuments.Activitics.Scanner.RESTORE_DIRFiles,
                ShadowToast.getTextOfLatestToast());
        grid.findViewById(R.id.delete_btn).performClick();
        // After delete, running onResume again must leave no entries, so the grid forgets the
        // deleted files rather than reloading them.
        controller.pause().resume();
        TestFiles.idle();
        assertEquals(0, ((RecyclerView) grid.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void convertStorageUsesBinaryUnitsAndDropsTheDecimalAboveOneHundred() {
        // All six scan classes must format sizes in exactly the same way.
        List<LongFunction<String>> formats = Arrays.asList(AudioScanner::convertStorage, ContactList::convertStorage,
                Scanner::convertStorage, telrelia.com.recoverdocuments.AudioScanner::convertStorage,
                telrelia.com.recoverdocuments.ContactList::convertStorage, telrelia.com.recoverdocuments.Scanner::convertStorage);
        long kb = 1024;
        long mb = kb * kb;
        for (LongFunction<String> format : formats) {
            // Below 1024 the value stays in bytes, with no decimal.
            assertEquals("1023 B", format.apply(1023));
            assertEquals("1.0 KB", format.apply(kb));
            // 1536 / 1024 = 1.5, shown with one decimal.
            assertEquals("1.5 KB", format.apply(1536));
            // Exactly 100 KB still keeps its decimal; only values above 100 drop it.
            assertEquals("100.0 KB", format.apply(100 * kb));
            assertEquals("150 KB", format.apply(150 * kb));
            // 5 * 1048576 / 2 = 2621440 bytes, which is 2.5 MB.
            assertEquals("2.5 MB", format.apply(5 * mb / 2));
            assertEquals("150 MB", format.apply(150 * mb));
            // 3 * 1024 * 1048576 bytes is 3.0 GB, which is the largest unit checked.
            assertEquals("3.0 GB", format.apply(3 * kb * mb));
        }
    }
}
