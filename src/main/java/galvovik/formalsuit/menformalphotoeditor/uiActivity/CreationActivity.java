/*
 * Lists the JPEG files in an external-storage folder named after the app's name string and shows
 * them newest first in a grid. onCreate sets up the views and a shared Universal Image Loader,
 * then starts loadCursordata, which reads the folder off the UI thread. Its onPostExecute sorts
 * the list and hands it, with the loader, to a CustomAdapter. Each onResume replaces both ad
 * banners. onDestroy destroys the banners and empties the loader's caches, and Back always
 * restarts HomeActivity in a fresh task.
 */
package galvovik.formalsuit.menformalphotoeditor.uiActivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import galvovik.formalsuit.menformalphotoeditor.R;
import galvovik.formalsuit.menformalphotoeditor.utils.CustomAdapter;
import galvovik.formalsuit.menformalphotoeditor.utils.Utils;

public class CreationActivity extends Activity implements AdListener {

    /**
     * Static, so the list outlives this activity; getFromSdcard clears it before refilling, so
     * paths never pile up across calls.
     */
    public static ArrayList<String> imagePaths = new ArrayList<>();
    ImageView creation_back;
    GridView Image_list;
    /**
     * Static and replaced with a new adapter on every load.
     */
    public static CustomAdapter imageadapter;
    File[] listFile;
    LinearLayout adSpace;
    Context ctx;

    /**
     * Filled by doInBackground and then read in onPostExecute, which AsyncTask runs only after the
     * background step ends.
     */
    ArrayList<String> imgList;
    ImageLoader imgLoader;

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The Google banner goes into adSpace, so emptying it first keeps repeated resumes from
        // stacking banners.
        adSpace.removeAllViews();

        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        loadAds();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_creation);

        Image_list = (GridView) findViewById(R.id.Image_list);
        creation_back = (ImageView) findViewById(R.id.backbtn);
        adSpace = (LinearLayout) findViewById(R.id.last);
        adSpace.setOrientation(LinearLayout.VERTICAL);

        // Must run before the task starts, because onPostExecute passes imgLoader to the adapter.
        initImageLoader();
        ctx = this;
        creation_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // ctx is set above because onPreExecute builds the progress dialog from it.
        new loadCursordata().execute();
    }

    public ArrayList<String> getFromSdcard() {
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name));
        imagePaths.clear();
        if (file.isDirectory()) {
            listFile = file.listFiles();
            // listFiles() returns null for an unreadable directory, which adds no path.
            for (int i = 0; listFile != null && i < listFile.length; i++) {
                imagePaths.add(listFile[i].getAbsolutePath());
            }
        }
        return imagePaths;
    }


    private void initImageLoader() {

        Log.d("test", "init image loader");
        // RGB_565 stores 2 bytes per pixel instead of 4, and each image fades in over 400 ms.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(400))
                .build();

        // WeakMemoryCache lets the garbage collector reclaim cached bitmaps under memory pressure.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration
                .Builder(getApplicationContext())
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(options)
                .build();

        imgLoader = ImageLoader.getInstance();
        imgLoader.init(config);
    }


    class loadCursordata extends AsyncTask<Void, Void, Boolean> {
        Cursor ecursor = null;
        ProgressDialog pd = null;

        @Override
        protected void onPreExecute() {
            // No dialog is built for a finishing activity, so pd can stay null; onPostExecute
            // checks for that.
            if (!isFinishing()) {
                pd = new ProgressDialog(ctx);
                pd.setMessage("Loading...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(true);
                pd.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            String ExternalStorageDirectoryPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name);
            imgList = new ArrayList<>();
            File targetDirectory = new File(ExternalStorageDirectoryPath);
            // A missing folder is not an error: the task returns true with an empty list, and the
            // grid shows nothing.
            if (targetDirectory.exists()) {
                String[] children = targetDirectory.list();

                // list() returns null when the path is a file or cannot be read: the grid stays
                // empty.
                if (children == null) {
                    return false;
                }
                for (String child : children) {
                    File file = new File(targetDirectory.getPath() + "/" + child);
                    // Only the name's ending is tested: "a.jpg" is kept, while "a.jpeg" and
                    // "a.JPG" are skipped.
                    if (file.getName().endsWith("jpg")) {
                        imgList.add(file.getPath());
                    }
                }
            }


            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            // Files are listed in no guaranteed order: the names (Formals_<millis>.jpg) are sorted
            // first, so the reverse puts the newest first.
            Collections.sort(imgList);
            Collections.reverse(imgList);
            // The adapter reads the sorted, reversed list, so grid position 0 is the newest file.
            imageadapter = new CustomAdapter(CreationActivity.this, imgList, imgLoader);
            Image_list.setAdapter(imageadapter);

        }
    }

    @Override
    public void onBackPressed() {
        Intent main = new Intent(getApplicationContext(), HomeActivity.class);
        // CLEAR_TASK together with NEW_TASK clears the whole task before HomeActivity starts, so
        // Back from home can't return here.
        main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(main);
        finish();
    }

    @Override
    protected void onStop() {
        // The keep-screen-on flag set in onResume is cleared whenever the screen stops being
        // visible.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }


    AdView adView;
    private com.facebook.ads.AdView fbadView;

    /**
     * Builds two banners on each call: the Google one in adSpace and the Facebook one in
     * banner_container, with only the Facebook one reporting to this activity's listener methods.
     */
    private void loadAds() {

        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        // set the ad unit ID
        adView.setAdUnitId(Utils.admobBanner);

        AdRequest adRequest = new AdRequest.Builder().build();

        adSpace.addView(adView);
        // Initiate a generic request to load it with an ad
        adView.loadAd(adRequest);

        // The banner of an earlier resume is destroyed and removed before a new one replaces it.
        if (fbadView != null) {
            fbadView.destroy();
        }
        fbadView = new com.facebook.ads.AdView(this, Utils.fbBanner, com.facebook.ads.AdSize.BANNER_HEIGHT_50);

        // Find the Ad Container
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.removeAllViews();

        // Add the ad view to your activity layout
        adContainer.addView(fbadView);

        // Set the listener for the ad
        fbadView.setAdListener(this);

        // Initiate a request to load an ad.
        fbadView.loadAd();

    }

    @Override
    public void onDestroy() {
        if (fbadView != null) {
            fbadView.destroy();
            fbadView = null;
        }

        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        if (imgLoader != null) {
            // Both caches are emptied, so the next visit decodes every thumbnail again.
            imgLoader.clearDiscCache();
            imgLoader.clearMemoryCache();
        }
        Log.e("Banner", "Destroy");
        super.onDestroy();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // Only fbadView is registered with this listener; the identity check limits the log to
        // that banner.
        if (ad == fbadView) {
            Log.e("Banner", "Error");
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        if (ad == fbadView) {
            Log.e("Banner", "Loaded");
        }
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }
}
