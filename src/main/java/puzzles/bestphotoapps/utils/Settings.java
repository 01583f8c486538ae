package puzzles.bestphotoapps.utils;

import android.content.Context;

import com.zentenia.util.SettingsHelper;

/**
 * The app's settings under the puzzle package's name, with its flags.
 */
public class Settings extends SettingsHelper {

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }
}
