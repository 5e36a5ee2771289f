package bralatra.com.pdffilerecovery;

import android.os.Environment;
import android.os.Looper;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;
import static telrelia.com.recoverdocuments.Activitics.Scanner.RESTORE_DIR;
import static telrelia.com.recoverdocuments.Activitics.Scanner.RESTORE_DIRFiles;

/**
 * Lays out files that the scans take and files that they skip under the external storage root,
 * empties the scans' shared results and the restore folders, runs each AsyncTask's background work in place,
 * and leaves the ad stand-in with no fill. idle lets the main looper run what is due in the next 100 ms.
 */
public final class TestFiles {
    static final String[] ALL = {"Docs/a.doc", "Docs/b.txt", "Docs/c.DOC", ".hidden/d.pdf",
            ".hidden/e.xlsx", "Plain/f.pdf", "g.docx", ".hidden/sub/h.vcf", "Cards/i.vcf",
            ".thumbs/j.jpg", ".thumbs/k.PNG", "Pictures/l.jpg"};

    private TestFiles() {
    }

    public static void make() throws IOException {
        for (String name : ALL) {
            File file = file(name);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), name.getBytes());
        }
        AudioScanner.folderImage.clear();
        ContactList.folderImage.clear();
        Scanner.folderImage.clear();
        telrelia.com.recoverdocuments.AudioScanner.folderImage.clear();
        telrelia.com.recoverdocuments.ContactList.folderImage.clear();
        telrelia.com.recoverdocuments.Scanner.folderImage.clear();
        for (String dir : new String[]{RESTORE_DIR, RESTORE_DIRFiles}) {
            File[] restored = new File(dir).listFiles();
            for (int i = 0; restored != null && i < restored.length; i++) {
                restored[i].delete();
            }
        }
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        InterstitialAd.fill = null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    public static File file(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    public static String path(String name) {
        return file(name).getAbsolutePath();
    }
}
