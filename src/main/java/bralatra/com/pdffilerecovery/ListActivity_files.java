/*
 * Copies scanned files into Scanner.RESTORE_DIRFiles when the restore button is tapped, after a
 * toast built from the count in the launching intent. onCreate takes the group lists from
 * AudioScanner.folderImage into the static image_path, and RestoreBackground walks them on a
 * worker thread through copy, which recurses into directories and streams files in 1024-byte
 * chunks. Unlike ListActivity, it keeps no counts, shows no result and keeps empty groups.
 */
package bralatra.com.pdffilerecovery;

import telrelia.com.recoverdocuments.Activitics.Scanner;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows a found-count toast and offers a button that copies every file in this class's own
 * image_path into Scanner.RESTORE_DIRFiles.
 */
public class ListActivity_files extends AppCompatActivity {
    public static ArrayList<ArrayList<String>> image_path = new ArrayList<>();

    private HashMap<String, ArrayList<String>> list = new HashMap<>();
    private int size = 0;
    Button Restorefiles;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layouttst);

        size = getIntent().getIntExtra("size", 0);
        if (this.size == 0) {
            Toast.makeText(ListActivity_files.this, "No file Found", Toast.LENGTH_SHORT).show();
        }
        if (this.size > 0) {
            Toast.makeText(ListActivity_files.this, size + " files Found", Toast.LENGTH_SHORT).show();
        }
        list = AudioScanner.folderImage;
        // Assigned anew on every onCreate; the new outer list holds the map's own value lists, in
        // the map's iteration order, empty ones included.
        image_path = new ArrayList<>(list.values());
        Restorefiles = findViewById(R.id.btn_resfile);
        Restorefiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new RestoreBackground().execute();
            }
        });

    }

    /**
     * Directories recurse through copyDirectory; everything else is streamed by copyFile.
     */
    public void copy(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            copyDirectory(src, dst);
        } else {
            copyFile(src, dst);
        }
    }

    private void copyDirectory(File src, File dst) throws IOException {
        if (!dst.exists()) {
            // mkdir creates only the last level, so dst's parent must already exist.
            dst.mkdir();
        }
        for (String file : src.list()) {
            copy(new File(src, file), new File(dst, file));
        }
    }

    /**
     * Same copy loop as in ListActivity: errors are printed and passed on, and a scan broadcast
     * follows only a finished copy.
     */
    private void copyFile(File src, File dst) throws IOException {
        try (FileInputStream is = new FileInputStream(src);
             FileOutputStream os = new FileOutputStream(dst)) {
            byte[] buffer = new byte[1024];
            while (true) {
                int n = is.read(buffer);
                if (n > 0) {
                    os.write(buffer, 0, n);
                } else {
                    is.close();
                    os.close();
                    // The broadcast follows the closes, so the scanner sees the finished file.
                    this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(dst)));
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
    private class RestoreBackground extends AsyncTask<Void, Void, Void> {
        private RestoreBackground() {
        }

        protected Void doInBackground(Void... params) {
            // Reads the static image_path from the worker thread, looking it up again on each
            // outer step.
            for (int i = 0; i < ListActivity_files.image_path.size(); i++) {
                ArrayList<String> list = ListActivity_files.image_path.get(i);
                for (int j = 0; j < list.size(); j++) {
                    File restored_file = new File(list.get(j));
                    File destDir = new File(Scanner.RESTORE_DIRFiles);
                    if (!destDir.exists()) {
                        destDir.mkdirs();
                    }
                    File destFile = destDir;
                    // Only .txt and .log sources get a new timestamped file name, told apart by its
                    // group and place. Any other source leaves destFile as the directory itself.
                    if (restored_file.getAbsolutePath().endsWith(".txt")) {
                        destFile = new File(Scanner.RESTORE_DIRFiles + System.currentTimeMillis() + "_" + i + "_" + j + ".txt");
                    }
                    else if (restored_file.getAbsolutePath().endsWith(".log")) {
                        destFile = new File(Scanner.RESTORE_DIRFiles + System.currentTimeMillis() + "_" + i + "_" + j + ".log");
                    }
                    // Failures are swallowed: nothing is counted, logged here or shown, and the
                    // loop moves on to the next file.
                    try {
                        ListActivity_files.this.copy(restored_file, destFile);
                    } catch (Exception e) {
                    }
                }
            }
            return null;
        }

        /**
         * Shows nothing, so the user gets no sign that the copy has finished.
         */
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }



}
