/*
 * Walks the app's opening path with Robolectric controllers: StartActivity finishes after starting
 * SplashActivity, which, once two seconds of main-looper time pass, starts GalleryActivity with
 * two pages and finishes. Further tests cover the asset copy, steered by the copy_files
 * preference, and a picture tap leading to ChoosePuzzleCountActivity. They also cover the rate
 * dialog on the tenth gallery start, and interstitials, counted from the log lines the
 * InterstitialAd stub writes.
 */
package puzzles.bestphotoapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.ixvoro.princess.puzzle.R;
import com.ixvoro.princess.puzzle.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;

public class GalleryTest extends AppTestBase {

    @Test
    public void launcherReachesGalleryWithItsPages() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent splash = shadowOf(start).getNextStartedActivity();
        assertTrue(start.isFinishing());
        SplashActivity splashActivity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent gallery = shadowOf(splashActivity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertTrue(splashActivity.isFinishing());

        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, gallery).setup().get();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.proc_image_gallery)).getAdapter().getCount());
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.containerPoints)).getChildCount());
    }

    @Test
    public void assetsAreCopiedOnFirstStartAndAfterAFailedCopyOnly() {
        // A picture and a 5x5 template mask serve as samples of the copied asset tree under the
        // external files dir.
        File picture = new File(context.getExternalFilesDir(null), "assets/sd/pictures/11.jpg");
        File mask = new File(context.getExternalFilesDir(null), "assets/sd/templates/5x5/2/puzzle_5x5_25.png");
        startGallery();
        assertTrue(picture.exists() && mask.exists());

        picture.delete();
        // A second start doesn't bring the deleted picture back: with the last copy recorded as
        // done, nothing is copied again.
        startGallery();
        assertFalse(picture.exists());

        // commit writes the failed result at once, so the next start sees it and copies again.
        context.getSharedPreferences("copy_files", Context.MODE_PRIVATE).edit().putBoolean("copy_files_result", false).commit();
        startGallery();
        assertTrue(picture.exists());
    }

    @Test
    public void tapOnThirdPictureOfPageTwoOpensPuzzleElevenAfresh() {
        // Set true beforehand so the final assert shows that the tap cleared it.
        context.getSharedPreferences("puzzles", Context.MODE_PRIVATE).edit().putBoolean("need_reload", true).commit();
        GalleryActivity gallery = startGallery().get();
        ViewPager pager = gallery.findViewById(R.id.proc_image_gallery);
        gallery.findViewById(R.id.ivRight).performClick();
        // One second of looper time lets the page change finish before item 1 is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, pager.getCurrentItem());
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // page n is laid out n pager widths to the right
            if (pager.getChildAt(i).getLeft() >= pager.getWidth()) {
                page = pager.getChildAt(i);
            }
        }
        // The third picture on the second page carries puzzle number 11 into the next screen's
        // extras.
        page.findViewById(R.id.image3).performClick();

        Intent choose = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ChoosePuzzleCountActivity.class.getName(), choose.getComponent().getClassName());
        assertEquals(11, choose.getIntExtra("puzzleNumber", 0));
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.ivLoading).getVisibility());
        assertFalse(context.getSharedPreferences("puzzles", Context.MODE_PRIVATE).getBoolean("need_reload", true));
    }

    @Test
    public void rateDialogShowsOnTenthStartUntilRated() {
        // Nine starts first (i from 1 to 9), so the next is the tenth; the latest dialog before it
        // tells a new one apart.
        for (int i = 1; i < 10; i++) {
            startGallery();
        }
        Dialog before = ShadowDialog.getLatestDialog();

        startGallery();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(before, rate);
        assertTrue(rate.isShowing());
        // Declining leaves the question open: the eleventh start shows the dialog again.
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        ActivityController<GalleryActivity> eleventh = startGallery();
        rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Agreeing opens the store page for this app's package with ACTION_VIEW.
        Intent market = shadowOf(eleventh.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + context.getPackageName(), market.getDataString());

        startGallery();
        // Once rated, a further start makes no dialog, so the latest is still the one from before.
        assertSame(rate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backFromChooseOrBoardShowsInterstitialOnceOnReturn() {
        ActivityController<GalleryActivity> gallery = startGallery();
        Intent intent = new Intent(context, ChoosePuzzleCountActivity.class).putExtra("puzzleNumber", 1);
        ChoosePuzzleCountActivity choose = Robolectric.buildActivity(ChoosePuzzleCountActivity.class, intent).setup().get();
        // The gallery stops while the choose screen is on top and restarts after its back button,
        // as on leaving and returning to it.
        gallery.pause().stop();
        choose.findViewById(R.id.btnBack).performClick();
        gallery.restart().start().resume();
        idle();
        assertEquals(1, shown());

        Intent boardIntent = new Intent(context, GamePuzzleActivity.class).putExtra("puzzleNumber", 1).putExtra("cardsNumber", 2);
        GamePuzzleActivity board = Robolectric.buildActivity(GamePuzzleActivity.class, boardIntent).setup().get();
        gallery.pause().stop();
        board.findViewById(R.id.btnBack).performClick();
        gallery.restart().start().resume();
        idle();
        assertEquals(2, shown());

        // Pausing and resuming without a back press shows none, so the count stays at two.
        gallery.pause().resume();
        idle();
        assertEquals(2, shown());
    }

    /**
     * Counts the InterstitialAd stub's log lines that begin with shown, one per show() call.
     */
    private static long shown() {
        return ShadowLog.getLogsForTag("InterstitialAd").stream().filter(log -> log.msg.startsWith("shown")).count();
    }
}
