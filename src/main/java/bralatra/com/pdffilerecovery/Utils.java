package bralatra.com.pdffilerecovery;

import android.os.Environment;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;

/**
 * Storage roots to walk, and which files are images.
 */
public class Utils {
    private static final String[] IMAGE_SUFFIXES = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};

    /**
     * The external storage root, as a set of folder paths.
     */
    public static HashSet<String> getExternalMounts() {
        HashSet<String> mounts = new HashSet<>();
        mounts.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        return mounts;
    }

    /**
     * True when the file name ends with an image suffix, in any case.
     */
    public static boolean isImageFile(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (String suffix : IMAGE_SUFFIXES) {
            if (name.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }
}
