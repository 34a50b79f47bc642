package galvovik.formalsuit.menformalphotoeditor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads pictures downsampled and turned upright by their EXIF orientation.
 */
public class AdjustBitmap {

    /**
     * Reads the picture behind the URI so that its longer side is at most maxSize, turned upright.
     */
    public static Bitmap getCorrectlyOrientedImage(Context context, Uri uri, int maxSize) throws IOException {
        // Each pass opens the URI again, because a decode consumes its stream.
        InputStream is = context.getContentResolver().openInputStream(uri);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this decodes no pixels and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeStream(is, null, bounds);
        is.close();

        is = context.getContentResolver().openInputStream(uri);
        // A picture without the tag counts as upright.
        int orientation = new ExifInterface(is).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        is.close();

        // The largest power-of-two sample that still leaves the longer side at least maxSize;
        // the exact scale-down follows the decode.
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        // Example: longer side 4000 and maxSize 750. Sample 2 leaves 2000 and sample 4 leaves
        // 1000; sample 8 would leave 500, so 4 is used. A picture already under maxSize keeps
        // sample 1.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (longer / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        is = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
        is.close();
        // An undecodable stream yields null; it becomes an IOException so callers handle a single
        // failure type.
        if (bitmap == null) {
            throw new IOException("Cannot decode " + uri);
        }

        longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > maxSize) {
            // Example: 940x470 with maxSize 750 decodes at sample 1, then ratio 0.798 gives
            // 750x375.
            float ratio = (float) maxSize / longer;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio),
                    Math.round(bitmap.getHeight() * ratio), true);
        }
        // The turn comes after the scale-down, so it works on the smaller bitmap. The longer side
        // stays at most maxSize either way.
        return rotate(bitmap, orientation);
    }

    /**
     * Decodes the file with the smallest power-of-two sample size that fits it in reqWidth x
     * reqHeight.
     */
    public static Bitmap decodeFile(File f, int reqHeight, int reqWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getAbsolutePath(), options);

        int sampleSize = 1;
        while (options.outWidth / sampleSize > reqWidth || options.outHeight / sampleSize > reqHeight) {
            sampleSize *= 2;
        }
        // The same options object is reused, so bounds-only mode must be switched off.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(f.getAbsolutePath(), options);
    }

    /**
     * Rotates the bitmap by the file's EXIF orientation; an upright one comes back unchanged.
     */
    public static Bitmap adjustImageOrientation(File f, Bitmap image) {
        try {
            ExifInterface exif = new ExifInterface(f.getAbsolutePath());
            return rotate(image, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL));
        } catch (IOException e) {
            // An unreadable EXIF leaves the image as it is.
            e.printStackTrace();
            return image;
        }
    }

    private static Bitmap rotate(Bitmap image, int orientation) {
        int degrees;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            // Only the three pure turns are applied; mirrored or other values return the same
            // bitmap object.
            default:
                return image;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // For 90 and 270 the result has its width and height swapped.
        return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
    }
}
