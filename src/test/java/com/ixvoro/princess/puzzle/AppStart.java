package com.ixvoro.princess.puzzle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import puzzles.bestphotoapps.GalleryActivity;

/**
 * Starts the app as its host would: the launcher activity from the manifest, then each activity it
 * starts, until the gallery; prints what the gallery shows and saves a picture of it to
 * target/screens/gallery.png. Surefire's default includes skip it: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent next = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = null;
        while (next != null && !(activity instanceof GalleryActivity)) {
            System.out.println("start " + next.getComponent().getClassName());
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            next = shadowOf(activity).getNextStartedActivity();
        }
        GalleryActivity gallery = (GalleryActivity) activity;
        ViewPager pager = gallery.findViewById(R.id.proc_image_gallery);
        System.out.println("gallery: " + gallery.pathes.size() + " pictures on " + pager.getAdapter().getCount() + " pages");
        for (int i = 0; i < 8 && i < gallery.pathes.size(); i++) {
            System.out.println("  page 1, picture " + (i + 1) + ": " + gallery.pathes.get(i));
        }
        // the image loader decodes the pictures on its own threads
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = gallery.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/gallery.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to " + file.getAbsolutePath());
    }
}
