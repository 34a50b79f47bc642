/*
 * Starts the activity that the manifest marks as launcher, using the intent a launcher would send,
 * and renders its decor view to a PNG for inspection by eye. It asserts nothing, so it fails only
 * when a step throws.
 */
package galvovik.formalsuit.menformalphotoeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;

/**
 * The host's part of the start: resolves the manifest's launcher intent, starts that activity with
 * external storage mounted, prints which activity shows and saves its window as target/launch.png.
 * Run with: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // Set before the activity is built, so any storage check during setup() already sees
        // mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // get(0) takes the first match. With no launcher activity in this package the list is
        // empty and get(0) throws IndexOutOfBoundsException.
        ResolveInfo info = context.getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(context, info.activityInfo.name);
        // buildActivity needs a class, not a name. asSubclass throws ClassCastException if the
        // entry is not an Activity.
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() drives the activity through create, start and resume and makes it visible.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("Showing: " + activity.getClass().getName());

        View window = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so this relies on setup() having laid out
        // the decor view.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream creates no parent
        // folders, so the target directory must already exist.
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/launch.png");
    }
}
