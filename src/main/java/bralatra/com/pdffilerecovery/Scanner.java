/*
 * Scans external storage in the background for image files inside hidden folders, then opens the
 * list screen. doInBackground walks the directories returned by Utils.getExternalMounts
 * depth-first with a stack. Each folder's images go into the static folderImage map keyed by
 * folder path, while their count and total bytes are tallied. Every folder with images triggers a
 * progress update that logs those totals. A progress dialog shown before the scan is dismissed in
 * onPostExecute, which starts ListActivity with the image count as the "size" extra.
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

public class Scanner extends AsyncTask<Void, HashMap<String, ArrayList<String>>, Void> {

    private Activity activity;
    GridView listView;
    private ProgressDialog dialog;
    /**
     * Static, so results are shared with other classes and kept across scans; it is not cleared
     * before a scan, and a rescanned folder's entry is replaced by put.
     */
    public static HashMap<String, ArrayList<String>> folderImage = new HashMap<>();
    public static ArrayList<String> folder = new ArrayList<String>();
    public static ArrayList<ArrayList<String>> image_path = new ArrayList<ArrayList<String>>();
    private ArrayList<String> thumbnail_list = new ArrayList<>();
    private ArrayList<String> deleted_images = new ArrayList<>();

    /**
     * count is reset in both constructors; total_size starts at 0 with each new instance.
     */
    int count = 0;
    long total_size = 0;

    public Scanner(Activity atv) {
        activity = atv;
        count = 0;

    }
    public Scanner(Activity atv, GridView listView) {
        activity = atv;
        this.listView = listView;
        count = 0;

    }

    @Override
    protected void onPreExecute() {

        dialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_DARK);
        dialog.setMessage("Processing images");
        dialog.show();
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Stack<String> stack = new Stack<String>();
        HashSet<String> storageDir = Utils.getExternalMounts();
        // Only the direct children of each mount root are pushed; a plain file among them is
        // popped later and skipped, because only directories get listed.
        if (storageDir != null && storageDir.size() > 0) {
            Iterator<String> iterator = storageDir.iterator();
            while (iterator.hasNext()) {
                File currPath = new File(iterator.next());
                File[] f1 = currPath.listFiles();
                if (f1 != null && f1.length >= 1) {
                    for (File f : f1) {
                        stack.push(f.getAbsolutePath());
                    }
                }
            }

        }

        // Depth-first walk; image files inside hidden ("/.") paths are collected per folder
        while (!stack.isEmpty()) {

            String currentPath = stack.pop();
            File file = new File(currentPath);

            if (!file.isFile()) {
                File[] f2 = file.listFiles();


                if (f2 != null && f2.length >= 1) {
                    ArrayList<String> files = new ArrayList<>();
                    for (File f : f2) {

                        if (f.isDirectory()) {
                            stack.push(f.getAbsolutePath());
                        } else {

                            // The hidden test looks at the whole folder path, so images in any
                            // folder below a dot-folder also match, such as
                            // "/storage/emulated/0/.thumbs/sub".
                            if (currentPath.contains("/.")) {
                                if (Utils.isImageFile(f)) {
                                    Log.e("currentpath", currentPath + "");
                                    Log.e("currentpath2", f.getAbsolutePath() + "");

                                    thumbnail_list.add(f.getAbsolutePath());
                                    files.add(f.getAbsolutePath());
                                    total_size = total_size + f.length();
                                    count++;
                                    Log.e("size", "" + files.size());

                                }
                            }
                        }

                    }
                    // Only folders holding at least one matching image enter the map; each one
                    // triggers publishProgress with the whole map.
                    if (files.size() > 0) {
                        folderImage.put(currentPath, files);
                        publishProgress(folderImage);
                    }

                }
            }
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(HashMap<String, ArrayList<String>>... values) {
        super.onProgressUpdate(values);


        // Reads the running count and total_size rather than the published map; both are also
        // written by the background thread.
        if (count != 0) {
            Log.e("detect", count + " Picture (" + convertStorage(total_size) + ")");
        } else {
            Log.e("no image ", "found");
        }


    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        Log.e("size", "" + thumbnail_list.size());
        // Sorts the collected paths in descending string order.
        Collections.sort(thumbnail_list, Collections.<String>reverseOrder());

        Intent i = new Intent(activity, ListActivity.class);
        i.putExtra("size",count);
        activity.startActivity(i);


    }

    /**
     * Formats a byte count with 1024-based units: 1536 bytes gives 1.5 KB, and 157286400 bytes is
     * 150 MB, which exceeds 100 and so prints "150 MB" with no decimal. GB values keep one
     * decimal, and under 1024 the raw count is printed in B.
     */
    public static String convertStorage(long size) {
        long kb = 1024;
        long mb = (kb * 1024);
        long gb = (mb * 1024);
        if (size >= gb) {
            return String.format("%.1f GB", (float) size / gb);
        } else if (size >= mb) {
            float f = (float) size / mb;
            return String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
        } else if (size >= kb) {
            float f = (float) size / kb;
            return String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
        } else
            return String.format("%d B", size);
    }


    class UnusedClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        }
    }

}
