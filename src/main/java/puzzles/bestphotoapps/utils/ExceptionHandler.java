package puzzles.bestphotoapps.utils;

import android.util.Log;

/**
 * Reports an error that was caught, with where it happened.
 */
public class ExceptionHandler {

    private static final String TAG = "ExceptionHandler";

    public ExceptionHandler(Throwable throwable, String where) {
        Log.e(TAG, "Error in " + where, throwable);
    }
}
