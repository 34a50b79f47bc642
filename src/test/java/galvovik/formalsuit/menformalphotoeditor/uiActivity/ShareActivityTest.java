/*
 * Checks the screen that shows a saved picture and passes it on: each share button must start a
 * chooser over a send intent whose stream is served by the app's provider, and delete must be
 * confirmed in a dialog before the file is removed. The "isfrommain" extra decides where a
 * confirmed delete goes, home for "0" and the creation screen for "1".
 */
package galvovik.formalsuit.menformalphotoeditor.uiActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import galvovik.formalsuit.menformalphotoeditor.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareActivityTest extends AppTestBase {

    /** Resumed twice, as on coming back from a share target. */
    private static ShareActivity share(File image, String from) {
        return Robolectric.buildActivity(ShareActivity.class, new Intent()
                .putExtra("ImagePath", image.getAbsolutePath()).putExtra("isfrommain", from)).setup().pause().resume().get();
    }

    @Test
    public void eachShareButtonStartsAChooserOfTheImage() throws Exception {
        // A 120 by 80 picture saved in the app folder, found on screen below by its 120 pixel
        // width.
        File image = picture(new File(appFolder(), "Formals_1.jpg"), 120, 80);
        ShareActivity share = share(image, "0");
        assertEquals(120, shown((ImageView) share.findViewById(R.id.displayimage)).getWidth());
        assertEquals(1, ((ViewGroup) share.findViewById(R.id.banner_container)).getChildCount());

        int[] buttons = {R.id.facebook, R.id.whatsapp, R.id.instagram, R.id.more};
        // A null entry means the last button sends with no target package and leaves the choice of
        // app to the chooser.
        String[] packages = {"com.facebook.katana", "com.whatsapp", "com.instagram.android", null};
        for (int i = 0; i < buttons.length; i++) {
            share.findViewById(buttons[i]).performClick();
            Intent chooser = shadowOf(share).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(packages[i], send.getPackage());
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("galvovik.formalsuit.menformalphotoeditor.provider", stream.getAuthority());
            // Reading the stream through the content resolver and comparing sizes shows that the
            // provider uri resolves to the same file on disk.
            try (ParcelFileDescriptor served = share.getContentResolver().openFileDescriptor(stream, "r")) {
                assertEquals(image.length(), served.getStatSize());
            }
        }
    }

    @Test
    public void deleteAsksThenYesRemovesAndGoesBackWhereItCameFromAndNoKeeps() throws Exception {
        File image = picture(new File(appFolder(), "Formals_1.jpg"), 120, 80);
        ShareActivity fromEditor = share(image, "0");
        fromEditor.findViewById(R.id.delete).performClick();
        // Pressing no must keep the file and start no activity, and the dialog is opened again
        // below for yes.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(image.exists());
        assertNull(shadowOf(fromEditor).getNextStartedActivity());

        fromEditor.findViewById(R.id.delete).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(image.exists());
        assertEquals(HomeActivity.class.getName(), shadowOf(fromEditor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fromEditor.isFinishing());

        // Yes deleted the file, so it is written again at the same path for the second source.
        picture(image, 120, 80);
        ShareActivity fromMyWork = share(image, "1");
        fromMyWork.findViewById(R.id.delete).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(image.exists());
        assertEquals(CreationActivity.class.getName(), shadowOf(fromMyWork).getNextStartedActivity().getComponent().getClassName());
    }
}
