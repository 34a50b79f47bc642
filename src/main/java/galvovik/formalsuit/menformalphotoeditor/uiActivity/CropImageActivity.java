/*
 * Shows one picture in a crop view and saves the cropped part when Done is pressed. The picture
 * comes from Utils.selectedImageUri when that is set, otherwise from a temp.jpg file. Either way
 * it is oriented, copied to a mutable ARGB_8888 bitmap and scaled so its longer side equals the
 * screen width. The "isFromMain" extra picks the flow: Done either opens FormalsActivity or
 * returns RESULT_OK to the caller, and Back either restarts HomeActivity or just finishes. Each
 * onResume reloads the banners and both interstitials, and Done shows whichever interstitial is
 * ready.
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

public class CropImageActivity extends Activity implements AdListener, InterstitialAdListener {

    CropImageView cropImageView;
    ImageView btnDone, imageViewBack;
    Bitmap bmp;
    int screenWidth, screenHeight;
    private File mFileTemp;
    Uri selectedImageUri;

    /**
     * Read once in onCreate; onBackPressed and the Done listener both branch on it.
     */
    Boolean isFromMain = false;
    LinearLayout adSpace;
    String ImagePath;

    @Override
    protected void onResume() {
        super.onResume();
        adSpace.removeAllViews();

        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        loadAds();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The window flag and the layout are set before super.onCreate, which runs only after the
        // bitmap is ready.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.lay_crop_image);

        findById();
        adSpace = (LinearLayout) findViewById(R.id.last);
        adSpace.setOrientation(LinearLayout.VERTICAL);

        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        isFromMain = getIntent().getBooleanExtra("isFromMain", false);

        if (Utils.selectedImageUri != null) {
            selectedImageUri = Utils.selectedImageUri;

            try {
                // screenHeight is passed as the size bound for decoding the picture at
                // selectedImageUri.
                bmp = AdjustBitmap.getCorrectlyOrientedImage(getApplicationContext(), selectedImageUri, screenHeight);
                bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);

            } catch (IOException e) {
                // A picture that can't be read closes the screen, back to the one that opened it.
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Unable to Load Image", Toast.LENGTH_SHORT).show();
                // super.onCreate must run before onCreate returns, even on this early exit, or the
                // framework throws.
                super.onCreate(savedInstanceState);
                finish();
                return;
            }
        } else {

            // With storage mounted, the file is read from the external storage root; otherwise
            // from the app's private files directory.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                mFileTemp = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
            } else {
                mFileTemp = new File(getFilesDir(), "temp.jpg");
            }

            bmp = AdjustBitmap.decodeFile(mFileTemp, screenHeight, screenWidth);
            bmp = AdjustBitmap.adjustImageOrientation(mFileTemp, bmp);
            bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
        }

        // With screenWidth 1080, a 4000x3000 picture becomes 1080x810 and a 3000x4000 one
        // 810x1080; a 500x400 picture is scaled up to 1080x864.
        bmp = getResizedBitmap(bmp, screenWidth);
        cropImageView.setImageBitmap(bmp);

        super.onCreate(savedInstanceState);

    }

    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        // A ratio of exactly 1 takes the else branch, so a square becomes maxSize by maxSize.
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
        if (isFromMain) {

            Intent intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Runs from onCreate before screenWidth and screenHeight are set; the posted runnable reads
     * them 500 ms later, after onCreate has filled them in.
     */
    void findById() {

        cropImageView = (CropImageView) findViewById(R.id.cropImageView);

        cropImageView.setFixedAspectRatio(false);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cropImageView.setAspectRatio(screenWidth, screenHeight);
            }
        }, 500);

        btnDone = (ImageView) findViewById(R.id.btnDone);
        imageViewBack = (ImageView) findViewById(R.id.imageViewBack);

        imageViewBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The crop is saved before any screen change, so both branches below start after
                // the file is written.
                Utils.saveBitmapImage(cropImageView.getCroppedImage());

                if (isFromMain) {
                    // Clearing the shared Uri makes the next crop in this flow read temp.jpg
                    // unless another Uri is set first.
                    Utils.selectedImageUri = null;

                    Intent intentP = new Intent(CropImageActivity.this, FormalsActivity.class);
                    intentP.putExtra("isFromMain", true);
                    startActivity(intentP);
                    // The ad is shown before finish(), so it opens over the screen that comes
                    // next.
                    showInterstitial();
                    finish();

                } else {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    showInterstitial();
                    finish();
                }
            }
        });
    }

    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    private com.facebook.ads.InterstitialAd fbinterstitialAd;

    AdView adView;
    private com.facebook.ads.AdView fbadView;

    /**
     * Builds a new Google banner and interstitial on every resume. The Facebook interstitial from
     * the previous call is destroyed before a new one is loaded with video caching.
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

        interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd.setAdUnitId(Utils.admobInt);
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest interstitial_adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(interstitial_adRequest);
        }

        if (fbinterstitialAd != null) {
            fbinterstitialAd.destroy();
            fbinterstitialAd = null;
        }
        fbinterstitialAd = new com.facebook.ads.InterstitialAd(this, Utils.fbInt);
        fbinterstitialAd.setAdListener(this);
        fbinterstitialAd.loadAd(EnumSet.of(CacheFlag.VIDEO));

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

    /**
     * The Facebook ad wins when both are loaded; if neither is ready, nothing is shown and
     * navigation goes on.
     */
    private void showInterstitial() {
        if (fbinterstitialAd != null && fbinterstitialAd.isAdLoaded()) {
            fbinterstitialAd.show();
        } else if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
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

        Log.e("Banner", "Destroy");
        super.onDestroy();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // The Facebook interstitial reports here too, but only the banner's errors are logged.
        if (ad == fbadView) {
            Log.e("Banner", "Error");
        }
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        // Nulling the reference makes showInterstitial skip it until the next onResume loads a new
        // one.
        fbinterstitialAd.destroy();
        fbinterstitialAd = null;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // The interstitial's load events also reach this method and are ignored.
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
