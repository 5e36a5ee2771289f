/*
 * Searches the directory trees under the external mounts on a background thread for .vcf files
 * inside hidden directories, then opens ListActivity with the number found. onPreExecute shows a
 * dark progress dialog. doInBackground walks depth-first with an explicit stack, recording each
 * matching directory in the static folderImage map and updating count, total_size and
 * thumbnail_list. onPostExecute dismisses the dialog and launches the next screen. The static
 * fields belong to this class alone and persist between runs, as nothing here clears them.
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

public class ContactList extends AsyncTask<Void, HashMap<String, ArrayList<String>>, Void> {
    GridView listView;
    private Activity activity;
    private ProgressDialog dialog;

    private ArrayList<String> thumbnail_list = new ArrayList<String>();
    private ArrayList<String> deleted_images = new ArrayList<String>();


    /**
     * Field initializers run before any constructor body, so count is already 0 here even though
     * it is declared below.
     */
    public ContactList(Activity activity) {
        this.activity = activity;
        count=0;
    }
    int count = 0;
    long total_size = 0;
    public ContactList(Activity activity, GridView listView) {
        this.activity = activity;
        this.listView=listView;
        count=0;
    }
    /**
     * Maps each directory path to the .vcf files found directly in it; static and shared across
     * instances, so a later scan adds to or overwrites entries rather than starting empty.
     */
    public static HashMap<String, ArrayList<String>> folderImage = new HashMap<>();
    public static ArrayList<String> folder = new ArrayList<String>();

    public static ArrayList<ArrayList<String>> image_path = new ArrayList<ArrayList<String>>();


    @Override
    protected void onPreExecute() {
        // The dark Holo theme is used, and the dialog stays up for the whole scan until
        // onPostExecute dismisses it.
        dialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_DARK);
        dialog.setMessage("Processing Please Wait..");
        dialog.show();
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        Stack<String> rootDir = new Stack<String>();

        // Children of each mount seed the stack; a null or empty mount set means no walk and a
        // finish with count 0, and files directly in a mount root are popped later but skipped by
        // the isFile check.
        HashSet<String> extDirs = Utils.getExternalMounts();
        if(extDirs!=null && extDirs.size()>0)
            for (String s : extDirs) {
                File root = new File(s);
                File[] filesAndDirs = root.listFiles();

                if (filesAndDirs != null && filesAndDirs.length >= 1) {
                    for (File file : filesAndDirs) {
                        rootDir.push(file.getAbsolutePath());
                    }
                }
            }

        // Depth-first walk; directories for which listFiles gives null or an empty array are
        // passed over.
        while (!rootDir.isEmpty()) {
            String curDir = rootDir.pop();
            File curFile = new File(curDir);
            if (!curFile.isFile()) {
                File[] filesAndDirs = curFile.listFiles();
                if (filesAndDirs != null && filesAndDirs.length >= 1) {
                    ArrayList<String> setImages = new ArrayList<>();
                    for (File file : filesAndDirs) {
                        if (file.isDirectory()) {
                            rootDir.push(file.getAbsolutePath());
                        } else {
                            try {
                                // Both conditions must hold: the directory path must contain "/."
                                // somewhere, e.g. /storage/x/.backup/old, and the name must end in
                                // lowercase .vcf.
                                if(curDir.contains("/.") && file.getAbsolutePath().endsWith(".vcf"))
                                {
                                    thumbnail_list.add(file.getAbsolutePath());
                                    setImages.add(file.getAbsolutePath());
                                    total_size = total_size + file.length();
                                    ContactList.this.count++;
                                    Log.e("size", "" + setImages.size());
                                    Log.e("Restore Audio", file.getName());
                                }
                            }
                            catch(Throwable t){
                                // Per-file catch keeps one failing file from aborting the walk.
                                t.printStackTrace();
                            }
                        }
                    }
                    // Directories without a match are not stored, and each progress call publishes
                    // the entire shared map.
                    if(setImages.size()>0) {
                        ContactList.folderImage.put(curDir, setImages);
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
        // Logs the running totals rather than the published map, e.g. 2 files of 2048 bytes in all
        // give "2 Audio (2.0 KB)".
        if(count!=0) {
            Log.e("detect", (count + " Audio"+" ("+convertStorage(total_size)+")"));
        }
        else
            Log.e("No Audio", "found");
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        Log.e("size", "" + thumbnail_list.size());
        // Descending order by full path string.
        Collections.sort(thumbnail_list,Collections.reverseOrder());
        // Only the count and caller 0 travel in the intent; the found paths stay in the static
        // folderImage map.
        Intent it = new Intent(activity, ListActivity.class);
        it.putExtra("size", count);
        it.putExtra("caller", 0);
        activity.startActivity(it);
    }

   /**
    * Same binary-unit formatting: 1048576 gives "1.0 MB", 250 MB drops the decimal to "250 MB",
    * and anything below 1024 prints plain bytes such as "700 B".
    */
   public static String convertStorage(long size) {
        final long K = 1024;
        final long M = K * K;
        final long G = M * K;
        if (size >= G)
            return String.format("%.1f GB", (float) size / G);
        if (size >= M) {
            float f = (float) size / M;
            return String.format((f > 100) ? "%.0f MB" : "%.1f MB", f);
        }
        if (size >= K) {
            float f = (float) size / K;
            return String.format((f > 100) ? "%.0f KB" : "%.1f KB", f);
        }
        return String.format("%d B", size);
    }


    /**
     * Empty onClick, so any view given this listener does nothing on a tap.
     */
    class EmptyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

        }
    }
}
