package puzzles.bestphotoapps.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runs an action once its runtime permissions are granted, asking for them first when needed.
 */
public class PermissionUtils {

    public static void askPermission(Activity activity, String[] permissions, int requestCode, Runnable onGranted) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return;
            }
        }
        onGranted.run();
    }

    /**
     * Runs onGranted or onDenied (either may be null) for the answer to this request.
     */
    public static void onRequestPermissionsResult(boolean forThisRequest, int[] grantResults, Runnable onGranted, Runnable onDenied) {
        if (!forThisRequest) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        Runnable action = granted ? onGranted : onDenied;
        if (action != null) {
            action.run();
        }
    }
}
