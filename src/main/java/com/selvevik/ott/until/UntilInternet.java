package com.selvevik.ott.until;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class UntilInternet {

    /**
     * True when a network is connected, whatever its type.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when the mobile data switch is on (the system's "mobile_data" setting, on unless set
     * off), which MMS needs even while Wi-Fi is connected.
     */
    public static boolean isMobileDataEnable(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), "mobile_data", 1) == 1;
    }
}
