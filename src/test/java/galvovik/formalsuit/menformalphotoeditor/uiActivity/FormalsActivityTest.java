/*
 * Tests of the editor screen. They cover the sticker grid, the opacity seekbar and the panel
 * toggles, and which layer a touch reaches: the photo or a sticker, including turning and scaling
 * by the handle. They follow both change-photo paths, gallery pick and capture, through
 * CropImageActivity2 and back, and check that save writes a trimmed picture and opens share. Each
 * editor starts from a green 300 by 200 temp.jpg, and stickers are added by clicking grid cells.
 */
package galvovik.formalsuit.menformalphotoeditor.uiActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import galvovik.formalsuit.menformalphotoeditor.R;
import galvovik.formalsuit.menformalphotoeditor.stickers.SingleFingerView;
import galvovik.formalsuit.menformalphotoeditor.utils.TouchImageView;
import galvovik.formalsuit.menformalphotoeditor.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FormalsActivityTest extends AppTestBase {

    /**
     * Green, so in a saved picture, pixels with high green and low red count as photo.
     */
    private static final int PHOTO = Color.rgb(40, 160, 60);

    private FormalsActivity editor() throws Exception {
        // Written before the activity is built, since the editor reads temp.jpg while
        // Utils.selectedImageUri is null.
        picture(external("temp.jpg"), 300, 200, PHOTO);
        return Robolectric.buildActivity(FormalsActivity.class).setup().get();
    }

    private static SingleFingerView addSticker(FormalsActivity editor, int position) {
        GridView grid = (GridView) editor.findViewById(R.id.horizontal_gridView);
        // Clicks the cell without a real touch, passing the position as the id as well.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        // Idles so anything the click posted to the main looper has run before the new sticker is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        FrameLayout flEditor = (FrameLayout) editor.findViewById(R.id.flEditor);
        // The new sticker is taken to be flEditor's last child, so this relies on each sticker
        // being added on top.
        return (SingleFingerView) flEditor.getChildAt(flEditor.getChildCount() - 1);
    }

    private static ImageView image(SingleFingerView sticker) {
        // Child 0 is the image the SingleFingerView constructor adds first; child 1 is the push
        // handle.
        return (ImageView) sticker.getChildAt(0);
    }

    private static void drag(View view, float x, float y, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        // One DOWN, one MOVE and one UP for a single pointer. The MOVE carries the whole distance,
        // so a sticker drag moves by exactly (toX - x, toY - y).
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void stickerGridAddsAssetAndDownloadedStickersWhoseOpacityTheSeekbarSets() throws Exception {
        // A PNG under files/Stickers/punjabi_turbuns is what the editor lists as a downloaded
        // sticker. It shows up at grid index 3, and its width of 50 is checked below.
        File downloaded = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Stickers/punjabi_turbuns/d.png");
        picture(downloaded, 50, 60, Color.BLUE);
        FormalsActivity editor = editor();
        View grid = editor.findViewById(R.id.frme), seekbarPanel = editor.findViewById(R.id.skbar);
        assertEquals(4, ((GridView) editor.findViewById(R.id.horizontal_gridView)).getAdapter().getCount());
        assertEquals(View.VISIBLE, grid.getVisibility());

        SingleFingerView first = addSticker(editor, 0);
        // The first sticker is 200 by 240, which puts its handle corner at (100, 120) from the
        // image centre in the drag test.
        assertEquals(200, image(first).getDrawable().getIntrinsicWidth());
        assertEquals(240, image(first).getDrawable().getIntrinsicHeight());
        // A new sticker starts at StickerOpaProgsVal / 100, here 70 / 100 = 0.7, and the seekbar
        // panel replaces the grid.
        assertEquals(0.7f, image(first).getAlpha(), 0.001f);
        assertEquals(View.VISIBLE, seekbarPanel.getVisibility());
        assertEquals(View.GONE, grid.getVisibility());

        ((SeekBar) editor.findViewById(R.id.seekBar1)).setProgress(30);
        // Progress 30 sets the current sticker to 0.3, and the next sticker also starts at 0.3, so
        // the value is kept for later stickers.
        assertEquals(0.3f, image(first).getAlpha(), 0.001f);
        SingleFingerView second = addSticker(editor, 1);
        assertFalse(first == second);
        assertEquals(0.3f, image(second).getAlpha(), 0.001f);
        assertEquals(50, image(addSticker(editor, 3)).getDrawable().getIntrinsicWidth());

        // btnGhost and btnOpacity swap the panels: only one of the sticker grid and the seekbar
        // panel is visible at a time.
        editor.findViewById(R.id.btnGhost).performClick();
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, seekbarPanel.getVisibility());
        editor.findViewById(R.id.btnOpacity).performClick();
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, seekbarPanel.getVisibility());
    }

    @Test
    public void dragsMoveTheStickerTurnAndScaleItByItsHandleAndPanThePhoto() throws Exception {
        FormalsActivity editor = editor();
        SingleFingerView sticker = addSticker(editor, 0);
        ViewGroup flEditor = (ViewGroup) editor.findViewById(R.id.flEditor);
        // The centre of flEditor. A sticker covers the editor and measures touches from this
        // point, so a new sticker's image centre is here.
        float cx = flEditor.getWidth() / 2f, cy = flEditor.getHeight() / 2f;

        TouchImageView photo = (TouchImageView) editor.findViewById(R.id.ZoomableImageView);
        float[] before = new float[9], after = new float[9];
        photo.getImageMatrix().getValues(before);
        // At (2, 2) the touch misses both the image and the handle, so the sticker declines the
        // DOWN and the photo below pans by (12 - 2, 7 - 2) = (10, 5).
        drag(flEditor, 2, 2, 12, 7);
        photo.getImageMatrix().getValues(after);
        assertEquals(before[Matrix.MTRANS_X] + 10, after[Matrix.MTRANS_X], 0.01f);
        assertEquals(before[Matrix.MTRANS_Y] + 5, after[Matrix.MTRANS_Y], 0.01f);
        assertEquals(0, image(sticker).getTranslationX(), 0.01f);

        // Starting at the centre, inside the image, so this is a DRAG that adds (30, 20) to the
        // sticker's move.
        drag(flEditor, cx, cy, cx + 30, cy + 20);
        assertEquals(30, image(sticker).getTranslationX(), 0.01f);
        assertEquals(20, image(sticker).getTranslationY(), 0.01f);

        // The handle sits at the image's corner (100, 120) from its centre; taken to twice that
        // corner turned by 90 degrees, the image turns by 90 and doubles.
        drag(flEditor, cx + 130, cy + 140, cx + 30 - 240, cy + 20 + 200);
        // Trace: the handle starts at (30 + 100, 20 + 120) and the finger ends at (-240, 200) from
        // the image centre. atan2(200, -240) minus atan2(120, 100) is 90 degrees, and hypot(240,
        // 200) / hypot(100, 120) is 2.
        assertEquals(90, image(sticker).getRotation(), 0.01f);
        assertEquals(2, image(sticker).getScaleX(), 0.001f);
        // Turning and scaling by the handle leave the move untouched.
        assertEquals(30, image(sticker).getTranslationX(), 0.01f);
    }

    @Test
    public void changePhotoFromGalleryCropsItAndReopensTheEditorWithItAndNoOldSticker() throws Exception {
        FormalsActivity editor = editor();
        SingleFingerView old = addSticker(editor, 0);
        ShadowActivity shadow = shadowOf(editor);
        editor.findViewById(R.id.btnGallery).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 2 of the change-photo dialog only dismisses it; item 1 below is the gallery and
        // item 0 is capture.
        shadowOf(dialog).clickOnItem(2);
        assertFalse(dialog.isShowing());
        assertNull(shadow.getNextStartedActivity());

        editor.findViewById(R.id.btnGallery).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri uri = Uri.fromFile(picture(external("pick.jpg"), 400, 200, Color.BLUE));
        // receiveResult returns the pick to the editor, which is expected to store the URI in
        // Utils.selectedImageUri2 and open CropImageActivity2.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        Intent crop = shadow.getNextStartedActivity();
        assertEquals(CropImageActivity2.class.getName(), crop.getComponent().getClassName());
        assertEquals(uri, Utils.selectedImageUri2);

        CropImageActivity2 cropScreen = Robolectric.buildActivity(CropImageActivity2.class, crop).setup().get();
        cropScreen.findViewById(R.id.btnDone).performClick();
        Intent reopened = shadowOf(cropScreen).getNextStartedActivity();
        assertEquals(FormalsActivity.class.getName(), reopened.getComponent().getClassName());
        FormalsActivity newEditor = Robolectric.buildActivity(FormalsActivity.class, reopened).setup().get();
        Bitmap photo = shown((ImageView) newEditor.findViewById(R.id.ZoomableImageView));
        int centre = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
        // The centre pixel is blue, so the new editor shows the picked picture and not the green
        // temp.jpg from setup.
        assertTrue(Color.blue(centre) > 200 && Color.red(centre) < 50);
        ((SeekBar) newEditor.findViewById(R.id.seekBar1)).setProgress(30);
        // The old sticker keeps 0.7 while the new editor's seekbar goes to 30, so the seekbar
        // reaches only its own editor's stickers.
        assertEquals(0.7f, image(old).getAlpha(), 0.001f);
    }

    @Test
    public void captureAfterAnAbandonedGalleryPickCropsTheCapture() throws Exception {
        FormalsActivity editor = editor();
        ShadowActivity shadow = shadowOf(editor);
        // A gallery URI left behind from an abandoned pick; the capture must win over it.
        Utils.selectedImageUri2 = Uri.fromFile(picture(external("pick.jpg"), 400, 200, Color.BLUE));

        editor.findViewById(R.id.btnGallery).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent capture = shadow.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture lands in temp.jpg, written here before its result is delivered.
        picture(external("temp.jpg"), 200, 400, Color.RED);
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        Intent crop = shadow.getNextStartedActivity();
        assertEquals(CropImageActivity2.class.getName(), crop.getComponent().getClassName());

        CropImageActivity2 cropScreen = Robolectric.buildActivity(CropImageActivity2.class, crop).setup().get();
        // 750 by 375 is the 200 by 400 capture resized; the portrait shape shows the crop read the
        // capture and not the 400 by 200 pick.
        assertEquals(750, cropScreen.bmp.getHeight());
        assertEquals(375, cropScreen.bmp.getWidth());
    }

    @Test
    public void saveWritesTheTrimmedEditorWithoutHandlesAndOpensShareOrAFailedOneStays() throws Exception {
        FormalsActivity editor = editor();
        addSticker(editor, 0);
        // With a plain file where the folder should be, the save cannot write, so the editor
        // starts nothing and stays open.
        assertTrue(appFolder().delete() && appFolder().createNewFile());
        editor.findViewById(R.id.btnOk).performClick();
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertFalse(editor.isFinishing());

        // Back to a real, empty folder, so exactly one saved file is expected.
        assertTrue(appFolder().delete() && appFolder().mkdir());
        editor.findViewById(R.id.btnOk).performClick();

        File[] saved = appFolder().listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("Formals_\\d+\\.jpg"));
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(saved[0].getAbsolutePath(), share.getStringExtra("ImagePath"));
        // "0" marks a share opened from the editor, unlike "1" from the creations screen.
        assertEquals("0", share.getStringExtra("isfrommain"));

        // The photo fills the editor's width, so the trim keeps every column.
        Bitmap image = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(editor.findViewById(R.id.flEditor).getWidth(), image.getWidth());
        int photo = 0, sticker = 0, handle = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int c = image.getPixel(x, y);
                // Red-dominant pixels count as handle, green-dominant as photo and blue-dominant
                // as sticker; each pixel is tested against all three rules.
                if (Color.red(c) > 200 && Color.green(c) < 100) handle++;
                if (Color.green(c) > 120 && Color.red(c) < 100) photo++;
                if (Color.blue(c) > 60 && Color.green(c) < 80 && Color.red(c) < 80) sticker++;
            }
        }
        // No handle pixels but over 1000 each of photo and sticker: both layers are drawn and the
        // handle is not.
        assertEquals(0, handle);
        assertTrue(photo > 1000);
        assertTrue(sticker > 1000);
    }

    @Test
    public void trimKeepsExactlyTheFirstThroughTheLastNonTransparentColumnAndRow() {
        // Two black pixels at (10, 5) and (89, 44) bound the content. Width is 89 - 10 + 1 = 80
        // and height 44 - 5 + 1 = 40, counting both ends.
        Bitmap inner = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        inner.setPixel(10, 5, Color.BLACK);
        inner.setPixel(89, 44, Color.BLACK);
        Bitmap trimmed = FormalsActivity.TrimBitmap(inner);
        assertEquals(80, trimmed.getWidth());
        assertEquals(40, trimmed.getHeight());
        // The result's corners are the two marked pixels, so the crop starts exactly at the first
        // marked column and row.
        assertEquals(Color.BLACK, trimmed.getPixel(0, 0));
        assertEquals(Color.BLACK, trimmed.getPixel(79, 39));

        // Marks at (0, 0) and (99, 49) must keep the full 100 by 50, checking the bounds at index
        // 0 and at the last index.
        Bitmap edges = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        edges.setPixel(0, 0, Color.BLACK);
        edges.setPixel(99, 49, Color.BLACK);
        trimmed = FormalsActivity.TrimBitmap(edges);
        assertEquals(100, trimmed.getWidth());
        assertEquals(50, trimmed.getHeight());
    }
}
