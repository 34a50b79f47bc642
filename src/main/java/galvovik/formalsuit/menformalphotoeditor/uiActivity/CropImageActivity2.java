/*
 * Loads one picture, lets the user crop it freely, and passes the cropped bitmap to
 * Utils.saveBitmapImage. onCreate takes the picture from the static Utils.selectedImageUri2 when
 * it is set, or else from temp.jpg. It then fixes the orientation, makes a mutable copy and scales
 * the longer side to 750 pixels. The isFromMain2 intent extra decides where Done and Back lead.
 * Each onResume rebuilds the AdMob and Facebook banners and interstitials through loadAds, and
 * onDestroy releases both banners.
 */
package galvovik.formalsuit.menformalphotoeditor.uiActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.EnumSet;

import galvovik.formalsuit.menformalphotoeditor.R;
import galvovik.formalsuit.menformalphotoeditor.utils.AdjustBitmap;
import galvovik.formalsuit.menformalphotoeditor.utils.Utils;

public class CropImageActivity2 extends Activity implements AdListener, InterstitialAdListener {


    CropImageView cropImageView;
    String ImagePath;
    Bitmap bmp;
    LinearLayout adSpace;
    ImageView btnDone, imageViewBack;
    private File mFileTemp;
    Uri selectedImageUri2;
    /**
     * Read from the intent in onCreate; when true, Done goes on to FormalsActivity and Back
     * returns to HomeActivity, otherwise both just finish.
     */
    Boolean isFromMain2 = false;
    int screenHeight, screenWidth;

    AdView adView;
    private com.facebook.ads.AdView fbadView;

    private InterstitialAd fbinterstitialAd;
    private com.google.android.gms.ads.InterstitialAd interstitialAd;

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the AdMob banner from the last resume so that loadAds adds exactly one fresh
        // banner to adSpace; adSpace is set in onCreate, which runs before this.
        adSpace.removeAllViews();
        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        loadAds();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the screen awake while this activity is shown; this class does not clear the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.lay_crop_image);

        // findById runs before screenWidth and screenHeight are filled in, but it only reads them
        // in a runnable posted 500 ms later.
        findById();

        adSpace = (LinearLayout) findViewById(R.id.last);
        adSpace.setOrientation(LinearLayout.VERTICAL);

        final DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        isFromMain2 = getIntent().getBooleanExtra("isFromMain2", false);

        // A URI left in the shared Utils field takes priority; without one, the picture is read
        // from the camera file temp.jpg.
        if (Utils.selectedImageUri2 != null) {
            selectedImageUri2 = Utils.selectedImageUri2;
            try {
                bmp = AdjustBitmap.getCorrectlyOrientedImage(getApplicationContext(), selectedImageUri2, screenHeight);
                // The bitmap is copied into a mutable ARGB_8888 bitmap.
                bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            } catch (IOException e) {
                // A picture that can't be read closes the screen, back to the editor.
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Unable to Load Image", Toast.LENGTH_SHORT).show();
                // super.onCreate is otherwise called only at the end of onCreate, so this
                // early-return path must call it itself before finishing.
                super.onCreate(savedInstanceState);
                finish();
                return;
            }
        } else {
            // Uses the same location rule as HomeActivity's camera file: the storage root when
            // external storage is mounted, else the app's private files folder.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                mFileTemp = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
            } else {
                mFileTemp = new File(getFilesDir(), "temp.jpg");
            }
            bmp = AdjustBitmap.decodeFile(mFileTemp, screenHeight, screenWidth);
            bmp = AdjustBitmap.adjustImageOrientation(mFileTemp, bmp);
            bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
        }

        // For example, a 3000x2000 photo becomes 750x500, and a 1000x2000 photo becomes 375x750.
        bmp = getResizedBitmap(bmp, 750);
        cropImageView.setImageBitmap(bmp);

        super.onCreate(savedInstanceState);
    }

    /**
     * Scales the image so its longer side equals maxSize and keeps the ratio; smaller images are
     * enlarged too. A square image takes the else branch, and the computed side is truncated, so
     * 750 at ratio 0.7 gives 525.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float) width / height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened from the main flow, HomeActivity is brought back with
        // clear-top, so crop screens above it are closed.
        if (isFromMain2) {
            Intent in = new Intent(CropImageActivity2.this, HomeActivity.class);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(in);
            finish();
        } else
            finish();
    }

    void findById() {
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        cropImageView.setFixedAspectRatio(false);

        // The aspect ratio is set half a second after layout starts, once onCreate has filled in
        // the screen size; with fixed ratio off, it only has effect if fixed ratio is turned on
        // later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                cropImageView.setAspectRatio(screenWidth, screenHeight);
            }
        }, 500);

        btnDone = (ImageView) findViewById(R.id.btnDone);
        imageViewBack = (ImageView) findViewById(R.id.imageViewBack);

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });


        btnDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The crop is saved before any navigation, so the next screen can read the saved
                // image.
                Utils.saveBitmapImage(cropImageView.getCroppedImage());

                if (isFromMain2) {
                    // Clears the shared URI so that a later crop screen falls back to temp.jpg
                    // instead of reusing this picture.
                    Utils.selectedImageUri2 = null;
                    Intent in = new Intent(CropImageActivity2.this, FormalsActivity.class);
                    in.putExtra("isFromMain2", true);
                    startActivity(in);
                    finish();
                } else {
                    // Only RESULT_OK is reported; the intent carries no data.
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Runs on every onResume and replaces each ad object made by the previous call.
     */
    private void loadAds() {
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(Utils.admobBanner);
        AdRequest adRequest = new AdRequest.Builder().build();
        adSpace.addView(adView);
        adView.loadAd(adRequest);

        interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd.setAdUnitId(Utils.admobInt);
        if ((!interstitialAd.isLoading()) && (!interstitialAd.isLoaded())) {
            AdRequest adRequest2 = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest2);
        }

        // Any interstitial from an earlier resume is destroyed before a new one is created and
        // loaded with video caching.
        if (fbinterstitialAd != null) {
            fbinterstitialAd.destroy();
            fbinterstitialAd = null;
        }
        fbinterstitialAd = new InterstitialAd(this, Utils.fbInt);
        fbinterstitialAd.setAdListener(this);
        fbinterstitialAd.loadAd(EnumSet.of(CacheFlag.VIDEO));

        // The banner of an earlier resume is destroyed and removed before a new one replaces it.
        if (fbadView != null) {
            fbadView.destroy();
        }
        fbadView = new com.facebook.ads.AdView(this, Utils.fbBanner, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.removeAllViews();
        adContainer.addView(fbadView);
        fbadView.setAdListener(this);
        fbadView.loadAd();
    }

    private void showInterstitial() {
        // Tries Facebook first and falls back to AdMob; if neither has loaded, nothing is shown.
        if (fbinterstitialAd != null && fbinterstitialAd.isAdLoaded()) {
            fbinterstitialAd.show();
        } else if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onDestroy() {

        // Both banners are destroyed here; the interstitials are not touched.
        if (fbadView != null) {
            fbadView.destroy();
            fbadView = null;
        }

        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        Log.e("Banner", "Destroy");
        super.onDestroy();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // Compares by identity, so interstitial errors share this listener but are not logged.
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
    public void onInterstitialDismissed(Ad ad) {
        // Nulls the interstitial after it is dismissed, so showInterstitial skips it until the
        // next loadAds.
        fbinterstitialAd.destroy();
        fbinterstitialAd = null;
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }
}
