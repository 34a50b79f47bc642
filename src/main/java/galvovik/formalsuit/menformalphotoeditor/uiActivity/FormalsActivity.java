/*
 * Shows a background photo, lets the user place sticker images on top of it, and saves the
 * combined picture as a JPEG before opening ShareActivity. onCreate decodes the first photo,
 * either from Utils.selectedImageUri or from temp.jpg. FIND_VIEW_BY_ID then wires the buttons,
 * builds the sticker list from assets and a private folder, and fills the grid. Each grid tap
 * inflates a new SingleFingerView into flEditor and records it in viewsList. sfv always points at
 * the newest sticker, and the opacity seek bar acts on it. The background can be replaced through
 * the camera or gallery, then CropImageActivity2, with the result passed back through Utils fields
 * or temp2.jpg. Banner and interstitial ads are rebuilt on every resume, and an interstitial is
 * shown after a successful save.
 */
package galvovik.formalsuit.menformalphotoeditor.uiActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumSet;

import galvovik.formalsuit.menformalphotoeditor.R;
import galvovik.formalsuit.menformalphotoeditor.stickers.HsItem;
import galvovik.formalsuit.menformalphotoeditor.stickers.SingleFingerView;
import galvovik.formalsuit.menformalphotoeditor.utils.AdjustBitmap;
import galvovik.formalsuit.menformalphotoeditor.utils.TouchImageView;
import galvovik.formalsuit.menformalphotoeditor.utils.Utils;

public class FormalsActivity extends Activity implements OnClickListener,
        OnItemClickListener,AdListener, InterstitialAdListener  {
    /**
     * Display height and width in pixels, read in onCreate before any decoding, because they bound
     * the size of the decoded photos.
     */
    int h, w;
    /**
     * The most recently added sticker; seek bar changes apply to this view only, so earlier
     * stickers keep the alpha they were given.
     */
    public SingleFingerView sfv;
    /**
     * Every sticker view placed in flEditor, in insertion order; each view's tag is set to its
     * index in this list at the time it is added.
     */
    public ArrayList<SingleFingerView> viewsList = new ArrayList<SingleFingerView>();
    String Tag = FormalsActivity.class.getSimpleName();
    GridView gv;
    ImageAdapter adapter;
    /**
     * croppedImage is the background shown in ivPhotoImages; croppedEditImage holds a replacement
     * background decoded after a crop and is then copied into croppedImage.
     */
    Bitmap croppedImage,croppedEditImage;
    Matrix matrix = new Matrix();
    /**
     * mFileTemp receives camera output and is the first-photo source when no Uri is set;
     * mFileTemp2 is read after cropping when Utils.selectedImageUri2 is null.
     */
    File mFileTemp,mFileTemp2;
    String path;
    ImageView btnSave, btnGallery, btnOpacity, btnGhost,btnback;
    File file;
    TouchImageView ivPhotoImages;
    Uri selectedImageUri,selectedImageUri2;
    String applicationName;
    File mGalleryFolder;
    FrameLayout flEditor;
    /**
     * Static so other screens can read it; holds the trimmed composite written by the last
     * saveImage call.
     */
    public static Bitmap selectedImg;
    DisplayMetrics Dm;
    /**
     * Static decoded bitmap of the last chosen sticker; the RESULT_FROM_STICKER branch of
     * onActivityResult also builds its drawable from it.
     */
    public static Bitmap bmp;
    private ImageLoader imageLoader;
    String[] folders;
    String[] StickerFolder;
    String folderName;
    int pos = 0;
    DisplayImageOptions optsFull, optsThumb;
    private Uri mImageSavedUri;
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them.
     */
    public static final int RESULT_FROM_CAMERA = 1;
    public static final int RESULT_FROM_GALLERY = 2;
    public static final int RESULT_FROM_STICKER = 4;
    public static final int BACK_FROM_ACTIVITY = 98;
    SeekBar Opacity_seekBar;
    /**
     * Index in viewsList of the newest sticker, updated each time one is added.
     */
    public static int selectedPos;
    FrameLayout.LayoutParams params;
    RelativeLayout llseekbar, frme;

    String[] names;
    /**
     * Backing list for the grid: asset stickers first, then files from the private Stickers
     * folder; onItemClick relies on this order.
     */
    ArrayList<HsItem> stickerItems = new ArrayList<HsItem>();
    int BitWidth, BitHeight,BitWidth2, BitHeight2;
    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the display on while the editor is visible; onStop clears the flag.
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
        setContentView(R.layout.activity_formals);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Log.d(Tag,"Name Of Tag is : "+Tag);
        Dm = new DisplayMetrics();
        // The metrics must be read before the photo is decoded, because h is passed as the size
        // bound.
        getWindowManager().getDefaultDisplay().getMetrics(Dm);
        h = Dm.heightPixels;
        w = Dm.widthPixels;
        // adSpace is assigned here because onResume, which follows onCreate, calls removeAllViews
        // on it.
        adSpace = (LinearLayout) findViewById(R.id.last);
        adSpace.setOrientation(LinearLayout.VERTICAL);

        // create folder
        applicationName = getResources().getString(R.string.app_name);
        // Ensures the app folder on external storage exists; getOutPutPath writes into the same
        // path.
        mGalleryFolder = createFolders();
        // Both temp files go to the external storage root when it is mounted and to the app's
        // internal files directory otherwise.
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            mFileTemp2 = new File(Environment.getExternalStorageDirectory(), "temp2.jpg");
        } else {
            mFileTemp2 = new File(getFilesDir(), "temp2.jpg");
        }
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(),"temp.jpg");
        } else {
            mFileTemp = new File(getFilesDir(), "temp.jpg");
        }
        // A non-null Utils.selectedImageUri means a picked image is the source; otherwise the
        // photo is read from mFileTemp. An IOException here leaves croppedImage null.
        if (Utils.selectedImageUri != null) {
            selectedImageUri = Utils.selectedImageUri;
            try {
                croppedImage = AdjustBitmap.getCorrectlyOrientedImage(
                        getApplicationContext(), selectedImageUri, h);
                BitWidth = croppedImage.getWidth();
                BitHeight = croppedImage.getHeight();
                Log.d(Tag, "bit width"+BitWidth);
                Log.d(Tag, "bit height"+BitHeight);
                // Scaling to the bitmap's own width and height keeps its size; the copy that
                // follows yields a mutable ARGB_8888 bitmap.
                croppedImage = Bitmap.createScaledBitmap(croppedImage,BitWidth , BitHeight, false);
                croppedImage = croppedImage.copy(Bitmap.Config.ARGB_8888, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {

            croppedImage = AdjustBitmap.decodeFile(mFileTemp, h, w);
            croppedImage = AdjustBitmap.adjustImageOrientation(mFileTemp,
                    croppedImage);

            BitWidth = croppedImage.getWidth();
            BitHeight = croppedImage.getHeight();

            croppedImage = Bitmap.createScaledBitmap(croppedImage,BitWidth , BitHeight, false);
            croppedImage = croppedImage.copy(Bitmap.Config.ARGB_8888, true);

        }

        try {
            // An IOException is swallowed here and leaves StickerFolder null.
            StickerFolder = getAssets().list("stickers");
        } catch (IOException e1) {

        }
        // This must run after croppedImage is decoded, because it puts that bitmap into the
        // zoomable view.
        FIND_VIEW_BY_ID();

    }

    /**
     * Binds the views and listeners, builds stickerItems, initialises the image loader before the
     * grid adapter needs it, and starts in ghost mode with the seek bar hidden.
     */
    private void FIND_VIEW_BY_ID() {

        flEditor = (FrameLayout) findViewById(R.id.flEditor);
        ivPhotoImages = (TouchImageView) findViewById(R.id.ZoomableImageView);
        ivPhotoImages.setImageBitmap(croppedImage);
        // These are logged before the first layout pass, so they normally print 0.
        Log.d(Tag, "ivPhotoImages width"+ivPhotoImages.getWidth());
        Log.d(Tag, "ivPhotoImages height"+ivPhotoImages.getHeight());

        btnSave = (ImageView) findViewById(R.id.btnOk);
        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // hidePushView runs on every placed sticker before saveImage captures flEditor, so
                // whatever it hides is left out of the saved picture.
                for (int y = 0; y < viewsList.size(); y++) {
                    viewsList.get(y).hidePushView();
                    sfv.hidePushView();
                }
                // A failed save keeps the editor open. The interstitial is requested after the
                // share screen is started and before this activity finishes.
                if (!saveImage()) {
                    Toast.makeText(getApplicationContext(), "Unable to Save Image", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent i = new Intent(getApplicationContext(),
                        ShareActivity.class);
                // file is the field that saveImage has just written; the local file declared later
                // in this method does not shadow it here.
                i.putExtra("ImagePath", file.getAbsolutePath());
                i.putExtra("isfrommain", "0");
                startActivity(i);
                showInterstitial();
                finish();

            }
        });
        btnback = (ImageView) findViewById(R.id.imageViewBack);
        btnback.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // CLEAR_TOP brings back an existing HomeActivity instead of stacking a new one,
                // matching onBackPressed.
                Intent in = new Intent(FormalsActivity.this,
                        HomeActivity.class);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);

                finish();

            }
        });

        btnGhost = (ImageView) findViewById(R.id.btnGhost);
        btnGhost.setOnClickListener(this);
        btnOpacity = (ImageView) findViewById(R.id.btnOpacity);
        btnOpacity.setOnClickListener(this);
        btnGallery = (ImageView) findViewById(R.id.btnGallery);
        btnGallery.setOnClickListener(this);
        params = new FrameLayout.LayoutParams(w, h);
        params.leftMargin = 0;
        params.topMargin = 0;
        params.gravity = Gravity.CENTER;
        llseekbar = (RelativeLayout) findViewById(R.id.skbar);
        frme = (RelativeLayout) findViewById(R.id.frme);
        Opacity_seekBar = (SeekBar) findViewById(R.id.seekBar1);
        // The default maximum is already 100, so progress 70 holds; the listener is attached
        // afterwards, so this initial value does not change Utils.StickerOpaProgsVal.
        Opacity_seekBar.setProgress(70);
        Opacity_seekBar.setMax(100);
        Opacity_seekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Progress maps linearly to alpha, so 70 gives 0.7. The value is stored
                        // only while a sticker exists, and new stickers start with the stored
                        // value.
                        if (sfv != null) {
                            sfv.setStickerAlpha(progress / 100.0f);
                            Utils.StickerOpaProgsVal = progress;
                        }

                    }
                });
        try {
            // Only the first asset folder under stickers is listed into the grid.
            folders = getAssets().list("stickers");
        } catch (IOException e1) {

        }
        folderName = "punjabi_turbuns";
        stickerItems.clear();
        names = getNames("stickers/" + folders[0]);
        for (String str : names) {
            stickerItems.add(new HsItem("assets://" + str, true));
        }

        // This local file shadows the field. The private folder is created if missing, so
        // listFiles is called on an existing directory.
        File file = new File(getFilesDir() + "/" + "Stickers" + "/"
                + folderName);
        if (!file.exists()) {
            file.mkdirs();
        }

        for (File file2 : file.listFiles()) {
            stickerItems.add(new HsItem("file://" + file2.getAbsolutePath(), true));
        }
        // The singleton must be initialised before getInstance is used and before the adapter's
        // getView calls displayImage.
        initImageLoader();
        imageLoader = ImageLoader.getInstance();
        gv = (GridView) findViewById(R.id.horizontal_gridView);
        adapter = new ImageAdapter(this);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(this);

        // Sets the same initial state as the btnGhost case in onClick.
        btnOpacity.setImageResource(R.drawable.opacity_unpress);
        btnGhost.setImageResource(R.drawable.ghost_press);
        setResult(RESULT_FROM_STICKER, new Intent());
        llseekbar.setVisibility(View.GONE);
        frme.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // btnGhost and btnOpacity toggle between showing frme and showing the seek bar, swapping
        // their pressed and unpressed icons; btnGallery opens the photo source dialog.
        switch (v.getId()) {

            case R.id.btnGallery:
                selectPhoto();
                break;

            case R.id.btnGhost:
                btnOpacity.setImageResource(R.drawable.opacity_unpress);
                btnGhost.setImageResource(R.drawable.ghost_press);
                setResult(RESULT_FROM_STICKER, new Intent());
                llseekbar.setVisibility(View.GONE);
                frme.setVisibility(View.VISIBLE);
                break;

            case R.id.btnOpacity:
                llseekbar.setVisibility(View.VISIBLE);
                frme.setVisibility(View.GONE);
                btnOpacity.setImageResource(R.drawable.opacity_press);
                btnGhost.setImageResource(R.drawable.ghost_unpress);
                break;

            default:
                break;
        }
    }

    /**
     * Both branches pick the external storage root. The result is the app-named folder, or the
     * root itself when the folder cannot be created.
     */
    private File createFolders() {
        File baseDir;
        if (Build.VERSION.SDK_INT < 8) {
            baseDir = Environment.getExternalStorageDirectory();
        } else {
            baseDir = Environment.getExternalStorageDirectory();
        }

        if (baseDir == null)
            return Environment.getExternalStorageDirectory();

        File appFolder = new File(baseDir, applicationName);

        if (appFolder.exists())
            return appFolder;
        if (appFolder.mkdirs())
            return appFolder;

        return Environment.getExternalStorageDirectory();
    }

    public Bitmap getFrameBitmap() {
        // A copy is made with createBitmap so the returned bitmap stays valid after
        // destroyDrawingCache releases the cache.
        flEditor.postInvalidate();
        // Without it the view will have a dimension of 0,0 and the bitmap will
        // be null
        flEditor.setDrawingCacheEnabled(true);
        flEditor.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(flEditor.getDrawingCache());
        flEditor.destroyDrawingCache(); // clear drawing cache
        return bitmap;
    }

    /**
     * Crops the bitmap to the bounding box of pixels whose ARGB value is not 0. Fully transparent
     * black counts as empty, while opaque black, 0xFF000000, counts as content.
     */
    public static Bitmap TrimBitmap(Bitmap bmp) {
        int imgHeight = bmp.getHeight();
        int imgWidth = bmp.getWidth();

        int smallX = -1;
        int smallY = -1;
        int largeX = -1;
        int largeY = -1;

        // Each scan stops once its bound has been set; -1 means "unset"
        for (int i = 0; i < imgWidth && smallX == -1; i++) {
            for (int j = 0; j < imgHeight; j++) {
                if (bmp.getPixel(i, j) != 0) {
                    smallX = i;
                    break;
                }
            }
        }

        // Scans from the right edge.
        for (int i = imgWidth - 1; i >= 0 && largeX == -1; i--) {
            for (int j = 0; j < imgHeight; j++) {
                if (bmp.getPixel(i, j) != 0) {
                    largeX = i;
                    break;
                }
            }
        }

        // Scans rows from the top for smallY; the next loop scans rows from the bottom for largeY,
        // in the same way as the column scans.
        for (int i = 0; i < imgHeight && smallY == -1; i++) {
            for (int j = 0; j < imgWidth; j++) {
                if (bmp.getPixel(j, i) != 0) {
                    smallY = i;
                    break;
                }
            }
        }

        for (int i = imgHeight - 1; i >= 0 && largeY == -1; i--) {
            for (int j = 0; j < imgWidth; j++) {
                if (bmp.getPixel(j, i) != 0) {
                    largeY = i;
                    break;
                }
            }
        }
        // The crop spans the first through the last non-empty column and row. Worked example: a
        // 100x50 bitmap whose content spans columns 10..89 gives smallX 10, largeX 89 and width 80.
        // If every pixel is 0, the bounds stay -1 and createBitmap throws IllegalArgumentException.
        bmp = Bitmap.createBitmap(bmp, smallX, smallY, largeX - smallX + 1, largeY
                - smallY + 1);
        return bmp;
    }

    /**
     * Returns true only when every step succeeds. Any exception, including TrimBitmap's
     * IllegalArgumentException for an all-empty frame, is caught and returns false, and the Save
     * button then keeps the editor open.
     */
    private boolean saveImage() {
        boolean result = false;

        path = getOutPutPath();
        file = new File(path);
        // The timestamped name makes a clash unlikely, but an existing file is removed first so
        // the new JPEG replaces it.
        if (file.exists()) {
            file.delete();
        }

        try {
            selectedImg = getFrameBitmap();
            mImageSavedUri = Uri.parse("file://" + file.getPath());
            FileOutputStream outputStream = new FileOutputStream(file);
            // Trimming happens after capture and before compression, so the JPEG holds only the
            // non-empty area. JPEG has no alpha, so any transparent pixels left inside the box are
            // written without transparency.
            selectedImg = FormalsActivity.TrimBitmap(selectedImg);
            selectedImg.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            // The file is registered both through MediaScannerConnection and through the scan
            // broadcast in refreshGallery, so it appears in gallery apps.
            MediaScannerConnection.scanFile(this,
                    new String[]{file.getAbsolutePath()},
                    new String[]{"image/jpg"}, null);
            refreshGallery(file);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void refreshGallery(File file) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    /**
     * The millisecond timestamp gives each save its own name; for example, app name A and time
     * 1700000000000 give <external root>/A/Formals_1700000000000.jpg.
     */
    public String getOutPutPath() {

        return Environment.getExternalStorageDirectory() + "/" + applicationName
                + "/Formals_" + System.currentTimeMillis() + ".jpg";
    }

    private void selectPhoto() {
        // The click handler matches options by their text, so these strings must stay in step with
        // the comparisons below.
        final CharSequence[] options = {"Capture Photo", "Choose from Gallery","Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(FormalsActivity.this);
        builder.setTitle("Select Image From...!");
        builder.setItems(options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Capture Photo")) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Intent intentCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes its full-size result to mFileTemp; onActivityResult then
                    // starts CropImageActivity2 rather than reading this file itself.
                    intentCapture.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(mFileTemp));
                    startActivityForResult(intentCapture, RESULT_FROM_CAMERA);
                } else if (options[item].equals("Choose from Gallery")) {

                    Intent pictureActionIntent = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    pictureActionIntent.setType("image/*");
                    startActivityForResult(pictureActionIntent,RESULT_FROM_GALLERY);
                    Log.d(Tag, "RESULT_FROM_GALLERY");
                } else {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Scales the source to cover newWidth by newHeight and centres it, cutting off the overflow.
     * For example, a 200x100 source into 100x100 gives xScale 0.5, yScale 1.0 and scale 1.0, so it
     * draws at 200x100 with left -50, trimming 50 px from each side.
     */
    public Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width,
        // respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source
        // bitmap
        RectF targetRect = new RectF(left, top, left + scaledWidth, top
                + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our
        // new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight,
                source.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);

        return dest;
    }

    /**
     * Returns the entries of an asset folder as full asset paths; for example, root stickers/f
     * with entry a.png gives stickers/f/a.png, which AssetManager.open accepts.
     */
    private String[] getNames(String root) {
        String[] files = null;
        try {
            files = getAssets().list(root);
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < files.length; i++) {
            files[i] = root + "/" + files[i];
        }

        return files;
    }

    /**
     * Grid adapter over stickerItems; it reuses cell views through ViewHolder so each recycled
     * cell only needs a new image load.
     */
    private class ImageAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;
        public Activity activity;
        int width;

        public ImageAdapter(Activity a) {
            activity = a;
            inflater = a.getLayoutInflater();
            // This is a quarter of the screen width minus 14; for example, 1080 px gives 256.
            width = activity.getResources().getDisplayMetrics().widthPixels / 4 - 14;
        }

        @Override
        public int getCount() {
            return stickerItems.size();
        }

        @Override
        public Object getItem(int position) {
            return stickerItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                Resources r = Resources.getSystem();
                // Each cell is 90dp square, converted with the system display density; at density
                // 2.0 this is 180 px.
                float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, r.getDisplayMetrics());
                convertView = inflater.inflate(R.layout.sub_sticker_img_raw, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams((int) px, (int) px));
                holder.iv = (ImageView) convertView.findViewById(R.id.ivpip_tiny);
                holder.iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            HsItem item = stickerItems.get(position);
            // Available items load at full size without scaling, and others load through the
            // EXACTLY-scaled thumbnail options. Every item added in FIND_VIEW_BY_ID is marked
            // available.
            if (item.isAvailable)
                imageLoader.displayImage(item.path, holder.iv, optsFull);
            else
                imageLoader.displayImage(item.path, holder.iv, optsThumb);

            return convertView;
        }

        public class ViewHolder {
            ImageView iv;
        }

    }

    /**
     * Both option sets decode to ARGB_4444, which uses half the memory per pixel of ARGB_8888, and
     * the weak memory cache lets the garbage collector reclaim cached bitmaps.
     */
    private void initImageLoader() {

        optsFull = new DisplayImageOptions.Builder().cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE).showImageOnLoading(0)
                .bitmapConfig(Bitmap.Config.ARGB_4444).build();

        optsThumb = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_4444).build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this).defaultDisplayImageOptions(optsThumb)
                .memoryCache(new WeakMemoryCache()).build();

        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HsItem item = stickerItems.get(position);
        pos = position;
        adapter.notifyDataSetChanged();
        if (item.isAvailable) {
            try {
                // The asset stickers come first in stickerItems, the downloaded ones after them.
                InputStream in = position < names.length ? getAssets().open(names[position])
                        : new FileInputStream(item.path.replace("file://", ""));
                bmp = BitmapFactory.decodeStream(in);
                in.close();

                LayoutInflater vi = LayoutInflater.from(this);
                llseekbar.setVisibility(View.VISIBLE);
                frme.setVisibility(View.GONE);

                btnOpacity.setImageResource(R.drawable.opacity_press);
                btnGhost.setImageResource(R.drawable.ghost_unpress);
                // inflate with a non-null root attaches the layout to flEditor and returns
                // flEditor itself, so its last child is the sticker just added.
                FrameLayout frameLayout1 = (FrameLayout) vi.inflate(R.layout.raw_image_sticker, flEditor);
                sfv = (SingleFingerView) frameLayout1.getChildAt(frameLayout1.getChildCount() - 1);
                sfv.setTag(viewsList.size());
                viewsList.add(sfv);

                selectedPos = viewsList.size() - 1;
                Log.e("sticker", "" + selectedPos);
                Drawable drawable = new BitmapDrawable(bmp);
                sfv.setDrawable(drawable);
                // New stickers take the opacity last stored from the seek bar rather than the
                // bar's current position.
                sfv.setStickerAlpha(Utils.StickerOpaProgsVal / 100.0f);
                // Hides the push view on every sticker and then shows it only on the newest one.
                for (int o = 0; o < viewsList.size(); o++) {
                    viewsList.get(o).hidePushView();
                }
                if (sfv != null) {
                    sfv.hidePushView();
                }
                sfv.showPushView();
                Log.e(Tag,pos+"");

            } catch (Exception e) {
                // Reached when the sticker cannot be opened. Only bmp is set here; no sticker view
                // is added.
                bmp = BitmapFactory.decodeFile(item.path.replace("file://", ""));
            }

            setResult(Activity.RESULT_OK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESULT_FROM_STICKER:// select stickers
                    // Adds a sticker in the same way as onItemClick, then marks btnGhost with the
                    // edit background.
                    LayoutInflater vi = LayoutInflater.from(FormalsActivity.this);
                    FrameLayout frameLayout = (FrameLayout) vi.inflate(R.layout.raw_image_sticker, flEditor);
                    sfv = (SingleFingerView) frameLayout.getChildAt(frameLayout.getChildCount() - 1);
                    sfv.setTag(viewsList.size());
                    viewsList.add(sfv);
                    selectedPos = viewsList.size() - 1;
                    // requestCode is always RESULT_FROM_STICKER inside this case, so the drawable is
                    // always taken from the static bmp set before the sticker picker was opened.
                    if (requestCode == RESULT_FROM_STICKER) {
                        Drawable drawable = new BitmapDrawable(bmp);
                        sfv.setDrawable(drawable);
                        sfv.setStickerAlpha(Utils.StickerOpaProgsVal / 100.0f);
                    } else {
                        bmp = null;
                    }
                    for (int i = 0; i < viewsList.size(); i++) {
                        viewsList.get(i).hidePushView();
                    }
                    if (sfv != null) {
                        sfv.hidePushView();
                    }
                    sfv.showPushView();
                    btnGhost.setBackgroundResource(R.drawable.ghostedit);
                    break;

                case RESULT_FROM_GALLERY:
                    // The picked Uri is stored in Utils so CropImageActivity2 can read it, and the
                    // same field is checked again under BACK_FROM_ACTIVITY.
                    selectedImageUri2 = data.getData();
                    Utils.selectedImageUri2 = selectedImageUri2;

                    Intent i22 = new Intent(getApplicationContext(),
                            CropImageActivity2.class);
                    i22.putExtra("isFromMain2", true);
                    startActivityForResult(i22, BACK_FROM_ACTIVITY);
                    Log.d(Tag, "BACK_FROM_ACTIVITY");
                    break;
                case RESULT_FROM_CAMERA:
                    // Clearing the shared Uri makes the BACK_FROM_ACTIVITY case read mFileTemp2
                    // instead.
                    Utils.selectedImageUri2 = null;
                    Intent i2 = new Intent(getApplicationContext(),
                            CropImageActivity2.class);
                    i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i2.putExtra("isFromMain2", true);
                    startActivityForResult(i2, BACK_FROM_ACTIVITY);
                    Log.d(Tag, "BACK_FROM_ACTIVITY");
                    break;
                case BACK_FROM_ACTIVITY:
                    Log.d(Tag,"In BACK_FROM_ACTIVITY Yes*****");

                    if (Utils.selectedImageUri2 != null) {
                        Log.d(Tag,"Utils.selectedImageUri2 "+Utils.selectedImageUri2);
                        selectedImageUri2 = Utils.selectedImageUri2;
                        Log.d(Tag,"selectedImageUri2 "+selectedImageUri2);
                        // Any exception while decoding is swallowed, and the previous background
                        // stays on screen.
                        try {
                            croppedEditImage = AdjustBitmap
                                    .getCorrectlyOrientedImage(
                                            getApplicationContext(),
                                            selectedImageUri2, h);
                            BitWidth2 = croppedEditImage.getWidth();
                            BitHeight2 = croppedEditImage.getHeight();
                            croppedEditImage = Bitmap.createScaledBitmap(croppedEditImage,BitWidth2,BitHeight2, false);
                            croppedEditImage = croppedEditImage.copy(Bitmap.Config.ARGB_8888, true);
                            croppedImage = croppedEditImage;
                            Log.d(Tag,"croppedEditImage "+croppedEditImage);
                            ivPhotoImages.setImageBitmap(null);
                            ivPhotoImages.setImageBitmap(croppedImage);
                        } catch (Exception e) {

                        }
                    } else {
                        // The file is decoded within the h by w screen bound and rotated according
                        // to its orientation data, like the first photo in onCreate.
                        croppedEditImage = AdjustBitmap.decodeFile(mFileTemp2, h, w);
                        croppedEditImage = AdjustBitmap.adjustImageOrientation(mFileTemp2,croppedEditImage);
                        BitWidth2 = croppedEditImage.getWidth();
                        BitHeight2 = croppedEditImage.getHeight();
                        croppedEditImage = Bitmap.createScaledBitmap(croppedEditImage,BitWidth2,BitHeight2, false);
                        croppedEditImage = croppedEditImage.copy(Bitmap.Config.ARGB_8888, true);
                        croppedImage = croppedEditImage;
                        ivPhotoImages.setImageBitmap(croppedImage);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Returns to HomeActivity with CLEAR_TOP instead of the default back behaviour, the same
        // as the back button.
        Intent in = new Intent(FormalsActivity.this, HomeActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(in);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // The keep-screen-on flag added in onResume is cleared once the activity is no longer
        // visible.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }
    //----------------------------- ADS Set-----------------------------//
    AdView adView;
    LinearLayout adSpace;
    private InterstitialAd fbinterstitialAd;
    private com.google.android.gms.ads.InterstitialAd interstitialAd;

    /**
     * Builds a new smart banner into adSpace and requests both a Google and a Facebook
     * interstitial; onResume calls it after removing the previous banner.
     */
    private void loadAds() {
        {
            adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(Utils.admobBanner);
            AdRequest adRequest = new AdRequest.Builder().build();
            adSpace.addView(adView);
            adView.loadAd(adRequest);
        }
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd.setAdUnitId(Utils.admobInt);
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
        // Facebook
        if (fbinterstitialAd != null) {
            fbinterstitialAd.destroy();
            fbinterstitialAd = null;
        }

        fbinterstitialAd = new InterstitialAd(this, Utils.fbInt);
        fbinterstitialAd.setAdListener(this);
        // The CacheFlag.VIDEO flag asks the Facebook SDK to cache video assets while loading.
        fbinterstitialAd.loadAd(EnumSet.of(CacheFlag.VIDEO));

    }

    /**
     * Prefers the Facebook interstitial and falls back to the Google one; if neither has loaded,
     * nothing is shown and the save flow continues.
     */
    private void showInterstitial() {
        if (fbinterstitialAd != null && fbinterstitialAd.isAdLoaded()) {
            fbinterstitialAd.show();
        } else if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onAdClicked(Ad arg0) {
    }

    @Override
    public void onAdLoaded(Ad arg0) {
    }

    @Override
    public void onError(Ad ad, AdError arg1) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed; onResume does the same
        // before building a new banner.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public void onInterstitialDismissed(Ad arg0) {
        // The dismissed Facebook ad is destroyed and cleared, so showInterstitial skips it until
        // loadAds creates another.
        fbinterstitialAd.destroy();
        fbinterstitialAd = null;
    }

    @Override
    public void onInterstitialDisplayed(Ad arg0) {
    }

    @Override
    public void onLoggingImpression(Ad arg0) {
    }
}
