/*
 * Shows the scanned file groups from AudioScanner.folderImage as a two-column grid, one tile per
 * group showing its first file and its file count, and lets the user delete or copy every listed
 * file. onResume rebuilds the static image_path and folder lists and the thumbnail list, drops
 * paths this instance already deleted, and wires the buttons. The adapter reads image_path by tile
 * position, so thumbnail_list and image_path have to stay in the same order. The delete and
 * restore buttons show an interstitial ad once one has loaded, and otherwise run deleteAll or
 * RestoreBackground at once.
 */
package bralatra.com.pdffilerecovery;

import telrelia.com.recoverdocuments.Activitics.Scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.Iterator;
import java.util.List;

public class ListActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private LinearLayout select_all_btn;
    private LinearLayout deselect_all_btn;
    private LinearLayout btn_layout, delete_btn;
    /**
     * File name (the text after the last slash) of each group's first file, in thumbnail order; it
     * is static, so it outlives this instance and is cleared on every onResume.
     */
    public static ArrayList<String> folder = new ArrayList<>();
    private int count_copied = 0;
    private int count_error = 0;

    /**
     * Paths this instance has deleted; onResume strips them from each group before choosing
     * thumbnails, so a resumed screen does not list them again.
     */
    private ArrayList<String> deleted_images = new ArrayList<>();
    private ArrayList<String> image_full_list = new ArrayList<>();
    /**
     * After onResume this is the AudioScanner.folderImage map itself, not a copy.
     */
    private HashMap<String, ArrayList<String>> list = new HashMap<>();
    /**
     * Reset to 0 in onResume; onBindViewHolder applies the selection shading only while it is 0.
     */
    private int position_a = 0;
    private int progress = 0;
    private LinearLayout loading_layout;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Registered for local "Deleted Paths" broadcasts in onResume and unregistered in onDestroy.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
    /**
     * Non-empty groups sorted largest first; index i is adapter position i and is the position
     * passed to FolderActivity. Each inner list is the same object as a value in the scan map, so
     * removals here change that map too.
     */
    public static ArrayList<ArrayList<String>> image_path = new ArrayList<>();
    /**
     * True after Select all; every tile then shows the check mark and shading, as there is no
     * per-tile selection.
     */
    private boolean selected = false;
    private ArrayList<String> thumbnail_list = new ArrayList<>();
    private LinearLayout back_btn;
    private LinearLayout restore_btn;

    private RelativeLayout layout_ads_main_screen;
    private SimpleStringRecyclerViewAdapter rec_adapter;
    private String selected_folder;
    /**
     * Count from the launching intent's "size" extra, used only for the found toast.
     */
    private int size = 0;

    /**
     * Binds the views and hides the delete and restore buttons until Select all is tapped; the
     * grid itself is built in onResume, so it is rebuilt each time the screen returns.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_activity);
        this.recyclerView = findViewById(R.id.recyclerview);
        this.recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        this.select_all_btn = findViewById(R.id.select_all_btn);
        this.deselect_all_btn = findViewById(R.id.deselect_all_btn);
        this.btn_layout = findViewById(R.id.btn_layout);
        this.delete_btn = findViewById(R.id.delete_btn);
        this.restore_btn = findViewById(R.id.restore_btn);
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.editor = this.sharedPreferences.edit();
        this.btn_layout.setVisibility(View.GONE);
    }

    /**
     * Null until a load succeeds and set back to null when the ad shows, so each loaded ad is
     * shown at most once.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Only loads an ad; displayInterstitial shows it.
     */
    public void loadInterstitialAd() {
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Load the InterstitialAd and set the adUnit ID (found in values/strings.xml).
        InterstitialAd.load(this, getResources().getString(R.string.admob_ad_interstitial_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // Save the ad if it is loaded.
                mInterstitialAd = ad;
                // Stays true after the first successful load; the delete and restore handlers
                // check this flag, not mInterstitialAd.
                isAdLoaded = true;

                // The callback is attached here so that dismissing the ad starts the next load.
                setFullScreenAdCallback();
                Log.i("TAG", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {

                Log.i("TAG", loadAdError.getMessage());

                // On failure only the ad reference is cleared; isAdLoaded keeps its earlier value.
                mInterstitialAd = null;
            }
        });
    }

    private boolean isAdLoaded = false;

    private void setFullScreenAdCallback() {
        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

            @Override
            public void onAdDismissedFullScreenContent() {
                Log.d("TAG", "The ad was dismissed.");
                // Starts loading the next ad so a later tap has one to show.
                loadInterstitialAd();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Make sure to set your reference to null so you don't
                // show it a second time.
                mInterstitialAd = null;
                Log.d("TAG", "The ad was shown.");
            }
        });
    }


    /**
     * Does nothing while no ad is held, for example after the last one was shown and the reload
     * has not finished.
     */
    public void displayInterstitial() {

        // If the InterstitialAd is loaded and ready to be shown, display the InterstitialAd.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(ListActivity.this);
        }
    }



    /**
     * Set to 1 by the delete handler and 2 by the restore handler.
     */
    int loadScreen = 0;

    private void initAd() {
        loadInterstitialAd();
    }

    protected void onDestroy() {
        LocalBroadcastManager.getInstance(ListActivity.this).unregisterReceiver(this.receiver);
        super.onDestroy();
    }


    /**
     * Any exception inside the block is caught with no message, leaving whatever the screen showed
     * before.
     */
    protected void onResume() {
        super.onResume();
        try {
            this.position_a = 0;
            LocalBroadcastManager.getInstance(this).registerReceiver(this.receiver, new IntentFilter("Deleted Paths"));
            // The count comes from the intent, not from the map, so the toast can differ from the
            // number of tiles.
            this.size = getIntent().getIntExtra("size", 0);
            if (this.size == 0) {
                Toast.makeText(ListActivity.this, "No Audio Found", Toast.LENGTH_SHORT).show();
            }
            if (this.size > 0) {
                Toast.makeText(ListActivity.this, size + " Audio Found", Toast.LENGTH_SHORT).show();
            }
            this.list = AudioScanner.folderImage;
            // The shared lists are cleared first so repeated onResume calls do not append
            // duplicates.
            folder.clear();
            image_path.clear();
            this.thumbnail_list.clear();
            for (String key : this.list.keySet()) {
                // Empty groups are skipped, so every group added can supply a thumbnail.
                if (this.list.get(key).size() > 0) {
                    image_path.add(this.list.get(key));
                }
            }

            // Largest groups first
            Collections.sort(image_path, new Comparator<ArrayList<String>>() {
                @Override
                public int compare(ArrayList<String> lhs, ArrayList<String> rhs) {
                    // Descending by size: groups of 3, 7 and 1 files end up ordered 7, 3, 1; sizes
                    // are non-negative, so the subtraction cannot overflow.
                    return rhs.size() - lhs.size();
                }
            });
            Iterator<ArrayList<String>> it = this.image_path.iterator();
            while (it.hasNext()) {
                ArrayList<String> one = new ArrayList<>();
                if (it.hasNext()) {
                    one = it.next();
                }
                try {
                    Iterator<String> it2 = this.deleted_images.iterator();
                    while (it2.hasNext()) {
                        // Removes each deleted path from the group list itself, which the scan map
                        // shares; a group emptied this way gets no thumbnail but stays in
                        // image_path.
                        one.remove(it2.next());
                    }
                    // The first file of each group serves as its thumbnail
                    if (one.size() > 0) {
                        String file_path = one.get(0);
                        this.thumbnail_list.add(file_path);
                        String[] split = file_path.split("/");
                        // Keeps the text after the last slash: for /sdcard/Music/a.mp3 the last
                        // segment has 5 characters, so the substring starting 5 from the end is
                        // a.mp3.
                        folder.add(file_path.substring(file_path.length()
                                - split[split.length - 1].length()));
                    }
                } catch (Exception e2) {
                }
            }
            this.recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            // The adapter holds thumbnail_list itself, so clearing that list later empties the
            // grid on the next notifyDataSetChanged.
            this.rec_adapter = new SimpleStringRecyclerViewAdapter(this, this.thumbnail_list);
            this.recyclerView.setAdapter(this.rec_adapter);
            this.select_all_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Select all shades every tile and reveals the delete and restore buttons;
                    // Deselect all undoes both.
                    ListActivity.this.selected = true;
                    ListActivity.this.rec_adapter.notifyDataSetChanged();
                    ListActivity.this.btn_layout.setVisibility(View.VISIBLE);

                }
            });
            this.deselect_all_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ListActivity.this.selected = false;
                    ListActivity.this.rec_adapter.notifyDataSetChanged();
                    ListActivity.this.btn_layout.setVisibility(View.GONE);
                }
            });
            this.delete_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    loadScreen = 1;
                    if (isAdLoaded) {
                        displayInterstitial();
                    } else {
                        deleteAll();
                    }
                }
            });
            this.restore_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    loadScreen = 2;
                    if (isAdLoaded) {
                        displayInterstitial();
                    } else {
                        new RestoreBackground().execute();
                    }
                }
            });
        } catch (Exception e3) {
        }
    }

    /**
     * Deletes every path of every group, records each in deleted_images, then clears the shown
     * lists. The count grows for each path whether or not delete returned true, so groups of 3 and
     * 4 paths always report 7.
     */
    private void deleteAll() {
        File file;
        int count = 0;
        Iterator<ArrayList<String>> it = this.image_path.iterator();
        while (it.hasNext()) {
            Iterator<String> it2 = it.next().iterator();
            while (it2.hasNext()) {
                file = new File(it2.next());
                file.delete();
                this.deleted_images.add(file.getPath());
                // Asks the media scanner to scan the path so the media store entry for the removed
                // file is updated.
                this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(file)));
                count++;
            }
        }
        // Clearing the static lists empties the grid; the group lists in the scan map keep their
        // paths, and onResume filters them through deleted_images.
        folder.clear();
        image_path.clear();
        this.thumbnail_list.clear();
        Toast.makeText(ListActivity.this, count + " file(s) deleted", Toast.LENGTH_SHORT).show();
        this.rec_adapter.notifyDataSetChanged();
    }

    /**
     * Dispatches on the source: a directory goes through copyDirectory recursively, anything else
     * is copied byte by byte through copyFile.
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
            // Each child keeps its name under dst, and going back through copy handles nested
            // directories.
            copy(new File(src, file), new File(dst, file));
        }
    }

    /**
     * Every exception is printed and passed on to the caller, and no scan broadcast is sent for a
     * failed copy.
     */
    private void copyFile(File src, File dst) throws IOException {
        try (FileInputStream is = new FileInputStream(src);
             FileOutputStream os = new FileOutputStream(dst)) {
            // Copies in 1024-byte chunks; a read of 0 or -1 ends the loop.
            byte[] buffer = new byte[1024];
            while (true) {
                int n = is.read(buffer);
                if (n > 0) {
                    os.write(buffer, 0, n);
                } else {
                    // The streams are closed before the scan broadcast so the file is complete
                    // when scanned; the later close by try-with-resources has no further effect.
                    is.close();
                    os.close();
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

    /**
     * Copies every file in image_path into Scanner.RESTORE_DIR on a worker thread.
     */
    private class RestoreBackground extends AsyncTask<Void, Void, Void> {
        private RestoreBackground() {
        }

        protected Void doInBackground(Void... params) {
            // Counters reset on every run and are read by onPostExecute on the UI thread after the
            // worker ends.
            ListActivity.this.count_copied = 0;
            ListActivity.this.count_error = 0;
            // Reads the static image_path from the worker thread without copying it first.
            for (int i = 0; i < ListActivity.image_path.size(); i++) {
                ArrayList<String> list = ListActivity.image_path.get(i);
                for (int j = 0; j < list.size(); j++) {
                    File restored_file = new File(list.get(j));
                    File destDir = new File(Scanner.RESTORE_DIR);
                    if (!destDir.exists()) {
                        destDir.mkdirs();
                    }
                    // The name is appended directly to RESTORE_DIR, so the separator must be part
                    // of that path. Every copy gets a millisecond-timestamp name, told apart by its
                    // group and place, with .mp3, whatever the source extension.
                    File destFile = new File(Scanner.RESTORE_DIR + System.currentTimeMillis() + "_" + i + "_" + j + ".mp3");
                    try {
                        ListActivity.this.copy(restored_file, destFile);
                        ListActivity.this.count_copied++;
                    } catch (Exception e) {
                        // A failed file is counted and the loop goes on with the next one.
                        ListActivity.this.count_error++;
                    }
                }
            }
            return null;
        }

        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The format has two slots for three values: the first takes count_copied, the second
            // the directory, a newline and the error count, so 5 copies and 1 error read as
            // "Restore 5 file(s) to <dir>" and then "1 error(s)" on the next line.
            Toast.makeText(ListActivity.this, String.format("Restore %1$s file(s) to %2$s error(s)",
                    ListActivity.this.count_copied, Scanner.RESTORE_DIR + "\n    "
                            + ListActivity.this.count_error), Toast.LENGTH_SHORT).show();
            // Hides the buttons, but selected keeps its value, so the tiles stay shaded after the
            // refresh.
            ListActivity.this.btn_layout.setVisibility(View.GONE);
            ListActivity.this.rec_adapter.notifyDataSetChanged();
        }

        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    private void showGBannerAds(final ViewGroup layoutAds) {
    }


    /**
     * Binds one tile per thumbnail path: mValues gives the image, and image_path at the same
     * position gives the count and the click target.
     */
    public class SimpleStringRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context mContext;
        /**
         * Never assigned, so it stays 0, and setBackgroundResource(0) clears the tile background.
         */
        private int mBackground;
        private List<String> mValues;
        private final TypedValue mTypedValue = new TypedValue();

        public class ViewHolder extends RecyclerView.ViewHolder {
            public String mBoundString;
            public final TextView countTextView;
            public final ImageView mImageView;
            public final View mView;
            public final ImageView check_img;

            public ViewHolder(View view) {
                super(view);
                this.mView = view;
                this.mImageView = view.findViewById(R.id.image);
                this.countTextView = view.findViewById(R.id.folder_count);
                this.check_img    = view.findViewById(R.id.check_img);
                // Hidden until a bind applies the selection.
                this.check_img.setVisibility(View.GONE);
            }

            public String toString() {
                return super.toString();
            }
        }

        public SimpleStringRecyclerViewAdapter(Context context, List<String> items) {
            this.mValues = items;
            this.mContext = context;
        }

        /**
         * Reports 0 items instead of failing when the list is null.
         */
        public int getItemCount() {
            try {
                return this.mValues.size();
            } catch (NullPointerException e) {
                return 0;
            }
        }

        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            ViewHolder holder = (ViewHolder) viewHolder;
            // Count and shading are set only for non-empty groups while position_a is 0; the count
            // is set again after the image load regardless.
            if (image_path.get(position).size() != 0) {
                if (ListActivity.this.position_a == 0) {
                    holder.countTextView.setText(image_path.get(position).size() + " File");
                    if (ListActivity.this.selected) {
                        holder.check_img.setVisibility(View.VISIBLE);
                        // A translucent tint (alpha 65 of 255) marks the tile as selected; alpha 0
                        // removes it.
                        holder.mImageView.setColorFilter(Color.argb(65, 64, 66, 1));
                    } else {
                        holder.check_img.setVisibility(View.GONE);
                        holder.mImageView.setColorFilter(Color.argb(0, 0, 0, 0));
                    }
                }
            }

            // Opens FolderActivity with the adapter position, the group's index in image_path; any
            // exception, such as an index past the end, is dropped.
            holder.mImageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(ListActivity.this, FolderActivity.class);
                        if (ListActivity.image_path.get(position).size() != 0) {
                            intent.putExtra("position", position);
                            ListActivity.this.startActivity(intent);
                        }
                    } catch (Exception e) {
                    }
                }
            });

            // Glide loads the first file of the group, showing the placeholder until it loads,
            // scaled to fit the tile.
            Glide.with(holder.mImageView.getContext())
                    .load(this.mValues.get(position))
                    .placeholder(R.drawable.logomain2)
                    .fitCenter()
                    .into(holder.mImageView);
            holder.countTextView.setText(image_path.get(position).size() + " File");
        }

        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the parent for layout parameters but not attached, as RecyclerView
            // attaches the view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
            ViewHolder itemHolder = new ViewHolder(view);
            view.setBackgroundResource(this.mBackground);
            return itemHolder;
        }
    }
}
