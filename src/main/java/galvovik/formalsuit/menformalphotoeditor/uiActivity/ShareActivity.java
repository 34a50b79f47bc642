/*
 * Shows one saved image, lets the user share it, delete it, or leave, and runs banner and
 * interstitial ads from two ad libraries. onCreate reads the "ImagePath" and "isfrommain" extras,
 * decodes the image into the preview and wires every button. onResume then rebuilds all ads
 * through loadAds, and it does so again each time the activity returns to the foreground.
 * Confirming a delete removes the file, posts showInterstitial one second later, and leaves
 * through onBackPressed, which picks HomeActivity or CreationActivity by the "isfrommain" value.
 * onDestroy releases both banners.
 */
package galvovik.formalsuit.menformalphotoeditor.uiActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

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

/**
 * The activity is the listener for both com.facebook.ads objects, the banner fbadView and the
 * interstitial fbinterstitialAd, so the callbacks compare the Ad argument against fbadView to tell
 * them apart.
 */
public class ShareActivity extends Activity implements AdListener, InterstitialAdListener {
    ImageView back, facebook, whatsapp, instagram, more, delete, img;
    LinearLayout adSpace;
    /**
     * Filesystem path of the image, read once in onCreate; decoding, all four share intents and
     * the delete all use it.
     */
    String path;
    Bundle extras;
    AdView adView;
    /**
     * Holds the "isfrommain" extra: "0" sends the user back to HomeActivity, and any other value
     * sends them to CreationActivity. CustomAdapter passes "1".
     */
    String Get_Screen;
    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    private com.facebook.ads.AdView fbadView;
    private InterstitialAd fbinterstitialAd;

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, when adView is still null. On later resumes the
        // old Google banner is removed and destroyed here, so adSpace never holds two banners.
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
        setContentView(R.layout.activity_share);
        // adSpace holds only the Google banner; the Facebook banner goes into banner_container
        // inside loadAds.
        adSpace = (LinearLayout) findViewById(R.id.last);
        adSpace.setOrientation(LinearLayout.VERTICAL);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        back = (ImageView) findViewById(R.id.back);
        facebook = (ImageView) findViewById(R.id.facebook);
        whatsapp = (ImageView) findViewById(R.id.whatsapp);
        instagram = (ImageView) findViewById(R.id.instagram);
        more = (ImageView) findViewById(R.id.more);
        delete = (ImageView) findViewById(R.id.delete);
        img = (ImageView) findViewById(R.id.displayimage);
        extras = getIntent().getExtras();
        Get_Screen = extras.getString("isfrommain");
        // Get_Screen must be set here, because onBackPressed calls equals on it with no null
        // check.
        path = getIntent().getExtras().getString("ImagePath");
        try {
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // Default options decode the file at full size. decodeFile returns null rather than
            // throwing when it can't decode the file, which leaves the preview empty without the
            // toast.
            Bitmap bitmap = BitmapFactory.decodeFile(path, bmOptions);
            img.setImageBitmap(bitmap);
        } catch (Exception exception) {
            Toast.makeText(getApplicationContext(), "Unable to Load Image", Toast.LENGTH_SHORT).show();
        }

        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        facebook.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                String applicationName = getResources().getString(R.string.app_name);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, applicationName);
                File file = new File(path);
                // The authority is the package name plus ".provider". A FileProvider must be
                // declared with that authority and with paths that cover path, or getUriForFile
                // throws IllegalArgumentException.
                Uri bmpUri = FileProvider.getUriForFile(ShareActivity.this, getApplicationContext().getPackageName() + ".provider", file);
                shareIntent.setType("image/jpg");
                // setPackage limits the chooser to the one package named here. The other
                // fixed-target buttons below follow the same pattern.
                shareIntent.setPackage("com.facebook.katana");
                shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                startActivity(Intent.createChooser(shareIntent, "Share Image"));
            }
        });

        whatsapp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                String applicationName = getResources().getString(R.string.app_name);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, applicationName);
                File file = new File(path);
                Uri bmpUri = FileProvider.getUriForFile(ShareActivity.this, getApplicationContext().getPackageName() + ".provider", file);
                shareIntent.setType("image/jpg");
                shareIntent.setPackage("com.whatsapp");
                shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                startActivity(Intent.createChooser(shareIntent, "Share Image"));

            }
        });

        instagram.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                String applicationName = getResources().getString(R.string.app_name);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, applicationName);
                File file = new File(path);
                Uri bmpUri = FileProvider.getUriForFile(ShareActivity.this, getApplicationContext().getPackageName() + ".provider", file);

                shareIntent.setType("image/jpg");
                shareIntent.setPackage("com.instagram.android");
                shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                startActivity(Intent.createChooser(shareIntent, "Share Image"));
            }
        });

        // Same intent as the buttons above but with no target package, so any app that accepts
        // ACTION_SEND for images is offered.
        more.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                String applicationName = getResources().getString(R.string.app_name);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, applicationName);
                File file = new File(path);
                Uri bmpUri = FileProvider.getUriForFile(ShareActivity.this, getApplicationContext().getPackageName() + ".provider", file);

                shareIntent.setType("image/jpg");
                shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                startActivity(Intent.createChooser(shareIntent, "Share Image"));
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ShareActivity.this);
                alertDialogBuilder.setMessage("Sure to Delete ?");
                alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        try {
                            File fdelete = new File(path);
                            // File.delete reports failure by returning false, not by throwing. The
                            // catch therefore only covers exceptions from the scan and broadcast
                            // calls.
                            fdelete.delete();
                            File file = new File(path);
                            // Scanning the now-missing path, and broadcasting
                            // ACTION_MEDIA_SCANNER_SCAN_FILE for it, let the media store drop its
                            // entry for the deleted file.
                            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null, null);
                            getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Unable To delete Image", Toast.LENGTH_SHORT).show();
                        }
                        Toast.makeText(getApplicationContext(), "Showing Ads...", Toast.LENGTH_SHORT).show();
                        // new Handler() binds to the looper of the current thread, which is the
                        // main thread in a dialog callback. showInterstitial therefore runs on the
                        // UI thread 1000 ms after onBackPressed has already started the next
                        // screen and finished this one.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                showInterstitial();
                            }
                        }, 1000);
                        onBackPressed();
                    }
                });
                alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });
                AlertDialog alert = alertDialogBuilder.create();
                alert.show();
            }
        });
    }

    /**
     * Overrides the back key without calling super. Both branches start the target screen with
     * NEW_TASK|CLEAR_TOP, which clears any activities above an existing instance of it, and then
     * finish this one.
     */
    public void onBackPressed() {
        if (Get_Screen.equals("0")) {
            Intent share = new Intent(ShareActivity.this, HomeActivity.class);
            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(share);
            finish();
        } else {
            Intent share = new Intent(ShareActivity.this, CreationActivity.class);
            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(share);
            finish();
        }
    }

    /**
     * Runs on every resume. It builds the Google SMART_BANNER in adSpace and a Google
     * interstitial, then a Facebook interstitial with VIDEO caching and a 50 dp Facebook banner in
     * banner_container. The unit IDs come from static fields in Utils.
     */
    private void loadAds() {
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(Utils.admobBanner);
        final AdRequest adRequest = new AdRequest.Builder().build();
        adSpace.addView(adView);
        adView.loadAd(adRequest);

        interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd.setAdUnitId(Utils.admobInt);
        if (!interstitialAd.isLoading()
                && !interstitialAd.isLoaded()) {
            AdRequest adRequest1 = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest1);
        }

        // Any earlier Facebook interstitial is destroyed before a new one takes the field. Its
        // listener is this activity, so onInterstitialDismissed can release it.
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
        // Clearing banner_container drops the view of the banner destroyed just above before the
        // new one is attached.
        adContainer.removeAllViews();
        adContainer.addView(fbadView);
        fbadView.setAdListener(this);
        fbadView.loadAd();
    }

    /**
     * The Facebook interstitial wins when both are loaded, and the Google one is only a fallback.
     * If neither has finished loading, nothing is shown.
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
        // Only the two banners are released here; the interstitials are left as they are.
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

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        fbinterstitialAd.destroy();
        fbinterstitialAd = null;
    }

}
