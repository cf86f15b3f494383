package com.selvevik.ott.theme;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;

import com.selvevik.ott.asynctask.AsyncTaskLoadThemeFromJson;
import com.selvevik.ott.store.sharedpreferences.ShareController;
import com.selvevik.ott.theme.json.ThemeMessage;
import com.selvevik.ott.until.UntilSoundAndImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The current theme. Themes are folders under <external storage>/Android/data/<package>/.theme/;
 * the built-in "theme_default" ships in the assets and is copied there when missing.
 */
public class ThemeController {
    // Folder of the chosen theme, ending with a separator, so a theme file is PATH + file name.
    public static String PATH;
    public static ThemeMessage themeMessage;
    public static Typeface typeNomal;
    public static Typeface typeBold;

    public static void loadThemeFromJson(Context context, AsyncTaskLoadThemeFromJson.ITFLoadThemeCallback callback) {
        String folder = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/.theme/";
        copyThemeDefault(context, folder + "theme_default/");
        PATH = folder + ShareController.init(context).getNameTheme() + "/";
        new AsyncTaskLoadThemeFromJson(callback).execute(PATH);
    }

    /**
     * Copies each file of the assets' theme_default that the folder does not hold yet.
     */
    private static void copyThemeDefault(Context context, String path) {
        new File(path).mkdirs();
        try {
            for (String name : context.getAssets().list("theme_default")) {
                File file = new File(path + name);
                if (!file.exists()) {
                    InputStream in = context.getAssets().open("theme_default/" + name);
                    OutputStream out = new FileOutputStream(file);
                    out.write(UntilSoundAndImage.readBytes(in));
                    out.close();
                    in.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
