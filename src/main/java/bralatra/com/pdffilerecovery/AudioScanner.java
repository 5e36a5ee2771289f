/*
 * Walks the directory trees under the external storage mounts on a background thread, gathers
 * document files by extension into a static map keyed by folder path, then opens a results screen.
 * onPreExecute shows a progress dialog. doInBackground does a depth-first walk and publishes the
 * shared map after each folder that has matches. onProgressUpdate logs the running count and size,
 * and onPostExecute dismisses the dialog and starts ListActivity_files1. The map is static and
 * this class never clears it, so a later scan adds to or replaces earlier entries.
 */
package bralatra.com.pdffilerecovery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Stack;

public class AudioScanner extends AsyncTask<Void, HashMap<String, ArrayList<String>>, Void> {
    /**
     * Shared by every instance: maps a folder path to the absolute paths of the matched files
     * directly inside it; filled only by doInBackground.
     */
    public static HashMap<String, ArrayList<String>> folderImage = new HashMap<>();
    public static ArrayList<String> folder = new ArrayList<>();
    public static ArrayList<ArrayList<String>> image_path = new ArrayList<>();
    private Activity activity;
    GridView listView;
    /**
     * Created in onPreExecute, which AsyncTask runs on the UI thread before doInBackground;
     * onPostExecute uses it without a null check, so it relies on that order.
     */
    private ProgressDialog dialog;
    /**
     * Every matched path across all folders, in the order the walk found them.
     */
    private ArrayList<String> thumbnail_list = new ArrayList<>();
    private ArrayList<String> deleted_images = new ArrayList<>();
    /**
     * Running totals of matched files and their summed byte length, read by onProgressUpdate and
     * onPostExecute.
     */
    int count = 0;
    long total_size = 0;

    public AudioScanner(Activity activity) {
        this.activity = activity;
        count = 0;
    }

    public AudioScanner(Activity activity, GridView listView) {
        this.activity = activity;
        this.listView = listView;
        count = 0;
    }

    protected void onPreExecute() {
        this.dialog = new ProgressDialog(this.activity);
        dialog.setMessage("Scanning  files please wait...");
        dialog.show();

        super.onPreExecute();
    }

    class EmptyClickListener implements View.OnClickListener {
        EmptyClickListener() {
        }

        public void onClick(View arg0) {
        }
    }

    /**
     * Uses an explicit stack instead of recursion, so a deep folder tree costs heap entries rather
     * than call frames.
     */
    protected Void doInBackground(Void... arg0) {
        Stack<String> dirs = new Stack<>();

        HashSet<String> path_file_list;
        // A null or empty set skips the walk entirely, and onPostExecute then starts the next
        // screen with count 0.
        path_file_list = Utils.getExternalMounts();

        if (path_file_list != null && path_file_list.size() > 0) {
            String sdcard;
            Iterator<String> it = path_file_list.iterator();
            while (it.hasNext()) {
                sdcard = it.next();
                File dir = new File(sdcard);
                File[] listfiles = dir.listFiles();
                // listFiles gives null for unreadable paths, so such roots are skipped. Only a
                // root's children are pushed, so files lying directly in a root are later dropped
                // by the isFile check and never matched.
                if (listfiles != null && listfiles.length >= 1) {
                    for (File f : listfiles) {
                        dirs.push(f.getAbsolutePath());
                    }
                }
            }
        }
        while (!dirs.isEmpty()) {
            String dir = dirs.pop();
            File file1 = new File(dir);
            // Anything that is not a regular file is treated as a directory; listFiles returns
            // null for paths that are not directories, so those are skipped.
            if (!file1.isFile()) {

                File[] listfiles = file1.listFiles();
                if (listfiles != null && listfiles.length >= 1) {
                    // Holds matches for this directory only; subdirectories are pushed and get
                    // their own list when popped.
                    ArrayList<String> f = new ArrayList<>();
                    for (File file : listfiles) {
                        if (file.isDirectory()) {
                            dirs.push(file.getAbsolutePath());


                        } else {
                            try {

                                // A .pdf counts only when the directory path contains "/.", as in
                                // /storage/x/.trash/a.pdf. .doc, .xls, .xlsx, .ppt, .docx and .txt
                                // match in any folder, and endsWith is case-sensitive, so A.PDF is
                                // not matched.
                                if ((dir.contains("/.") && file.getAbsolutePath().endsWith(".pdf")) || file.getAbsolutePath().endsWith(".doc") || file.getAbsolutePath().endsWith(".xls") || file.getAbsolutePath().endsWith(".xlsx") || file.getAbsolutePath().endsWith(".ppt") || file.getAbsolutePath().endsWith(".docx")||file.getAbsolutePath().endsWith(".txt")) {

                                    this.thumbnail_list.add(file.getAbsolutePath());
                                    f.add(file.getAbsolutePath());
                                    this.total_size += file.length();
                                    this.count += 1;
                                    Log.e("size", f.size() + "");
                                    Log.e("Restore file", file.getName());
                                }
                            } catch (Throwable e) {
                                // A failure on one entry is printed, and the loop carries on with
                                // the next entry.
                                e.printStackTrace();
                            }
                        }
                    }
                    // Folders with no match get no key; put replaces any earlier list stored under
                    // the same path.
                    if (f.size() > 0) {
                        folderImage.put(dir, f);
                        // Sends the whole shared map, not just this folder, to onProgressUpdate on
                        // the UI thread.
                        publishProgress(folderImage);
                    }
                }

            }
        }

        return null;
    }

    /**
     * Ignores the published map and only logs the current totals, with the size formatted by
     * convertStorage.
     */
    protected void onProgressUpdate(HashMap<String, ArrayList<String>>... values) {
        super.onProgressUpdate(values);
        if (this.count != 0) {
            Log.e("detect", this.count + " file (" + convertStorage(this.total_size) + ")");

        } else {
            Log.e("No files", "found");
        }
    }

    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        Log.e("size", this.thumbnail_list.size() + "");
        Collections.sort(this.thumbnail_list, Collections.reverseOrder());
        // The intent carries only the count and caller 0; the matched paths reach the next screen
        // through the static folderImage map.
        Intent navigate = new Intent(this.activity, ListActivity_files1.class);
        navigate.putExtra("size", this.count);
        navigate.putExtra("caller", 0);
        this.activity.startActivity(navigate);
    }

    /**
     * Picks the largest unit the size reaches, in steps of 1024. KB and MB values above 100 drop
     * the decimal: 1536 gives 1.5 KB, 157286400 gives 150 MB, 500 gives 500 B. GB always keeps one
     * decimal, and the default locale sets the decimal separator.
     */
    public static String convertStorage(long size) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        if (size >= gb) {
            float f = (float) size / gb;
            return String.format("%.1f GB", f);
        } else if (size >= mb) {
            float f = (float) size / mb;
            String mbFormat;
            if (f > 100.0f) {
                mbFormat = "%.0f MB";
            } else {
                mbFormat = "%.1f MB";
            }
            return String.format(mbFormat, f);
        } else if (size < kb) {
            return String.format("%d B", size);
        } else {
            float f = (float) size / kb;
            String kbFormat;
            if (f > 100.0f) {
                kbFormat = "%.0f KB";
            } else {
                kbFormat = "%.1f KB";
            }
            return String.format(kbFormat, f);
        }
    }
}
