package puzzles.bestphotoapps.utils;

import android.os.Environment;

import java.io.File;

/**
 * Where the app saves its photos: a folder of its own under the shared Pictures directory.
 */
public class Utils {

    public static String getFolderPath(String folder) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * A file name in the folder that no earlier save used.
     */
    public static String getFullFileName(String folder, String ext) {
        String path = getFolderPath(folder);
        long stamp = System.currentTimeMillis();
        File file = new File(path, "puzzle_" + stamp + "." + ext);
        while (file.exists()) {
            file = new File(path, "puzzle_" + (++stamp) + "." + ext);
        }
        return file.getAbsolutePath();
    }
}
