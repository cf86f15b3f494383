package com.selvevik.ott.setting.mms;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The MMS APN values that ApnUtils.initDefaultApns stores in the default shared preferences. They
 * are read once and kept; get(context, true) reads them again.
 */
public class Settings {
    private static Settings settings;
    private String mmsc;
    private String mmsProxy;
    private String mmsPort;

    public static Settings get(Context context) {
        return get(context, false);
    }

    public static Settings get(Context context, boolean reload) {
        if (settings == null || reload) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            settings = new Settings();
            settings.mmsc = preferences.getString("mmsc_url", "");
            settings.mmsProxy = preferences.getString("mms_proxy", "");
            settings.mmsPort = preferences.getString("mms_port", "");
        }
        return settings;
    }

    public String getMmsc() {
        return mmsc;
    }

    public String getMmsProxy() {
        return mmsProxy;
    }

    public String getMmsPort() {
        return mmsPort;
    }
}
