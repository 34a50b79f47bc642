/*
 * Drives the home screen under Robolectric and checks where each button leads: the launcher
 * intent, the gallery and camera paths into the crop screen, the privacy screen and back, and the
 * rate, more and share intents. Each test clicks a view by id and reads the intent that click
 * queued through the shadow, and each getNextStartedActivity call consumes one started intent.
 */
package galvovik.formalsuit.menformalphotoeditor.uiActivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import galvovik.formalsuit.menformalphotoeditor.R;
import galvovik.formalsuit.menformalphotoeditor.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeActivityTest extends AppTestBase {

    /**
     * Runs the full create, start and resume cycle, so click listeners and banners are in place
     * before a test clicks anything.
     */
    private HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void launcherIntentStartsHomeWithButtonsAndOneBannerEachAfterAResume() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        // The extra pause and resume mimics coming back to the screen, and the child counts below
        // check that it does not add a second banner to either container.
        Activity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().pause().resume().get();
        for (int id : new int[]{R.id.gallery, R.id.camera, R.id.mywork, R.id.privacy, R.id.rate, R.id.more, R.id.share}) {
            assertTrue(home.findViewById(id) instanceof ImageView);
        }
        assertEquals(1, ((LinearLayout) home.findViewById(R.id.last)).getChildCount());
        assertEquals(1, ((LinearLayout) home.findViewById(R.id.banner_container)).getChildCount());
        // Launching home is expected to leave the app folder existing as a directory.
        assertTrue(appFolder().isDirectory());
    }

    @Test
    public void galleryPickOpensTheCropOfThePictureAndACancelStaysHome() throws Exception {
        HomeActivity home = home();
        ShadowActivity shadow = shadowOf(home);
        home.findViewById(R.id.gallery).performClick();
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A cancelled pick with null data must start nothing.
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());

        // A 200 by 100 picture, which the crop screen below is expected to show at 320 by 160,
        // keeping the 2:1 ratio with the longer side at 320.
        Uri uri = Uri.fromFile(picture(external("pick.jpg"), 200, 100));
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        Intent crop = shadow.getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The gallery path stores the picked uri in the shared Utils field, while the camera test
        // expects that field to stay null.
        assertEquals(uri, Utils.selectedImageUri);

        CropImageActivity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        assertEquals(160, cropScreen.bmp.getHeight());
        assertEquals(320, cropScreen.bmp.getWidth());
    }

    @Test
    public void cameraCapturesIntoTempJpgAndOpensItsCrop() throws Exception {
        HomeActivity home = home();
        ShadowActivity shadow = shadowOf(home);
        home.findViewById(R.id.camera).performClick();
        Intent capture = shadow.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture target is temp.jpg under the app's provider authority, not a raw file uri.
        assertEquals("content://galvovik.formalsuit.menformalphotoeditor.provider/external/temp.jpg", output.toString());

        // The result carries no data, so the file must already exist at that path when the result
        // arrives, and 100 by 200 here should come out as 160 by 320.
        picture(external("temp.jpg"), 100, 200);
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        Intent crop = shadow.getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertNull(Utils.selectedImageUri);
        CropImageActivity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        assertEquals(320, cropScreen.bmp.getHeight());
        assertEquals(160, cropScreen.bmp.getWidth());
    }

    @Test
    public void privacyShowsThePolicyAndBackReturnsHome() {
        HomeActivity home = home();
        home.findViewById(R.id.privacy).performClick();
        Intent privacy = shadowOf(home).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        // Opening the policy finishes home, so going back from the policy has to start
        // HomeActivity again rather than only close itself.
        assertTrue(home.isFinishing());

        PrivacyActivity screen = Robolectric.buildActivity(PrivacyActivity.class, privacy).setup().get();
        // The first child of the content root is the scrolling container, and its first child is
        // the text view that holds the policy string.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(screen.getString(R.string.privacy_policy), ((TextView) scroll.getChildAt(0)).getText().toString());
        assertTrue(((TextView) scroll.getChildAt(0)).getText().toString().contains("device identifiers"));
        screen.onBackPressed();
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rateMoreAndShareStartTheirIntents() {
        HomeActivity home = home();
        ShadowActivity shadow = shadowOf(home);
        String pkg = home.getPackageName();

        home.findViewById(R.id.rate).performClick();
        Intent rate = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rating link is built from this app's own package name.
        assertEquals("market://details?id=" + pkg, rate.getDataString());

        home.findViewById(R.id.more).performClick();
        Intent more = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertTrue(more.getDataString().startsWith("http"));

        home.findViewById(R.id.share).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent as its EXTRA_INTENT, and the shared text must
        // contain the package name.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(pkg));
    }
}
