/*
 * Tests of the saved-creations screen, built over JPEG files written under the app folder. They
 * check the grid's order and filtering, the open, delete and back buttons, and an empty grid for a
 * folder that is missing, empty or a plain file.
 */
package galvovik.formalsuit.menformalphotoeditor.uiActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

import galvovik.formalsuit.menformalphotoeditor.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreationActivityTest extends AppTestBase {

    @Before
    public void runTasksAtOnce() {
        // Runs each AsyncTask body on the calling thread, so loading finishes inside setup() and
        // the grid can be read straight after.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static GridView grid(CreationActivity activity) {
        // Idles the main looper first, so anything the loading task posted back has reached the
        // adapter.
        shadowOf(Looper.getMainLooper()).idle();
        return (GridView) activity.findViewById(R.id.Image_list);
    }

    @Test
    public void listsTheJpgsNewestFirstOpensOneAndDeletesOne() throws Exception {
        // The files are written out of order and must come back as 5000, 4000, 3000, 2000, 1000.
        // The order therefore does not follow the order in which the files were written.
        for (String millis : new String[]{"3000", "1000", "5000", "2000", "4000"}) {
            picture(new File(appFolder(), "Formals_" + millis + ".jpg"), 40, 40);
        }
        // A file that is not a JPG; the count of 5 below shows it is left out.
        assertTrue(new File(appFolder(), "notes.txt").createNewFile());
        CreationActivity creation = Robolectric.buildActivity(CreationActivity.class).setup().get();
        GridView grid = grid(creation);
        ListAdapter adapter = grid.getAdapter();
        assertEquals(5, adapter.getCount());
        for (int i = 0; i < 5; i++) {
            // Item i ends with Formals_(5 - i)000.jpg: i = 0 gives Formals_5000.jpg, and i = 4
            // gives Formals_1000.jpg.
            assertTrue(((String) adapter.getItem(i)).endsWith("Formals_" + (5 - i) + "000.jpg"));
        }

        View cell = adapter.getView(0, null, grid);
        cell.findViewById(R.id.ivImageThumb).performClick();
        Intent share = shadowOf(creation).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(adapter.getItem(0), share.getStringExtra("ImagePath"));
        // From this screen isfrommain is the string "1"; the editor's save sends "0".
        assertEquals("1", share.getStringExtra("isfrommain"));

        cell.findViewById(R.id.btnDelete).performClick();
        // Delete asks first. Only after the positive button is the file gone and the adapter one
        // item shorter.
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(appFolder(), "Formals_5000.jpg").exists());
        assertEquals(4, adapter.getCount());

        creation.findViewById(R.id.backbtn).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(creation).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMissingEmptyOrUnlistableFolderShowsAnEmptyGrid() throws Exception {
        assertFalse(appFolder().exists());
        assertEquals(0, grid(Robolectric.buildActivity(CreationActivity.class).setup().get()).getAdapter().getCount());
        assertTrue(appFolder().mkdirs());
        assertEquals(0, grid(Robolectric.buildActivity(CreationActivity.class).setup().get()).getAdapter().getCount());
        // A plain file in place of the folder: File.listFiles on a non-directory returns null, and
        // the grid must still come up empty.
        assertTrue(appFolder().delete() && appFolder().createNewFile());
        assertEquals(0, grid(Robolectric.buildActivity(CreationActivity.class).setup().get()).getAdapter().getCount());
    }
}
