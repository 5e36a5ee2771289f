/*
 * Shows folders of recovered files as a two-column grid, with one tile per non-empty folder list
 * taken from AudioScanner.folderImage, and lets the user delete or restore every listed file.
 * onResume rebuilds the static folder and image_path lists and the thumbnail_list. It sorts them
 * largest first and skips paths this screen has already deleted. The adapter reads thumbnails from
 * thumbnail_list and counts from image_path at the same position, so the two must stay
 * index-aligned. A delete or restore tap runs at once, or, when an interstitial ad has loaded,
 * shows the ad first and runs the action from the dismissal callback, with loadScreen remembering
 * which action. Restore copies the files on a background thread into the restore directory and
 * then offers a dialog to open it.
 */
package telrelia.com.recoverdocuments;

import bralatra.com.pdffilerecovery.R;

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

import androidx.annotation.NonNull;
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

public class ListActivity_files1 extends AppCompatActivity {

    /**
     * Static, so it outlives this activity instance; onResume clears it and refills it each time
     * the screen resumes.
     */
    public static ArrayList<String> folder = new ArrayList<String>();
    /**
     * Each entry is one folder's list of file paths. The inner lists are the same objects held in
     * AudioScanner.folderImage, not copies, so removals made here also change that map's lists.
     */
    public static ArrayList<ArrayList<String>> image_path = new ArrayList<ArrayList<String>>();
    private LinearLayout back_btn;
    private Toolbar toolbar;
    private LinearLayout delete_btn, restore_btn, select_all_btn, deselect_all_btn, loading_layout;
    private LinearLayout btn_layout;

    private RecyclerView recyclerView;
    private SimpleStringRecyclerViewAdapter rec_adapter;
    private RelativeLayout layout_ads_main_screen;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * count_copied is written by the restore task's background thread and read in onPostExecute on
     * the main thread.
     */
    private int count_copied = 0, count_error = 0;
    private InterstitialAd mInterstitialAd;

    Dialog dialog;
    /**
     * Paths removed by deleteAll. onResume strips them from the folder lists so deleted files do
     * not come back when the screen resumes.
     */
    private ArrayList<String> deleted_images = new ArrayList<String>();
    private ArrayList<String> image_full_list = new ArrayList<String>();
    private HashMap<String, ArrayList<String>> list = new HashMap<>();
    private int position_a = 0, progress = 0;

    /**
     * Registered for the local "Deleted Paths" action in onResume and unregistered in onDestroy;
     * its onReceive takes no action.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
    private String selected_folder;
    /**
     * When true, onBindViewHolder draws the check mark and tint on each tile. It is set true on
     * every resume and toggled by the select-all and deselect-all buttons.
     */
    private boolean selected = false;
    private int size = 0;
    private ArrayList<String> thumbnail_list = new ArrayList<String>();
    private boolean isAdLoaded = false;
    /**
     * The action pending for the ad dismissal callback: 1 runs deleteAll, 2 starts a restore, and
     * any other value runs nothing.
     */
    int loadScreen = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_activity);
        initAd();

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        select_all_btn = findViewById(R.id.select_all_btn);
        deselect_all_btn = findViewById(R.id.deselect_all_btn);
        btn_layout = findViewById(R.id.btn_layout);
        delete_btn = findViewById(R.id.delete_btn);
        restore_btn = findViewById(R.id.restore_btn);

        // The file count passed by the launching screen picks the toast and whether the action
        // buttons start visible. A missing extra reads as 0 and hides them.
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


    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        // The load is asynchronous, so the callbacks below run later on the main thread. Until
        // onAdLoaded runs, isAdLoaded stays false and taps run their action directly.
        InterstitialAd.load(this, getResources().getString(R.string.admob_ad_interstitial_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        // Reset to false once the ad shows, so the buttons act directly until
                        // the next load.
                        isAdLoaded = true;
                        // The content callback is attached as soon as the ad arrives, so the
                        // dismissal hook is in place before any show() call.
                        setFullScreenAdCallback();
                        Log.i("TAG", "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.i("TAG", loadAdError.getMessage());
                        // isAdLoaded is left as it is, so a failed load never makes a tap wait on
                        // an ad.
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * On dismissal the next ad starts loading and the clicked action runs. On show the reference is
     * cleared so the same ad is not shown twice.
     */
    private void setFullScreenAdCallback() {
        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                Log.d("TAG", "The ad was dismissed.");
                // The next ad starts loading before the pending action runs, so a later tap can
                // show a fresh ad.
                loadInterstitialAd();
                if (loadScreen == 1) {
                    deleteAll();
                } else if (loadScreen == 2) {
                    new RestoreBackground().execute();
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                mInterstitialAd = null;
                isAdLoaded = false;
                Log.d("TAG", "The ad was shown.");
            }
        });
    }

    public void displayInterstitial() {
        // Callers check isAdLoaded first. That flag and mInterstitialAd are set together on load
        // and cleared together on show, so a true flag means an ad is held.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
        }
    }

    private void initAd() {
        loadInterstitialAd();
    }

    @Override
    protected void onDestroy() {
        // Matches the registration made in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Resetting position_a to 0 enables the mark-and-tint branch in onBindViewHolder.
            position_a = 0;

            LocalBroadcastManager.getInstance(this).registerReceiver(
                    receiver,
                    new IntentFilter("Deleted Paths"));

            // The lists are rebuilt from the scanner's map and cleared first, so entries do not
            // pile up across resumes.
            list = AudioScanner.folderImage;
            folder.clear();
            image_path.clear();
            thumbnail_list.clear();
            for (String g : list.keySet()) {
                // An empty folder list gets no tile.
                if (list.get(g).size() > 0) {
                    image_path.add(list.get(g));
                }
            }
            // Sorts the largest folders first: a2.size() - a1.size() is positive when a2 is
            // bigger, so sizes 3 and 5 sort as 5, 3.
            Collections.sort(image_path, new Comparator<ArrayList<String>>() {
                public int compare(ArrayList<String> a1, ArrayList<String> a2) {
                    return a2.size() - a1.size();
                }
            });

            Iterator<ArrayList<String>> it = image_path.iterator();

            // Takes each folder list in turn. Removing deleted paths edits the list inside
            // image_path itself, so tile counts later exclude those paths.
            while (it.hasNext()) {
                ArrayList<String> value = new ArrayList<String>();
                if (it.hasNext()) {
                    value = it.next();
                }
                try {
                    for (String s : deleted_images) {
                        value.remove(s);
                    }
                    if (value.size() > 0) {
                        // The first remaining path becomes the tile's thumbnail.
                        String s = value.get(0);
                        thumbnail_list.add(s);
                        String[] split = s.split("/");
                        // Keeps the last path segment. For "/sd/.x/a.jpg" the split ends in
                        // "a.jpg", which is 5 chars, so the substring starts 5 from the end and
                        // yields "a.jpg".
                        String name_folder = s.substring(s.length() - split[split.length - 1].length());
                        folder.add(name_folder);
                    }
                } catch (Exception e) {
                }
            }

            // recycler view
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            // thumbnail_list is passed by reference, so later clears and refills show after
            // notifyDataSetChanged without a new adapter.
            rec_adapter = new SimpleStringRecyclerViewAdapter(this, thumbnail_list);
            recyclerView.setAdapter(rec_adapter);


            // Every tile starts marked, in line with delete and restore acting on all listed
            // files.
            selected = true;
            rec_adapter.notifyDataSetChanged();

            select_all_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected = true;
                    rec_adapter.notifyDataSetChanged();
                    // Select all only changes the marks and shows the action buttons; it does not
                    // change which files delete or restore touch.
                    btn_layout.setVisibility(View.VISIBLE);
                }
            });

            deselect_all_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected = false;
                    rec_adapter.notifyDataSetChanged();
                    // Deselecting hides the action buttons, which keeps delete and restore out of
                    // reach; image_path still holds every file.
                    btn_layout.setVisibility(View.GONE);
                }
            });

            delete_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before any ad is shown so that the dismissal callback knows to delete.
                    loadScreen = 1;
                    // When an ad is available, tapping shows the ad first, and deleteAll runs
                    // once it is dismissed.
                    if (isAdLoaded) {
                        displayInterstitial();
                    } else {
                        deleteAll();
                    }
                }
            });

            restore_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The value 2 makes the dismissal callback start a restore.
                    loadScreen = 2;
                    if (isAdLoaded) {
                        displayInterstitial();
                    } else {
                        // execute() runs doInBackground off the main thread and onPostExecute back
                        // on it.
                        new RestoreBackground().execute();
                    }
                }
            });

        } catch (Exception e) {
        }

    }

    /**
     * Runs on the main thread and deletes every path in every folder list, whatever the marks
     * show. Each path is recorded in deleted_images and announced to the media scanner so indexes
     * drop it. count includes each path attempted.
     */
    private void deleteAll() {
        File file;
        int count = 0;
        for (ArrayList<String> imgPath : image_path) {

            for (String path : imgPath) {
                file = new File(path);
                file.delete();
                deleted_images.add(path);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
                count++;
            }

        }

        // thumbnail_list is the adapter's own list, so clearing it empties the grid on the next
        // notify.
        folder.clear();
        image_path.clear();
        thumbnail_list.clear();
        Toast.makeText(this, count + " file(s) deleted", Toast.LENGTH_SHORT).show();
        rec_adapter.notifyDataSetChanged();
    }

    /**
     * Binds one tile per thumbnail path. The image comes from mValues and the count comes from
     * image_path at the same position.
     */
    public class SimpleStringRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final TypedValue mTypedValue = new TypedValue();
        private int mBackground;
        private List<String> mValues;
        private final Context mContext;


        public SimpleStringRecyclerViewAdapter(Context context, List<String> items) {
            mValues = items;
            mContext = context;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_image, parent, false);
            // mBackground stays 0 unless assigned, and setBackgroundResource(0) removes the
            // inflated view's background.
            view.setBackgroundResource(mBackground);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

            final ViewHolder holder = (ViewHolder) viewHolder;

            // The mark-and-tint branch runs only for a non-empty folder while position_a is 0.
            if (image_path.get(position).size() != 0 && position_a == 0) {
                holder.countTextView.setText(image_path.get(position).size() + " File");
                if (selected) {
                    holder.check_img.setVisibility(View.VISIBLE);
                    // Alpha 65 of 255 lays a light tint over the image; the else branch uses alpha
                    // 0, which clears the tint.
                    holder.mImageView.setColorFilter(Color.argb(65, 64, 66, 1));
                } else {
                    holder.check_img.setVisibility(View.GONE);
                    holder.mImageView.setColorFilter(Color.argb(0, 0, 0, 0));
                }
            }

            // Glide loads the path asynchronously and shows the placeholder until the image is
            // decoded.
            Glide.with(holder.mImageView.getContext())
                    .load(mValues.get(position))
                    .placeholder(R.drawable.logomain2)
                    .fitCenter()
                    .into(holder.mImageView);
            // Set outside the branch so the count shows even when the mark branch is skipped.
            holder.countTextView.setText(image_path.get(position).size() + " File");
        }

        @Override
        public int getItemCount() {
            // mValues is null only if the adapter was built with a null list; that case reports
            // zero items.
            try {
                return mValues.size();
            } catch (NullPointerException e) {
                return 0;
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView mImageView;
            public final TextView countTextView;
            public final ImageView check_img;

            public String mBoundString;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                // Finds the image view by the image id from the Material library's R class, not
                // the app's own.
                mImageView = view.findViewById(com.google.android.material.R.id.image);
                countTextView = view.findViewById(R.id.folder_count);
                check_img = view.findViewById(R.id.check_img);
                // Stays hidden until onBindViewHolder applies the selected state.
                check_img.setVisibility(View.GONE);
            }

            @Override
            public String toString() {
                return super.toString();
            }
        }
    }

    /**
     * Folders go through copyDirectory, which recurses back here for each child; plain files are
     * copied byte for byte. Any IOException reaches the caller.
     */
    public void copy(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            copyDirectory(src, dst);
        } else {
            copyFile(src, dst);
        }
    }

    private void copyDirectory(File src, File dst) throws IOException {
        // mkdir creates only the last level, so dst's parent must already exist; its result is not
        // checked.
        if (!dst.exists()) {
            dst.mkdir();
        }

        // Each child is passed back through copy, so nested folders recurse to any depth.
        String[] children = src.list();
        for (String aChildren : children) {
            copy(new File(src, aChildren), new File(dst, aChildren));
        }
    }

    /**
     * Exceptions are printed and passed on, so the caller does not count a file that failed.
     */
    private void copyFile(File sourceFile, File destFile) throws IOException {
        try (FileInputStream in = new FileInputStream(sourceFile);
             FileOutputStream out = new FileOutputStream(destFile)) {

            // Copies in 1 KB chunks. read returns -1 at end of file, which ends the loop, and only
            // len bytes of each chunk are written.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

            // Tells the media scanner about the new copy so it appears in media and file apps.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(destFile)));
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * The request code that onActivityResult checks.
     */
    private static final int PICK_IMAGE = 7;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for this request code shows the returned URI's path.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK) {
            Uri selectedImageUri = data.getData();
            Toast.makeText(this, selectedImageUri.getPath(), Toast.LENGTH_LONG).show();

        }
    }

    public void openFolder(String path) {

        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        Uri mydir = Uri.parse("file://" + path);
        i.setDataAndType(mydir, "*/*");
        startActivity(i);
    }

    public void opendoc() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // This URI has no scheme; it is the restore folder path parsed as a URI.
        Uri selectedUri = Uri.parse(Environment.getExternalStorageDirectory().getPath() + "/Restored Documents/");
        intent.setDataAndType(selectedUri, "*/*");
        // createChooser lets the user pick which app handles GET_CONTENT, under the title "Open
        // folder".
        startActivity(Intent.createChooser(intent, "Open folder"));
    }

    /**
     * Copies every file of every folder list into the restore directory off the main thread, then
     * reports the result on the main thread.
     */
    private class RestoreBackground extends AsyncTask<Void, Void, Void> {

        protected Void doInBackground(Void... unused) {

            File sourceFile, destDir;
            count_copied = 0;


            for (int i = 0; i < image_path.size(); i++) {


                ArrayList<String> list = image_path.get(i);


                for (int j = 0; j < list.size(); j++) {

                    sourceFile = new File(list.get(j));
                    // The directory is created when first needed, and mkdirs also makes any
                    // missing parents.
                    destDir = new File(telrelia.com.recoverdocuments.Activitics.Scanner.RESTORE_DIRFiles);
                    if (!destDir.exists()) {
                        destDir.mkdirs();
                    }
                    String fileName = sourceFile.getName();
                    // The file name is appended straight to RESTORE_DIRFiles, so that path must
                    // end with a separator. Two sources with the same name map to one target, and
                    // the later copy overwrites the earlier one, because FileOutputStream
                    // truncates an existing file.
                    File file = new File(telrelia.com.recoverdocuments.Activitics.Scanner.RESTORE_DIRFiles + fileName);
                    try {
                        copy(sourceFile, file);
                        // Reset at the start of each restore, so the total is this run's.
                        count_copied = count_copied + 1;
                    } catch (Exception e) {

                    }
                }


            }
            return null;
        }

        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            // Runs on the main thread after every copy attempt, so the count is final.
            Toast.makeText(ListActivity_files1.this, count_copied + " Files Restored to "
                    + telrelia.com.recoverdocuments.Activitics.Scanner.RESTORE_DIRFiles, Toast.LENGTH_SHORT).show();
            // Hides the action buttons once a restore finishes.
            btn_layout.setVisibility(View.GONE);
            rec_adapter.notifyDataSetChanged();

            if (count_copied > 0) {
                dialog = new Dialog(ListActivity_files1.this);
                dialog.setTitle("Show Restored Documents");
                dialog.setContentView(R.layout.view_alert);

                // The dialog appears 3000 ms after the toast; its buttons are wired below, within
                // that delay.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        dialog.show();
                    }
                }, 3000);

                Button open = dialog.findViewById(R.id.show_vid);
                Button cancl = dialog.findViewById(R.id.cancl_video);
                TextView textViewpath = dialog.findViewById(R.id.textViewpath);
                // Shows where the files were copied to.
                textViewpath.setText(telrelia.com.recoverdocuments.Activitics.Scanner.RESTORE_DIRFiles);
                open.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens a chooser aimed at the restore folder, then closes the dialog.
                        opendoc();
                        dialog.dismiss();
                    }
                });
                cancl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }

        protected void onProgressUpdate(Void... unused) {
            super.onProgressUpdate(unused);
        }
    }

    private void showGBannerAds(ViewGroup bannerContainer) {

    }
}
