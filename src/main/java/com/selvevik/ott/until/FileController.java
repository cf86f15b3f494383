package com.selvevik.ott.until;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileController {

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        String text = new String(UntilSoundAndImage.readBytes(is), "UTF-8");
        is.close();
        return text;
    }

    /**
     * Deletes the copy of the built-in theme left in the themes folder, so that the copy of this
     * version's assets is put there the next time the theme loads.
     */
    public static void clearThemeOld(Context context) {
        delete(new File(Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/.theme/theme_default"));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Asks the media scanner to add the file at path to the phone's gallery.
     */
    public static void refreshGallery(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
