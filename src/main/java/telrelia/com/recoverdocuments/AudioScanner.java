/*
 * Walks the directory trees under the device's external mounts on a background thread, collects
 * document files by extension, then opens a list screen with the number found. onPreExecute shows
 * a progress dialog on the UI thread. doInBackground does a depth-first search with an explicit
 * stack, filling the static folderImage map per directory and the instance's count, total_size and
 * thumbnail_list. onPostExecute dismisses the dialog and starts ListActivity_files1. The static
 * fields outlive a single scan, since nothing in this class clears them.
 */
package telrelia.com.recoverdocuments;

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

public class AudioScanner extends AsyncTask<Void, HashMap<String, ArrayList<String>>, Void> {
    GridView listView;
    private Activity activity;
    private ProgressDialog dialog;
    /**
     * Directory path mapped to the matching files found directly in it; being static, entries from
     * earlier scans stay, and a rescan of the same directory replaces its list through put.
     */
    public static HashMap<String, ArrayList<String>> folderImage = new HashMap<>();
    public static ArrayList<String> folder = new ArrayList<String>();

    public static ArrayList<ArrayList<String>> image_path = new ArrayList<ArrayList<String>>();
    /**
     * Every matching path from this run across all directories, in discovery order until
     * onPostExecute sorts it.
     */
    private ArrayList<String> thumbnail_list = new ArrayList<String>();
    private ArrayList<String> deleted_images = new ArrayList<String>();

    /**
     * Running number of matches and their summed byte length, written on the background thread and
     * read in onProgressUpdate on the UI thread.
     */
    int count = 0;
    long total_size = 0;
    public AudioScanner(Activity activity) {
        this.activity = activity;
        count=0;
    }
    public AudioScanner(Activity activity, GridView listView) {
        this.activity = activity;
        this.listView=listView;
        count=0;
    }
    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before the scan starts; the dialog stays up until onPostExecute
        // dismisses it.
        dialog = new ProgressDialog(activity);
        dialog.setMessage("Scanning  files please wait...");
        dialog.show();
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The stack is seeded with the children of each mount, not the mount itself, so a plain
        // file sitting directly in a mount root is later popped and skipped by the isFile check.
        Stack<String> rootDir = new Stack<String>();
        HashSet<String> extDirs = Utils.getExternalMounts();
        // A null or empty set leaves the stack empty, so the loop below does nothing and
        // onPostExecute still runs with count 0.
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


        // Popping the most recently pushed path makes the walk depth-first, so the last
        // subdirectory listed is explored first; paths whose listFiles gives null or an empty
        // array are passed over.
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
                                // Because && binds tighter than ||, .pdf files count only when the
                                // directory path contains "/." (a hidden segment such as
                                // /sdcard/.cache/sub), while .doc, .xls, .xlsx, .ppt, .docx and
                                // .txt count anywhere; matching is case-sensitive, so REPORT.DOC
                                // is ignored.
                                if((curDir.contains("/.") && file.getAbsolutePath().endsWith(".pdf"))
                                  || file.getAbsolutePath().endsWith(".doc")
                                  || file.getAbsolutePath().endsWith(".xls")
                                  || file.getAbsolutePath().endsWith(".xlsx")
                                  || file.getAbsolutePath().endsWith(".ppt")
                                  || file.getAbsolutePath().endsWith(".docx")
                                  || file.getAbsolutePath().endsWith(".txt"))
                                {
                                    thumbnail_list.add(file.getAbsolutePath());
                                    setImages.add(file.getAbsolutePath());
                                    total_size = total_size + file.length();
                                    AudioScanner.this.count++;
                                    Log.e("size", "" + setImages.size());
                                    Log.e("Restore file", file.getName());
                                }
                            }
                            catch(Throwable t){
                                // Caught per file, so a failure on one file is printed and the
                                // walk continues.
                                t.printStackTrace();
                            }
                        }
                    }
                    // Only directories with at least one match are recorded, and publishProgress
                    // passes the whole shared map rather than just this directory's list.
                    if(setImages.size()>0) {
                        AudioScanner.folderImage.put(curDir, setImages);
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
        // The published map is not read; the running totals are logged instead, e.g. count 3 with
        // total_size 1536 gives "3 file (1.5 KB)".
        if(count!=0) {
            Log.e("detect", (count + " file"+" ("+convertStorage(total_size)+")"));
        }
        else
            Log.e("No files", "found");
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        Log.e("size", "" + thumbnail_list.size());
        // Descending lexicographic order of full path.
        Collections.sort(thumbnail_list,Collections.reverseOrder());
        // Only the count and a fixed caller value of 0 go into the intent; the found paths are
        // held per directory in the static folderImage map.
        Intent it = new Intent(activity, ListActivity_files1.class);
        it.putExtra("size", count);
        it.putExtra("caller", 0);
        activity.startActivity(it);
    }

   /**
    * Formats a byte count in binary units: 1536 gives "1.5 KB", 153600 gives "150 KB" because the
    * decimal is dropped once the value exceeds 100, exactly 102400 gives "100.0 KB", and 512 gives
    * "512 B"; the decimal separator follows the default locale.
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
     * Its onClick body is empty, so a view using it does nothing when tapped.
     */
    class EmptyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

        }
    }
}
