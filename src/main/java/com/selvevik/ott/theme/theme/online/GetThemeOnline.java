/*
 * Fetches the list of online themes on a background thread and hands it to a ResultApi callback on
 * the UI thread. doInBackground makes one HTTP GET to a URL taken from a string resource and
 * parses the body into ItemTheme objects with Gson. A failure of any kind, a non-200 reply or a
 * cancellation all end with the callback receiving null. As an AsyncTask, each instance can be
 * executed only once.
 */
package com.selvevik.ott.theme.theme.online;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvevik.ott.R;
import com.selvevik.ott.item.ItemTheme;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class GetThemeOnline extends AsyncTask<Void, Void, ArrayList<ItemTheme>> {
    private String url;
    private ResultApi resultApi;

    public GetThemeOnline(Context context, ResultApi resultApi) {
        // The address is read once, when the task is built, so it follows the string resource of
        // the current configuration.
        this.url = context.getString(R.string.url_theme_online);
        this.resultApi = resultApi;
    }

    @Override
    protected ArrayList<ItemTheme> doInBackground(Void... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading may each take up to 15 seconds before an exception ends the
            // task with null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try {
                // Any status other than 200, redirects included, gives null without reading the
                // body.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
                // Gson returns null for an empty body, so the callback can get null even on a 200
                // reply.
                ArrayList<ItemTheme> arr = new Gson().fromJson(reader, new TypeToken<ArrayList<ItemTheme>>() {
                }.getType());
                reader.close();
                return arr;
            } finally {
                // Runs on every path, including the early return and the exceptions, so the
                // connection is always released.
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<ItemTheme> arr) {
        super.onPostExecute(arr);
        resultApi.resultApi(arr);
    }

    /**
     * After cancel, onPostExecute is not called, so passing null here still gives the callback
     * exactly one call per run.
     */
    @Override
    protected void onCancelled(ArrayList<ItemTheme> arr) {
        super.onCancelled(arr);
        resultApi.resultApi(null);
    }

    public interface ResultApi {
        void resultApi(ArrayList<ItemTheme> arr);
    }
}
