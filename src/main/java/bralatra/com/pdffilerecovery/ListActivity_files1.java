/*
 * Shows recovered files grouped by folder in a two-column grid and lets the user delete or restore
 * every listed file. onCreate loads a banner ad and reports the file count passed in the launching
 * intent's "size" extra. onResume rebuilds the static image_path groups and thumbnail_list from
 * AudioScanner.folderImage, drops paths already deleted, and wires the select, deselect, delete
 * and restore buttons. Deleting runs on the UI thread, while restoring copies every file to
 * Scanner.RESTORE_DIRFiles in a RestoreBackground task. When isAdLoaded is set, the delete and
 * restore buttons call displayInterstitial rather than acting directly.
 */
package bralatra.com.pdffilerecovery;

import telrelia.com.recoverdocuments.Activitics.Scanner;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ListActivity_files1 extends AppCompatActivity {
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    private int progress = 0;
    /**
     * Drives the check mark and tint in onBindViewHolder; onResume sets it true so every folder
     * starts out selected, and the select and deselect buttons toggle it.
     */
    private boolean selected = false;
    /**
     * File count from the launching intent, 0 when the extra is absent.
     */
    private int size = 0;

    private RecyclerView recyclerView;
    private LinearLayout back_btn;
    private LinearLayout btn_layout;
    private LinearLayout select_all_btn;
    private LinearLayout deselect_all_btn;
    private LinearLayout delete_btn;
    private LinearLayout restore_btn;
    private LinearLayout loading_layout;
    private RelativeLayout layout_ads_main_screen;
    /**
     * Reset to 0 in onResume; onBindViewHolder applies the selection styling only while it is 0.
     */
    private int position_a = 0;
    private String selected_folder;
    private Toolbar toolbar;


    /**
     * Registered in onResume for the "Deleted Paths" action and unregistered in onDestroy; its
     * onReceive ignores every broadcast.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
    private SimpleStringRecyclerViewAdapter rec_adapter;
    /**
     * Maps a folder path to its image paths; onResume points it at AudioScanner.folderImage
     * itself, so it refers to that map rather than a copy.
     */
    private HashMap<String, ArrayList<String>> list = new HashMap<String, ArrayList<String>>();
    private ArrayList<String> thumbnail_list = new ArrayList<>();
    /**
     * folder and image_path are static and rebuilt on each onResume; image_path holds one list per
     * non-empty folder, largest first.
     */
    public static ArrayList<String> folder = new ArrayList<String>();
    public static ArrayList<ArrayList<String>> image_path = new ArrayList<ArrayList<String>>();
    /**
     * Paths removed by deleteAll; onResume strips them from each group before choosing thumbnails.
     */
    private ArrayList<String> deleted_images = new ArrayList<>();
    private ArrayList<String> image_full_list = new ArrayList<>();
    /**
     * count_copied is reset and incremented by RestoreBackground and read by its onPostExecute.
     */
    private int count_copied = 0;
    private int count_error = 0;
    AdView adView;

    Dialog dialog;

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_activity);
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        select_all_btn = findViewById(R.id.select_all_btn);
        deselect_all_btn = findViewById(R.id.deselect_all_btn);

        btn_layout = findViewById(R.id.btn_layout);


        delete_btn = findViewById(R.id.delete_btn);
        restore_btn = findViewById(R.id.restore_btn);
        // A missing "size" extra reads as 0, which hides the button bar; a negative value matches
        // neither branch and leaves the bar as the layout sets it.
        size = getIntent().getIntExtra("size", 0);
        if (size == 0) {
            Toast.makeText(this, "No file Found", Toast.LENGTH_LONG).show();
            btn_layout.setVisibility(View.GONE);
        }
        if (size > 0) {
            Toast.makeText(this, size + " files Found", Toast.LENGTH_LONG).show();
            btn_layout.setVisibility(View.VISIBLE);
        }

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPreferences.edit();


    }

    /**
     * isAdLoaded becomes true on the first successful interstitial load and is not set back to
     * false in this class; loadScreen records which button was pressed, 1 for delete and 2 for
     * restore.
     */
    private boolean isAdLoaded = false;
    int loadScreen = 0;

    /**
     * Requests an interstitial with the ID from resources; on success it stores the ad, raises
     * isAdLoaded and attaches the full-screen callback, and on failure clears mInterstitialAd.
     */
    public void loadInterstitialAd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getResources().getString(R.string.admob_ad_interstitial_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        isAdLoaded = true;
                        // Must run after mInterstitialAd is assigned, since
                        // setFullScreenAdCallback dereferences it.
                        setFullScreenAdCallback();
                        Log.i("TAG", "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Log.i("TAG", loadAdError.getMessage());
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Once the ad is shown the reference is dropped so it cannot be shown twice; when it is
     * dismissed a new ad is requested, so another can be ready for the next button press.
     */
    private void setFullScreenAdCallback() {

        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                Log.d("TAG", "The ad was dismissed.");
                loadInterstitialAd();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                // Make sure to set your reference to null so you don't
                // show it a second time.
                mInterstitialAd = null;
                Log.d("TAG", "The ad was shown.");
            }
        });
    }

    public void displayInterstitial() {
        // If Ads are loaded, show Interstitial else show nothing.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
        }
    }


    private void initAd() {

        loadInterstitialAd();

    }


    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {

            position_a = 0;
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                    new IntentFilter("Deleted Paths"));

            // list now refers to the scanner's map itself; the three lists below are cleared so
            // each resume rebuilds them instead of appending duplicates.
            list = AudioScanner.folderImage;
            folder.clear();
            image_path.clear();
            thumbnail_list.clear();

            // Only folders with at least one path become groups, so image_path holds no empty list
            // at this point.
            for (String key : list.keySet()) {

                if (list.get(key).size() > 0) {
                    image_path.add(list.get(key));
                }
            }

            // Sorts groups by size, largest first: for sizes 3 and 5, compare returns 5 - 3 = 2,
            // which puts the group of 5 ahead.
            Collections.sort(image_path, new Comparator<ArrayList<String>>() {
                @Override
                public int compare(ArrayList<String> o1, ArrayList<String> o2) {

                    return o2.size() - o1.size();
                }
            });
            for (ArrayList<String> list_images : image_path) {

                ArrayList<String> list = new ArrayList<>();
                // When the group has elements, list aliases it instead of the empty placeholder,
                // so the removals below shrink the group inside image_path and the scanner's map
                // in place.
                if (list_images.iterator().hasNext()) {
                    list = list_images;
                }
                try {
                    for (String deleted_paths : deleted_images) {
                        list.remove(deleted_paths);

                    }
                    // Only groups still non-empty add a thumbnail, so thumbnail_list and
                    // image_path stay index-aligned only while no group is emptied by the
                    // removals.
                    if (list.size() > 0) {
                        // The first remaining path in each group serves as its thumbnail.
                        String file_path = list.get(0);
                        thumbnail_list.add(file_path); // set thumbnail list
                        String[] split = file_path.split("/");
                        // The substring keeps just the last path segment: for
                        // "/sdcard/.cache/a.jpg" the split ends in "a.jpg", length 5, so the
                        // substring starts 5 characters before the end and yields "a.jpg".
                        folder.add(file_path.substring(file_path.length() - split[split.length - 1].length()));
                    }
                } catch (Exception e) {

                }

            }


            // The adapter is recreated on each resume around the rebuilt thumbnail_list; selected
            // is set true before notifying so every item binds as checked.
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            rec_adapter = new SimpleStringRecyclerViewAdapter(this, thumbnail_list);
            recyclerView.setAdapter(rec_adapter);
            selected = true;
            rec_adapter.notifyDataSetChanged();

            // Selecting shows the button bar, deselecting hides it, and both rebind all items so
            // the check marks and tint follow selected.
            select_all_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected = true;
                    rec_adapter.notifyDataSetChanged();
                    btn_layout.setVisibility(View.VISIBLE);
                }
            });
            deselect_all_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected = false;
                    rec_adapter.notifyDataSetChanged();
                    btn_layout.setVisibility(View.GONE);
                }
            });

            // Without a loaded ad, delete runs deleteAll directly and restore starts a new
            // RestoreBackground task; with one, both only call displayInterstitial.
            delete_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadScreen = 1;
                    if (isAdLoaded)
                        displayInterstitial();
                    else
                        deleteAll();

                }
            });

            restore_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadScreen = 2;
                    if (isAdLoaded)
                        displayInterstitial();
                    else
                        new RestoreBackground().execute();

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Deletes every path in every group, records each in deleted_images so later resumes leave it
     * out, and sends a media scanner broadcast for each path so the media index can catch up with
     * the removal.
     */
    private void deleteAll() {
        int delete_count = 0;
        for (ArrayList<String> group : image_path) {
            for (String path : group) {
                new File(path).delete();
                deleted_images.add(path);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
                delete_count++;
            }
        }
        // Clearing the lists empties thumbnail_list, which the adapter holds, so
        // notifyDataSetChanged shows an empty grid.
        folder.clear();
        image_path.clear();
        thumbnail_list.clear();
        Toast.makeText(this, delete_count + " file(s) deleted", Toast.LENGTH_SHORT).show();

        rec_adapter.notifyDataSetChanged();

    }


    /**
     * Copies every file of every group on a background thread, then reports the result on the UI
     * thread.
     */
    private class RestoreBackground extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            count_copied = 0;
            for (int i = 0; i < image_path.size(); i++) {
                ArrayList<String> list = image_path.get(i);
                for (int j = 0; j < list.size(); j++) {
                    File path = new File(list.get(j));

                    // The restore directory is created if missing, checked again for each file.
                    File myDir = new File(Scanner.RESTORE_DIRFiles);
                    if (!myDir.exists()) {
                        myDir.mkdirs();
                    }
                    String s = path.getName();
                    // The destination is RESTORE_DIRFiles plus the file name, so two sources with
                    // the same name write to the same destination and the later copy overwrites
                    // the earlier one.
                    File destFile = new File(Scanner.RESTORE_DIRFiles + s);

                    try {
                        copy(path, destFile);
                        // A failed copy throws past this line, so only copied files are counted.
                        count_copied++;
                    } catch (Exception e) {
                    }

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // count_copied starts again from 0 on every run, so the toast shows this run's total.
            Toast.makeText(ListActivity_files1.this, count_copied + " Files Restored to " + Scanner.RESTORE_DIRFiles,
                    Toast.LENGTH_SHORT).show();


            // The button bar is hidden after any restore, even when nothing was copied.
            btn_layout.setVisibility(View.GONE);
            rec_adapter.notifyDataSetChanged();
            // The dialog is only built when at least one file was copied; it appears 3000 ms later
            // through a Handler on the UI thread, and its buttons are wired now, before it shows.
            if (count_copied > 0) {

                dialog = new Dialog(ListActivity_files1.this);
                dialog.setTitle("Show Restored Documents");
                dialog.setContentView(R.layout.view_alert);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                }, 3000);
                Button open_vid = dialog.findViewById(R.id.show_vid);
                Button cancl_vid = dialog.findViewById(R.id.cancl_video);
                TextView path_sh = dialog.findViewById(R.id.textViewpath);
                path_sh.setText(Scanner.RESTORE_DIRFiles);


                open_vid.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // opendoc starts the chooser before the dialog is dismissed.
                        opendoc();
                        dialog.dismiss();

                    }
                });

                cancl_vid.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Dispatches on the source type: directories are copied recursively through copyDirectory,
     * anything else byte by byte through copyFile.
     */
    public void copy(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            copyDirectory(src, dst);
        } else {
            copyFile(src, dst);
        }
    }

    /**
     * Creates dst with mkdir, which needs its parent to exist, then copies each child entry of src
     * into it through copy, recursing into subdirectories.
     */
    private void copyDirectory(File src, File dst) throws IOException {
        if (!dst.exists()) {
            dst.mkdir();
        }
        for (String file : src.list()) {
            File srcFile = new File(src, file);
            File dstFile = new File(dst, file);
            copy(srcFile, dstFile);
        }
    }

    /**
     * Streams src into dst through a 1024-byte buffer, and try-with-resources closes both streams.
     * read returns -1 at end of file, which ends the loop, and the media scanner is told about dst
     * only after the whole copy. Errors are printed and rethrown so RestoreBackground does not
     * count the file.
     */
    private void copyFile(File src, File dst) throws IOException {
        try (FileInputStream fromFileStream = new FileInputStream(src);
             FileOutputStream toFileStream = new FileOutputStream(dst)) {
            byte[] buf = new byte[1024];
            int n;
            while ((n = fromFileStream.read(buf)) > 0) {
                toFileStream.write(buf, 0, n);
            }
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dst)));
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 7 with RESULT_OK shows the path of the returned tree URI; data must be
        // non-null in that case.
        if (requestCode == 7 && resultCode == RESULT_OK) {
            Uri treeUri = data.getData();
            Toast.makeText(this, treeUri.getPath(), Toast.LENGTH_LONG).show();
        }
    }

    public void openFolder(String path) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setDataAndType(Uri.parse("file://" + path), "*/*");
        startActivity(intent);

    }

    /**
     * Launches a chooser for ACTION_GET_CONTENT aimed at the Restored Documents folder under
     * external storage, accepting any MIME type.
     */
    public void opendoc() {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // This folder path is fixed here and is built independently of
        // Scanner.RESTORE_DIRFiles.
        String path = Environment.getExternalStorageDirectory().getPath() + "/Restored Documents/";
        intent.setDataAndType(
                Uri.parse(path), "*/*");
        startActivity(Intent.createChooser(intent, "Open folder"));
    }

    private void showGBannerAds(ViewGroup viewGroup) {
    }


    /**
     * Binds one folder per position: the thumbnail comes from mValues, while the file count and
     * selection state come from image_path at the same position.
     */
    public class SimpleStringRecyclerViewAdapter
            extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final TypedValue mTypedValue = new TypedValue();
        private int mBackground;
        private List<String> mValues;
        private final Context mContext;

        public SimpleStringRecyclerViewAdapter(Context context, List<String> items) {
            mValues = items;
            mContext = context;
        }

        /**
         * A null item list counts as empty rather than throwing out of the RecyclerView.
         */
        @Override
        public int getItemCount() {
            try {
                return mValues.size();
            } catch (NullPointerException e) {
                return 0;
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int position) {
            final ViewHolder holder = (ViewHolder) holder1;
            // Styling applies only to non-empty groups while position_a is 0: a selected item
            // shows the check image with a translucent tint (alpha 65 of 255), and an unselected
            // one hides the check and clears the filter with a fully transparent color.
            if (image_path.get(position).size() != 0 && position_a == 0) {

                holder.countTextView.setText(image_path.get(position).size() + " File");
                if (selected) {

                    holder.check_img.setVisibility(View.VISIBLE);
                    holder.mImageView.setColorFilter(Color.argb(65, 64, 66, 1));

                } else {

                    holder.check_img.setVisibility(View.GONE);
                    holder.mImageView.setColorFilter(Color.argb(0, 0, 0, 0));
                }

            }


            // Glide loads the thumbnail path into the image, showing the app logo until it
            // arrives; the count text is then set again for every item, whatever the branch above
            // did.
            Glide.with(holder.mImageView.getContext()).load(mValues.get(position)).placeholder(R.drawable.logomain2).fitCenter().into(holder.mImageView);

            holder.countTextView.setText(image_path.get(position).size() + " File");
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The item is inflated without attaching it, with the parent passed only for layout
            // params.
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_image, parent, false);
            view.setBackgroundResource(mBackground);
            return new ViewHolder(view);
        }


        /**
         * Caches the views of one item; the check image starts hidden until onBindViewHolder shows
         * it.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView mImageView;
            public final TextView countTextView;
            public String mBoundString;
            public final ImageView check_img;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mImageView = view.findViewById(R.id.image);
                countTextView = view.findViewById(R.id.folder_count);
                check_img = view.findViewById(R.id.check_img);

                check_img.setVisibility(View.GONE);
            }

            @Override
            public String toString() {
                return super.toString();
            }
        }
    }
}
