/*
 * Stand-in for the theme download library, which no package registry serves: downloads a zip
 * archive over HTTP on a background thread and unpacks it into
 * <external storage>/Android/data/<package>/.<kind>/<name>/ (kind "theme": the themes folder), then
 * calls checkData with that folder's path on the main thread, or with null on failure.
 */
package com.download.dowloadcomple;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownloadManager {
    private final String packageName;
    private final String name;
    private final CheckDataDownload checkDataDownload;

    public DownloadManager(Context context, String name, CheckDataDownload checkDataDownload) {
        this.packageName = context.getPackageName();
        this.name = name;
        this.checkDataDownload = checkDataDownload;
    }

    public void downloadFileid(final String url, final String kind) {
        final File folder = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + packageName + "/." + kind, name);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = null;
                try {
                    unzip(url, folder);
                    path = folder.getPath();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A half-unpacked folder would be listed as a downloaded theme.
                    delete(folder);
                }
                final String result = path;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkDataDownload.checkData(result);
                    }
                });
            }
        }).start();
    }

    private static void unzip(String url, File folder) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            ZipInputStream zip = new ZipInputStream(connection.getInputStream());
            byte[] buffer = new byte[8192];
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                File file = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    for (int n = zip.read(buffer); n > 0; n = zip.read(buffer)) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
            zip.close();
            if (!folder.isDirectory()) {
                throw new IOException("Empty archive: " + url);
            }
        } finally {
            connection.disconnect();
        }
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

    public interface CheckDataDownload {
        void checkData(String path);
    }
}
