/*
 * Shows the app name as one centred text view. After a fixed delay it starts the gallery and
 * finishes itself.
 */
package puzzles.bestphotoapps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.ixvoro.princess.puzzle.R;

/**
 * Shows the app's name for a moment, then opens the gallery.
 */
public class SplashActivity extends Activity {

    private static final long SPLASH_MILLIS = 1500;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(R.string.app_name);
        // The plain float overload takes the size in sp, so it follows the user's font scale.
        title.setTextSize(40);
        title.setGravity(Gravity.CENTER);
        setContentView(title);

        // The handler is on the main looper, so the gallery starts on the UI thread once
        // SPLASH_MILLIS have passed.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, GalleryActivity.class));
                // Finishing removes the splash from the back stack, so Back from the gallery does
                // not return to it.
                finish();
            }
        }, SPLASH_MILLIS);
    }
}
