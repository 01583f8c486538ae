/*
 * Checks the board's Save and Share buttons. Save asks for storage permission under
 * REQUEST_BUTTON_SAVE and writes nothing when refused. When granted, it writes one JPEG as wide as
 * the puzzle view into the app's folder under the public Pictures directory and toasts Saved.
 * Share, with the permission granted up front, sends that saved JPEG as a content URI from the
 * app's file provider.
 */
package puzzles.bestphotoapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.ixvoro.princess.puzzle.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class SaveShareTest extends AppTestBase {

    private File[] photos() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(R.string.photoFolder));
        File[] files = folder.listFiles();
        // listFiles gives null while the folder doesn't exist, as before any save; that counts as
        // no photos.
        return files == null ? new File[0] : files;
    }

    @Test
    public void saveWritesTheBoardAsJpegOnlyWithPermission() throws InterruptedException {
        GamePuzzleActivity activity = openBoard(1, 2);
        activity.findViewById(R.id.btnSave).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PuzzleActivity.REQUEST_BUTTON_SAVE, request.requestCode);
        // Robolectric shows no permission dialog, so the result is handed to the activity
        // directly.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // A 200 ms real wait and an idle give a save time to land before checking nothing was
        // written.
        Thread.sleep(200);
        idle();
        assertEquals(0, photos().length);

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, photos().length);
        BitmapFactory.Options options = new BitmapFactory.Options();
        BitmapFactory.decodeFile(photos()[0].getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(activity.findViewById(R.id.puzzleView).getWidth(), options.outWidth);
    }

    @Test
    public void shareSendsTheSavedJpegThroughTheFileProvider() throws InterruptedException {
        // Granted up front, the permission lets Share go ahead with no request to answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // as on a device, the shared Pictures directory lies in the external storage
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        GamePuzzleActivity activity = openBoard(1, 2);
        activity.findViewById(R.id.btnShare).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.ixvoro.princess.puzzle.genericfileprovider", uri.getAuthority());
        assertEquals(1, photos().length);
        // The URI's path ends in the saved photo's name, so the shared content is that file.
        assertTrue(uri.getPath().endsWith("/" + photos()[0].getName()));
    }
}
