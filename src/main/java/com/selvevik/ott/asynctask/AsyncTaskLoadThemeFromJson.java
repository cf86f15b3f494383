/*
 * Loads a ThemeMessage from a JSON text file in a background task and passes it to a callback on
 * the main thread. The first argument is a directory path, and the fixed file name is appended
 * with no separator, so the path must already end with one.
 */
package com.selvevik.ott.asynctask;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.selvevik.ott.theme.json.ThemeMessage;
import com.selvevik.ott.until.FileController;

import java.io.FileInputStream;
import java.io.InputStream;

public class AsyncTaskLoadThemeFromJson extends AsyncTask<String,Void,ThemeMessage> {
    private ITFLoadThemeCallback itfLoadThemeCallback;

    public AsyncTaskLoadThemeFromJson(ITFLoadThemeCallback itfLoadThemeCallback) {
        this.itfLoadThemeCallback = itfLoadThemeCallback;
    }

    @Override
    protected ThemeMessage doInBackground(String... params) {
        ThemeMessage themeMessage = null;
        try {
            InputStream is = new FileInputStream(params[0]+ "json_style_imesseger.txt");
            String json = FileController.convertStreamToString(is);
            Gson gson = new Gson();
            themeMessage = gson.fromJson(json,ThemeMessage.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return themeMessage;
    }

    @Override
    protected void onPostExecute(ThemeMessage themeMessage) {
        super.onPostExecute(themeMessage);
        itfLoadThemeCallback.callBack(themeMessage);
    }

    public interface ITFLoadThemeCallback{
        public void callBack(ThemeMessage themeMessage);
    }
}
