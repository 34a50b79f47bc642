package galvovik.formalsuit.menformalphotoeditor.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * State shared between the screens: the picked image URIs, the ad unit ids and the last chosen
 * sticker opacity.
 */
public class Utils {

    /**
     * The gallery pick for CropImageActivity and FormalsActivity; null means the picture is read
     * from temp.jpg.
     */
    public static Uri selectedImageUri;
    /**
     * The same for the editor's change-photo path and CropImageActivity2.
     */
    public static Uri selectedImageUri2;

    public static String admobBanner, admobInt, fbBanner, fbInt;

    /**
     * The opacity seekbar's progress, 0..100. It starts where the seekbar starts.
     */
    public static int StickerOpaProgsVal = 70;

    /**
     * Writes the bitmap as temp.jpg in the external storage root, where the editor reads the crop.
     */
    public static void saveBitmapImage(Bitmap bitmap) {
        // The name is fixed, so each save overwrites the last one. External storage must be
        // mounted.
        File file = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            // On failure the stack trace is printed and the caller is not told; temp.jpg may then
            // be missing or partial.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
