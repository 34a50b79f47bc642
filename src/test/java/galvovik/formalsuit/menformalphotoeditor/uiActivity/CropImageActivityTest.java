/*
 * Tests of the two crop screens. Done writes the crop to temp.jpg and opens the editor, which
 * shows a bitmap of the same size. Back goes home only when the start intent carries the main-flow
 * extra. A picture that cannot be read closes the screen. The last test checks the sizes the
 * loaded picture is resized to.
 */
package galvovik.formalsuit.menformalphotoeditor.uiActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;

import galvovik.formalsuit.menformalphotoeditor.R;
import galvovik.formalsuit.menformalphotoeditor.utils.TouchImageView;
import galvovik.formalsuit.menformalphotoeditor.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CropImageActivityTest extends AppTestBase {

    @Test
    public void doneSavesTheCropIntoTempJpgAndOpensTheEditorShowingIt() throws Exception {
        // CropImageActivity reads temp.jpg here because resetApp left Utils.selectedImageUri null.
        picture(external("temp.jpg"), 300, 150);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class,
                new Intent().putExtra("isFromMain", true)).setup().get();
        // Deleted after setup, so the isFile check after Done proves the screen wrote the file
        // again.
        assertTrue(external("temp.jpg").delete());

        crop.findViewById(R.id.btnDone).performClick();
        assertTrue(external("temp.jpg").isFile());
        Intent editor = shadowOf(crop).getNextStartedActivity();
        assertEquals(FormalsActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(crop.isFinishing());

        // Decoded before the editor opens, so the sizes are compared with the file exactly as
        // saved.
        Bitmap saved = android.graphics.BitmapFactory.decodeFile(external("temp.jpg").getPath());
        FormalsActivity formals = Robolectric.buildActivity(FormalsActivity.class, editor).setup().get();
        Bitmap shown = shown((TouchImageView) formals.findViewById(R.id.ZoomableImageView));
        assertEquals(saved.getWidth(), shown.getWidth());
        assertEquals(saved.getHeight(), shown.getHeight());
    }

    @Test
    public void backGoesHomeFromTheMainFlowAndOtherwiseOnlyCloses() throws Exception {
        picture(external("temp.jpg"), 300, 150);
        // Each screen has its own extra: isFromMain for CropImageActivity and isFromMain2 for
        // CropImageActivity2.
        Activity[] screens = {
                Robolectric.buildActivity(CropImageActivity.class, new Intent().putExtra("isFromMain", true)).setup().get(),
                Robolectric.buildActivity(CropImageActivity2.class, new Intent().putExtra("isFromMain2", true)).setup().get()};
        for (Activity screen : screens) {
            screen.findViewById(R.id.imageViewBack).performClick();
            assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            assertTrue(screen.isFinishing());
        }
        // Without the extra, back only finishes the screen and starts nothing.
        screens = new Activity[]{
                Robolectric.buildActivity(CropImageActivity.class).setup().get(),
                Robolectric.buildActivity(CropImageActivity2.class).setup().get()};
        for (Activity screen : screens) {
            screen.findViewById(R.id.imageViewBack).performClick();
            assertNull(shadowOf(screen).getNextStartedActivity());
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void aPictureThatCannotBeReadClosesTheCrop() {
        // A file URI to a file that does not exist, set for both screens; each must already be
        // finishing once setup returns.
        Utils.selectedImageUri = Uri.fromFile(external("gone.jpg"));
        Utils.selectedImageUri2 = Utils.selectedImageUri;
        assertTrue(Robolectric.buildActivity(CropImageActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(CropImageActivity2.class).setup().get().isFinishing());
    }

    @Test
    public void resizeMakesTheLongerSideTheScreenWidthOrCapsItAt750() throws Exception {
        // 940 by 470 has its longer side over 750, so it becomes 750 by 375, keeping the 2:1
        // ratio.
        Utils.selectedImageUri2 = Uri.fromFile(picture(external("pick.jpg"), 940, 470));
        CropImageActivity2 crop2 = Robolectric.buildActivity(CropImageActivity2.class).setup().get();
        assertEquals(750, crop2.bmp.getWidth());
        assertEquals(375, crop2.bmp.getHeight());

        picture(external("temp.jpg"), 200, 200);
        // The 200 by 200 temp.jpg comes out 320 by 320: a picture under the cap is scaled up so
        // its longer side is 320, the display width in this test setup.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class).setup().get();
        assertEquals(320, crop.bmp.getWidth());
        assertEquals(320, crop.bmp.getHeight());

        // 400 by 1000 with a cap of 750 scales the height to 750 and the width by the same factor
        // of 0.75, giving 300.
        Bitmap portrait = crop2.getResizedBitmap(Bitmap.createBitmap(400, 1000, Bitmap.Config.ARGB_8888), 750);
        assertEquals(300, portrait.getWidth());
        assertEquals(750, portrait.getHeight());
        // The 200 by 200 temp.jpg loaded, so this screen stays open.
        assertFalse(crop.isFinishing());
    }
}
