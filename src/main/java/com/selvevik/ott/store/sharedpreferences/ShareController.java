/*
 * Reads and writes the app's settings and state in the private share_controller preferences file.
 * Each value has its own key and a default that is returned while nothing is stored. Every setter
 * writes through apply, so getters see the value at once while it is saved to disk in the
 * background. init makes a new instance on each call, but all instances use the same file.
 */
package com.selvevik.ott.store.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The app's stored settings and state, kept in one SharedPreferences file.
 */
public class ShareController {
    private SharedPreferences preferences;

    private ShareController(Context context) {
        // MODE_PRIVATE keeps the file to this app.
        preferences = context.getSharedPreferences("share_controller", Context.MODE_PRIVATE);
    }

    public static ShareController init(Context context) {
        return new ShareController(context);
    }

    /**
     * Each put opens and applies its own editor, so several values are never saved as one unit.
     */
    private void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    private void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    // First launch goes to registration, then to the first sync; each flag is cleared once done.
    public boolean getFlagLogin() {
        return preferences.getBoolean("flag_login", true);
    }

    public void putFlagLogin(boolean flag) {
        putBoolean("flag_login", flag);
    }

    public boolean getFlagSyncMessage() {
        return preferences.getBoolean("flag_sync_message", true);
    }

    public void putFlagSyncMessage(boolean flag) {
        putBoolean("flag_sync_message", flag);
    }

    public boolean isActivityRun() {
        // False while nothing is stored, so no activity counts as running.
        return preferences.getBoolean("flag_activity_run", false);
    }

    public void putFlagActivityRun(boolean flag) {
        putBoolean("flag_activity_run", flag);
    }

    public String getNameTheme() {
        return preferences.getString("name_theme", "theme_default");
    }

    public void putNameTheme(String name) {
        putString("name_theme", name);
    }

    public String getUriWallpaper() {
        return preferences.getString("uri_wallpaper", "");
    }

    public void putUriWallpaper(String uri) {
        putString("uri_wallpaper", uri);
    }

    // -1 means no blur has been stored.
    public int getBlur() {
        return preferences.getInt("blur", -1);
    }

    public void putBlur(int blur) {
        putInt("blur", blur);
    }

    public float getAlpha() {
        return preferences.getFloat("alpha", 1f);
    }

    public void putAlpha(float alpha) {
        // Floats have no helper here, so the editor is used directly and applied in the same way.
        preferences.edit().putFloat("alpha", alpha).apply();
    }

    public boolean getEnableSound() {
        // Sound and vibration are both on until turned off.
        return preferences.getBoolean("enable_sound", true);
    }

    public void putEnableSound(boolean enable) {
        putBoolean("enable_sound", enable);
    }

    public boolean getEnableVibrate() {
        return preferences.getBoolean("enable_vibrate", true);
    }

    public void putEnableVibrate(boolean enable) {
        putBoolean("enable_vibrate", enable);
    }

    // The raw resource id of the notification sound; 0 is the phone's default sound.
    public int getIdSound() {
        return preferences.getInt("id_sound", 0);
    }

    public void putIdSound(int id) {
        putInt("id_sound", id);
    }

    // Message text size in sp: 13, 15, 17 or 19.
    public int getTextSize() {
        // Any int can be stored; nothing here limits it to the listed sizes.
        return preferences.getInt("text_size", 15);
    }

    public void putTextSize(int size) {
        putInt("text_size", size);
    }

    public boolean isEnablePass() {
        // Off by default; getPassword returns an empty string until one is stored.
        return preferences.getBoolean("enable_pass", false);
    }

    public void putEnablePass(boolean enable) {
        putBoolean("enable_pass", enable);
    }

    public String getPassword() {
        return preferences.getString("password", "");
    }

    public void putPassword(String password) {
        putString("password", password);
    }

    // The registered chat number; empty while signed out.
    public String getUserFireBase() {
        return preferences.getString("user_fire_base", "");
    }

    public void putUserFireBase(String user) {
        putString("user_fire_base", user);
    }

    // The registered chat users, as the JSON text of OtherUntil.arrToString.
    public String getArrUserFireBase() {
        return preferences.getString("arr_user_fire_base", "");
    }

    public void putArrUserFireBase(String json) {
        putString("arr_user_fire_base", json);
    }

    public String getJsonArrColor() {
        return preferences.getString("json_arr_color", "");
    }

    public void putJsonArrColor(String json) {
        putString("json_arr_color", json);
    }

    public int getChooseColor() {
        return preferences.getInt("choose_color", 0);
    }

    public void putChooseColor(int choose) {
        putInt("choose_color", choose);
    }

    // The thread whose notification is shown; -1 when none is.
    public long getNumberNotification() {
        return preferences.getLong("number_notification", -1);
    }

    public void putNumberNotification(long threadId) {
        // Stored as a long so that it can hold a thread id; storing -1 marks no notification.
        preferences.edit().putLong("number_notification", threadId).apply();
    }

    // The silenced numbers; null until one is stored.
    public ArrayList<String> getArrSmsBlock() {
        // Gson returns null for the empty default string, so there is no list before the first
        // put, and callers must check for null.
        return new Gson().fromJson(preferences.getString("arr_sms_block", ""), new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    public void putArrSmsBlock(ArrayList<String> arrBlock) {
        // The whole list is written as one JSON array that replaces the previous one; null is
        // written as the text null, which reads back as null.
        putString("arr_sms_block", new Gson().toJson(arrBlock));
    }
}
