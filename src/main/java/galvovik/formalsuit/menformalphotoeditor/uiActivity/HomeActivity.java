/*
 * Start screen: it creates the app's storage folder and the shared temp.jpg camera file, then
 * routes taps to gallery pick, camera capture, My Work, privacy, rating, the developer page and
 * sharing. Gallery and camera results both open CropImageActivity with isFromMain set. A gallery
 * URI is stored in the static Utils.selectedImageUri, while a camera result clears it because the
 * photo sits in mFileTemp. onResume rebuilds the AdMob and Facebook banners and interstitials, and
 * the keep-screen-on flag is set on resume and cleared on stop.
 */
package galvovik.formalsuit.menformalphotoeditor.uiActivity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import java.util.EnumSet;

import galvovik.formalsuit.menformalphotoeditor.R;
import galvovik.formalsuit.menformalphotoeditor.utils.Utils;

public class HomeActivity extends Activity implements View.OnClickListener, AdListener, InterstitialAdListener {

    public ImageView btnCamera, btnGallery, btnMyWork, privacy, rate, more, share;
    String Tag = HomeActivity.class.getSimpleName();
    File f1;
    /**
     * The camera output file, set in onCreate; it is public static so other classes can reach the
     * same path.
     */
    public static File mFileTemp;
    Uri selectedImageUri;

    /**
     * Request codes for startActivityForResult, matched again in onActivityResult.
     */
    public static final int RESULT_FROM_CAMERA = 1;
    public static final int RESULT_FROM_GALLERY = 2;
    LinearLayout adSpace;

    AdView adView;
    private com.facebook.ads.AdView fbadView;

    private InterstitialAd fbinterstitialAd;
    private com.google.android.gms.ads.InterstitialAd interstitialAd;

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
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
        setContentView(R.layout.activity_home);

        // An empty builder installs a VM policy with no detections or penalties, replacing any
        // earlier policy for the whole process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        adSpace = (LinearLayout) findViewById(R.id.last);
        adSpace.setOrientation(LinearLayout.VERTICAL);

        // The app's folder under the storage root, where the editor saves and My Work lists.
        File root2 = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
        if (!root2.exists()) {
            root2.mkdir();
        }
        // Checks the same folder again with mkdirs, which also creates any missing parent folders;
        // a failure is only logged and startup goes on.
        File newdir = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
        if (!newdir.exists()) {
            if (!newdir.mkdirs()) {
                Log.d("App", "failed to create directory");
            }
        }

        // Must match the rule CropImageActivity2 uses to find temp.jpg, or the captured photo
        // would be looked for in the wrong place.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        } else {
            mFileTemp = new File(getFilesDir(), "temp.jpg");
        }

        // Called after setContentView, because the lookups need the inflated layout.
        FIND_VIEW_BY_ID();
    }

    private void FIND_VIEW_BY_ID() {

        btnGallery = (ImageView) findViewById(R.id.gallery);
        btnGallery.setOnClickListener(this);

        btnCamera = (ImageView) findViewById(R.id.camera);
        btnCamera.setOnClickListener(this);

        btnMyWork = (ImageView) findViewById(R.id.mywork);
        btnMyWork.setOnClickListener(this);

        privacy = (ImageView) findViewById(R.id.privacy);
        privacy.setOnClickListener(this);

        rate = (ImageView) findViewById(R.id.rate);
        rate.setOnClickListener(this);

        more = (ImageView) findViewById(R.id.more);
        more.setOnClickListener(this);

        share = (ImageView) findViewById(R.id.share);
        share.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gallery:
                // The picked image comes back as a content URI in onActivityResult under
                // RESULT_FROM_GALLERY.
                Intent intent2 = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent2, RESULT_FROM_GALLERY);
                break;

            case R.id.camera:
                try {
                    // Blocks the main thread for half a second before the camera opens; an
                    // interrupt only prints the trace and the capture goes ahead.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The authority must match a FileProvider declared for the package, otherwise
                // getUriForFile throws. The camera writes the full photo to this URI, so the
                // result intent's data is not used.
                Uri photoURI = FileProvider.getUriForFile(HomeActivity.this, getApplicationContext().getPackageName() + ".provider", mFileTemp);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(intent, RESULT_FROM_CAMERA);
                break;

            case R.id.mywork:
                // My Work opens, an interstitial is tried on top of it, and this screen finishes,
                // so Back from My Work does not return here.
                Intent in = new Intent(HomeActivity.this, CreationActivity.class);
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);

                showInterstitial();

                finish();
                break;

            case R.id.more:
                // Opens the developer's page in a viewer app, with the package name as a query
                // parameter.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://apps.example/advert/morebydeveloper_view.php?a=" + getPackageName())));
                break;

            case R.id.privacy:
                // Home finishes after privacy opens, so it is not kept underneath.
                Intent in_privacy = new Intent(HomeActivity.this, PrivacyActivity.class);
                startActivity(in_privacy);
                finish();
                break;

            case R.id.rate:
                // A market: URI only opens if a store app handles it; without one, nothing opens.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent rateintent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(rateintent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.share:
                try {
                    // The message embeds this package's store link; any failure while building or
                    // launching the chooser is ignored silently.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Men Formal Photo Suit Editor");
                    String shareMessage = "Download Men Formal Photo Suit Editor App From   - https://play.google.com/store/apps/details?id=" + getPackageName();
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    startActivity(Intent.createChooser(shareIntent, "Share Application"));
                } catch (Exception e) {
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks and captures are ignored, and the user stays on this screen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESULT_FROM_GALLERY:
                    // The gallery returns the chosen image's URI in the result data, which is
                    // shared through Utils for the crop screen.
                    selectedImageUri = data.getData();
                    Utils.selectedImageUri = selectedImageUri;
                    Intent in2 = new Intent(HomeActivity.this, CropImageActivity.class);
                    in2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    in2.putExtra("isFromMain", true);
                    startActivity(in2);
                    break;

                case RESULT_FROM_CAMERA:
                    // The camera wrote to mFileTemp, so the shared gallery URI is cleared rather
                    // than set.
                    Utils.selectedImageUri = null;
                    Intent in = new Intent(HomeActivity.this, CropImageActivity.class);
                    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    in.putExtra("isFromMain", true);
                    startActivity(in);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes by default; the extra finish leaves the result the
        // same.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onStop() {
        // Keep-screen-on is cleared when the activity stops; onResume sets it again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }

    /**
     * Called on every resume; each ad object from the previous call is replaced.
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
        // The AdMob interstitial is always newly created just above, so this check passes and a
        // load is requested.
        if ((!interstitialAd.isLoading()) && (!interstitialAd.isLoaded())) {
            AdRequest adRequest2 = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest2);
        }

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
        // Used when My Work opens; Facebook is preferred, AdMob is the fallback, and nothing shows
        // if neither has loaded.
        if (fbinterstitialAd != null && fbinterstitialAd.isAdLoaded()) {
            fbinterstitialAd.show();
        } else if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onDestroy() {

        // Releases both banners; the interstitials are only released when dismissed or replaced by
        // loadAds.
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
        // Compares by identity, so only banner events are logged and interstitial callbacks that
        // share this listener pass silently.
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
        // After a dismissal the field is null, so showInterstitial falls back to AdMob until the
        // next resume loads a new one.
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
