/*
 * Scans the external storage mounts in the background for .vcf files below dot-folders.
 * onPreExecute shows a dark-themed progress dialog, and doInBackground walks the directories
 * depth-first with a stack. After each folder with matches, doInBackground publishes a static
 * folder-to-files map. onProgressUpdate logs the running totals, then onPostExecute dismisses the
 * dialog and starts ListActivity with the match count. The map belongs to this class, is never
 * cleared here, and so builds up across repeated scans.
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

public class ContactList extends AsyncTask<Void, HashMap<String, ArrayList<String>>, Void> {
    /**
     * Static map from folder path to the absolute paths of the matched .vcf files in it;
     * ListActivity gets the results from here, not from the intent.
     */
    public static HashMap<String, ArrayList<String>> folderImage = new HashMap<>();
    public static ArrayList<String> folder = new ArrayList<>();
    public static ArrayList<ArrayList<String>> image_path = new ArrayList<>();
    private Activity activity;
    GridView listView;
    /**
     * Set in onPreExecute before the background work starts; onPostExecute assumes it is non-null.
     */
    private ProgressDialog dialog;
    private ArrayList<String> thumbnail_list = new ArrayList<>();
    private ArrayList<String> deleted_images = new ArrayList<>();
    /**
     * Match count and summed byte size, updated during the walk.
     */
    int count = 0;
    long total_size = 0;

    public ContactList(Activity activity) {
        this.activity = activity;
        count = 0;
    }

    public ContactList(Activity activity, GridView listView) {
        this.activity = activity;
        this.listView = listView;
        count = 0;
    }

    protected void onPreExecute() {
        this.dialog = new ProgressDialog(this.activity, ProgressDialog.THEME_HOLO_DARK);
        dialog.setMessage("Processing Please Wait..");
        dialog.show();

        super.onPreExecute();
    }

    class EmptyClickListener implements View.OnClickListener {
        EmptyClickListener() {
        }

        public void onClick(View arg0) {
        }
    }

    protected Void doInBackground(Void... arg0) {
        Stack<String> dirs = new Stack<>();

        HashSet<String> path_file_list;
        // With no mounts, the loop below never runs, and the next screen opens with a count of 0.
        path_file_list = Utils.getExternalMounts();

        if (path_file_list != null && path_file_list.size() > 0) {
            String sdcard;
            Iterator<String> it = path_file_list.iterator();
            while (it.hasNext()) {
                sdcard = it.next();
                File dir = new File(sdcard);
                File[] listfiles = dir.listFiles();
                // Seeds the stack with each root's children, so .vcf files lying directly in a
                // root are never matched.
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
            // Non-files are listed as directories; unreadable ones yield null and are skipped.
            if (!file1.isFile()) {

                File[] listfiles = file1.listFiles();
                if (listfiles != null && listfiles.length >= 1) {
                    // Per-directory matches; subdirectories are pushed and get their own list
                    // later.
                    ArrayList<String> f = new ArrayList<>();
                    for (File file : listfiles) {
                        if (file.isDirectory()) {
                            dirs.push(file.getAbsolutePath());


                        } else {
                            // "/." matches any dot-named component above the file, so
                            // /storage/x/.backup/sub/a.vcf also counts; endsWith is
                            // case-sensitive, so A.VCF does not.
                            try {

                                // only .vcf files inside hidden folders
                                if (dir.contains("/.") && file.getAbsolutePath().endsWith(".vcf")) {

                                    this.thumbnail_list.add(file.getAbsolutePath());
                                    f.add(file.getAbsolutePath());
                                    this.total_size += file.length();
                                    this.count += 1;
                                    Log.e("size", f.size() + "");
                                    Log.e("Restore Audio", file.getName());
                                }
                            } catch (Throwable e) {
                                // An error on one entry is printed and the scan goes on.
                                e.printStackTrace();
                            }
                        }
                    }
                    // Only folders with matches are stored, and a repeated path replaces the
                    // earlier list.
                    if (f.size() > 0) {
                        folderImage.put(dir, f);
                        // Publishes the whole map; onProgressUpdate runs on the UI thread.
                        publishProgress(folderImage);
                    }
                }

            }
        }
        return null;
    }

    /**
     * Only logs the totals and does not read the published values.
     */
    protected void onProgressUpdate(HashMap<String, ArrayList<String>>... values) {
        super.onProgressUpdate(values);
        if (this.count != 0) {
            Log.e("detect", this.count + " Audio (" + convertStorage(this.total_size) + ")");

        } else {
            Log.e("No Audio", "found");
        }
    }

    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        Log.e("size", this.thumbnail_list.size() + "");
        Collections.sort(this.thumbnail_list, Collections.reverseOrder());
        // Passes the count and caller 0; the file paths stay in the static map.
        Intent navigate = new Intent(this.activity, ListActivity.class);
        navigate.putExtra("size", this.count);
        navigate.putExtra("caller", 0);
        this.activity.startActivity(navigate);
    }

    /**
     * Picks a unit by 1024-byte thresholds: 2621440 bytes gives 2.5 MB, 1073741824 gives 1.0 GB,
     * and 204800 gives 200 KB because values above 100 lose the decimal.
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
