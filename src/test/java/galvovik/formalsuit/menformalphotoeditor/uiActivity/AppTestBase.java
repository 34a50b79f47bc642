/*
 * Base class for the activity tests. Before each test it mounts storage, registers an empty media
 * provider under the MediaStore authority, clears the FileProvider root cache and puts the static
 * fields of Utils back to their declared values, since statics outlive one test in the same JVM.
 * Helpers build paths under the current external storage, write solid-colour JPEGs, press dialog
 * buttons and take the bitmap out of an ImageView.
 */
package galvovik.formalsuit.menformalphotoeditor.uiActivity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

import galvovik.formalsuit.menformalphotoeditor.utils.Utils;

import static org.robolectric.Shadows.shadowOf;

/** Mounted external storage, the app's shared state reset, and picture files the tests write. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void resetApp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registering a provider under MediaStore.AUTHORITY means that resolving the media store
        // finds MediaProvider, which answers every request with nothing.
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
        // Each test has its own external storage; the provider caches the root of the first.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so it is opened by reflection. getDeclaredField throws
        // NoSuchFieldException if the support library has no field by that name.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Puts the statics back to the values Utils declares: no picked URIs, and opacity 70.
        Utils.selectedImageUri = null;
        Utils.selectedImageUri2 = null;
        Utils.StickerOpaProgsVal = 70;
    }

    /**
     * Resolves under the directory the current test's Environment reports, so call it only after
     * resetApp has run.
     */
    public static File external(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    /**
     * The folder where the tests expect saved creations; this method does not create it.
     */
    static File appFolder() {
        return external("Men Formal Photo Suit Editor");
    }

    /** Writes a JPEG of one colour. */
    public static File picture(File file, int width, int height, int color) throws IOException {
        // The result of mkdirs is ignored, so if the folder cannot be made the failure shows up
        // when the stream opens, as FileNotFoundException.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    static File picture(File file, int width, int height) throws IOException {
        // The default is the same green that FormalsActivityTest uses as PHOTO when counting photo
        // pixels in a saved picture.
        return picture(file, width, height, Color.rgb(40, 160, 60));
    }

    /** Presses a button of the dialog shown last; the dialog hands the press on through the main looper. */
    static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling runs the click the dialog posted, so its effects are visible when press returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Bitmap shown(ImageView view) {
        // A null drawable gives a NullPointerException, and any drawable other than a
        // BitmapDrawable gives a ClassCastException.
        return ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** The device's media provider: it scans files and drops their rows, knowing none. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // An empty Bundle rather than null, so a caller reading from the result gets no values
            // instead of failing.
            return new Bundle();
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // No cursor here and no URI from insert, so every lookup and insert finds nothing.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
