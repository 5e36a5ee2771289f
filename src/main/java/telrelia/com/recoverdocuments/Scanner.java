/*
 * Scans storage in the background for image files under hidden directories, groups their paths by
 * directory in the static folderImage map, then opens ListActivity with the number found.
 * doInBackground walks each mount from Utils.getExternalMounts depth first, using an explicit
 * stack. A progress dialog shown in onPreExecute stays up until onPostExecute. folderImage is not
 * cleared in this class, so entries from earlier scans remain, and put replaces the entry for a
 * directory that is scanned again.
 */
package telrelia.com.recoverdocuments;

import bralatra.com.pdffilerecovery.ListActivity;
import bralatra.com.pdffilerecovery.Utils;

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
import java.util.Stack;

public class Scanner extends AsyncTask<Void, HashMap<String, ArrayList<String>>, Void> {

    /**
     * Keyed by directory path, each value holding that directory's image paths; being static, it
     * is shared across scans and instances.
     */
    public static HashMap<String, ArrayList<String>> folderImage = new HashMap<>();

    public static ArrayList<String> folder = new ArrayList<String>();

    public static ArrayList<ArrayList<String>> image_path = new ArrayList<ArrayList<String>>();


    GridView listView;

    private ProgressDialog dialog;
    private ArrayList<String> thumbnail_list = new ArrayList<String>();
    private ArrayList<String> deleted_images = new ArrayList<String>();

    /**
     * Running totals for this scan: the number of images and their summed byte length.
     */
    int count = 0;
    long total_size = 0;
    /**
     * Used for the progress dialog and to start the next activity, so it must be a live Activity
     * when execute is called.
     */
    private Activity activity;

    public Scanner(Activity activity) {
        this.activity = activity;
        count = 0;
    }
    public Scanner(Activity activity,GridView listView) {
        this.activity = activity;
        this.listView = listView;
        count = 0;
    }

    @Override
    protected void onPreExecute() {
        // Shown on the main thread before doInBackground starts.
        dialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_DARK);
        dialog.setMessage("Processing images");
        dialog.show();
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {

        Stack<String> stack = new Stack<>();

        // Only each mount's top-level entries seed the stack; null or empty listings are skipped.
        HashSet<String> extStore = Utils.getExternalMounts();
        if (extStore != null && extStore.size() > 0) {
            for (String mounts : extStore) {
                File mountFile = new File(mounts);
                File[] mounted_files = mountFile.listFiles();
                if (mounted_files != null && mounted_files.length >= 1) {
                    for (File file : mounted_files) {
                        stack.push(file.getAbsolutePath());
                    }
                }
            }
        }

        while (!stack.isEmpty()) {

            // Last-in-first-out pops make the walk depth first, with one directory listed per pop.
            String currentPath = stack.pop();
            File parentFile = new File(currentPath);
            // Seeded entries can be plain files, and they are skipped here.
            if (parentFile.isFile()) {
                continue;
            }
            // listFiles returns null for an unreadable directory, which the check below skips.
            File[] fileArray = parentFile.listFiles();

            if (fileArray != null && fileArray.length >= 1) {
                ArrayList<String> files = new ArrayList<String>();

                for (File file : fileArray) {
                    if (file.isDirectory()) {
                        stack.push(file.getAbsolutePath());
                    } else {
                        // only images inside hidden folders are collected
                        if (currentPath.contains("/.")) {
                            // Any path containing "/." qualifies, so subfolders of a hidden folder
                            // count too: "/sd/.cache/sub" matches as well as "/sd/.cache".
                            if (Utils.isImageFile(file)) {

                                Log.e("currentpath", currentPath + "");
                                Log.e("currentpath2", file.getAbsolutePath() + "");
                                thumbnail_list.add(file.getAbsolutePath());
                                files.add(file.getAbsolutePath());
                                // Byte sizes add up for the progress log.
                                total_size = total_size + file.length();
                                count++;
                                Log.e("size", files.size() + "");

                            }
                        }

                    }

                }
                if (files.size() > 0) {
                    // Only directories with at least one match get an entry. publishProgress hands
                    // the map to onProgressUpdate on the main thread.
                    folderImage.put(currentPath, files);
                    publishProgress(folderImage);

                }

            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(HashMap<String, ArrayList<String>>... values) {
        super.onProgressUpdate(values);
        if (count != 0) {
            // Logs the running count and total size as formatted by convertStorage.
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
        Log.e("size", thumbnail_list.size() + "");
        Collections.sort(thumbnail_list, Collections.reverseOrder());
        Intent intent = new Intent(activity, ListActivity.class);
        // The image count goes to ListActivity as the "size" extra.
        intent.putExtra("size", count);
        activity.startActivity(intent);
    }

    class EmptyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

        }
    }

    // method to convert long size to readable form
    public static String convertStorage(long size) {
        // Units step by 1024. 1536 bytes falls in the KB branch as 1.5, giving "1.5 KB". Values
        // above 100 drop the decimal, so 157286400 bytes gives 150 and prints "150 MB". Anything
        // below 1024 prints whole bytes.
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;

        if (size >= gb) {
            // String.format uses the default locale, so the decimal mark may be a comma.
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
}
