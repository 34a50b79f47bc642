/*
 * Checks both loading paths of AdjustBitmap on generated grey JPEGs, decoding a file scaled down
 * to fit a box and loading a uri capped at a maximum size, each turned upright from the EXIF
 * orientation tag.
 */
package galvovik.formalsuit.menformalphotoeditor.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import galvovik.formalsuit.menformalphotoeditor.uiActivity.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class AdjustBitmapTest extends AppTestBase {

    /**
     * Writes only the orientation tag back into the file and returns the same file, so calls can
     * be chained.
     */
    private static File turned(File file, int orientation) throws Exception {
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    @Test
    public void fileIsSampledDownByPowersOfTwoToFitAndTurnedUprightByItsExif() throws Exception {
        File file = picture(external("big.jpg"), 2000, 1000, Color.GRAY);
        // Halving 2000 by 1000 gives 1000 by 500, then 500 by 250, which is still wider than 470,
        // then 250 by 125, the first size that fits.
        Bitmap decoded = AdjustBitmap.decodeFile(file, 470, 320);
        assertEquals(250, decoded.getWidth());
        assertEquals(125, decoded.getHeight());
        // With no orientation tag the same bitmap instance comes back.
        assertSame(decoded, AdjustBitmap.adjustImageOrientation(file, decoded));

        Bitmap upright = AdjustBitmap.adjustImageOrientation(turned(file, ExifInterface.ORIENTATION_ROTATE_90), decoded);
        assertEquals(125, upright.getWidth());
        assertEquals(250, upright.getHeight());
    }

    @Test
    public void uriIsCappedAtMaxSizeOnItsLongerSideAndTurnedUpright() throws Exception {
        File file = turned(picture(external("photo.jpg"), 1000, 600, Color.GRAY), ExifInterface.ORIENTATION_ROTATE_270);
        // Turned by 270, the 1000 by 600 picture stands as 600 by 1000, and capping the longer
        // side at 300 scales it to 180 by 300.
        Bitmap bitmap = AdjustBitmap.getCorrectlyOrientedImage(RuntimeEnvironment.getApplication(), Uri.fromFile(file), 300);
        assertEquals(180, bitmap.getWidth());
        assertEquals(300, bitmap.getHeight());

        // A picture already under the cap keeps its size.
        file = picture(external("small.jpg"), 200, 100, Color.GRAY);
        bitmap = AdjustBitmap.getCorrectlyOrientedImage(RuntimeEnvironment.getApplication(), Uri.fromFile(file), 300);
        assertEquals(200, bitmap.getWidth());
        assertEquals(100, bitmap.getHeight());
    }
}
