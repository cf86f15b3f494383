/*
 * Static helpers for an SMS app: permission and default-SMS checks, date sorting, theming of bar
 * spacers and backgrounds from ThemeController.themeMessage and saved preferences, and the
 * new-message notification. initNotification and cancelNotification share one notification id and
 * one thread id saved in ShareController, so a cancel clears the notification only for the thread
 * it was posted for. convertSmsToFireBase and convertFireBaseToSms copy the same six fields in
 * each direction, so a round trip keeps only those fields.
 */
package com.selvevik.ott.until;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvevik.ott.ActivityHome;
import com.selvevik.ott.R;
import com.selvevik.ott.item.ItemMessage;
import com.selvevik.ott.item.ItemMessageFireBase;
import com.selvevik.ott.item.ItemThreadMessage;
import com.selvevik.ott.store.sharedpreferences.ShareController;
import com.selvevik.ott.theme.ThemeController;
import com.selvevik.ott.theme.json.ThemeMessage;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class OtherUntil {

    /**
     * Returns true only when all five permissions are granted; one denied permission makes it
     * false.
     */
    public static boolean checkPermission(Context mContext) {
        int smsPermission = mContext.checkCallingOrSelfPermission(Manifest.permission.READ_SMS);
        int contactPermission = mContext.checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS);
        int telePhonePermission = mContext.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE);
        int storagePermission = mContext.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        int recordPermission = mContext.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO);
        return smsPermission == PackageManager.PERMISSION_GRANTED
                && contactPermission == PackageManager.PERMISSION_GRANTED
                && telePhonePermission == PackageManager.PERMISSION_GRANTED
                && storagePermission == PackageManager.PERMISSION_GRANTED
                && recordPermission == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Opens the system prompt to become the default SMS app only while another app holds that
     * role, so calling it on every start is harmless.
     */
    public static void checkDefaultApp(Context mContext) {
        String myPackageName = mContext.getPackageName();
        if (!myPackageName.equals(Telephony.Sms.getDefaultSmsPackage(mContext))) {
            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, myPackageName);
            mContext.startActivity(intent);
        }
    }

    /**
     * Sorts in place, newest first, by comparing the string form of each date in reverse. The
     * comparison is textual: 1700000000000 comes before 1600000000000 because '7' is greater than
     * '6'.
     */
    public static void arrangementArrayList(ArrayList<ItemThreadMessage> arrMessage) {
        Collections.sort(arrMessage, new Comparator<ItemThreadMessage>() {
            @Override
            public int compare(ItemThreadMessage o1, ItemThreadMessage o2) {
                return ("" + o2.realmGet$date()).compareTo("" + o1.realmGet$date());
            }
        });
    }

    /**
     * Uses the same textual comparison but ascending, so the oldest message comes first.
     */
    public static void arrangementArrayListMessage(ArrayList<ItemMessage> arrMessage) {
        Collections.sort(arrMessage, new Comparator<ItemMessage>() {
            @Override
            public int compare(ItemMessage o1, ItemMessage o2) {
                return ("" + o1.realmGet$date()).compareTo("" + o2.realmGet$date());
            }
        });
    }

    /**
     * Both views must sit in a LinearLayout, because their params are cast to
     * LinearLayout.LayoutParams. color_noti must be a string that Color.parseColor accepts, or it
     * throws IllegalArgumentException.
     */
    public static void setColorNotiBar(Activity activity, ThemeMessage themeMessage,View viewTop,View viewBottom){
        int result = 0;
        // If the platform dimension is missing, the id is 0 and the top spacer keeps height 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        LinearLayout.LayoutParams paramsTop = (LinearLayout.LayoutParams) viewTop.getLayoutParams();
        paramsTop.height = result;
        viewTop.setLayoutParams(paramsTop);
        viewTop.setBackgroundColor(Color.parseColor(themeMessage.color_noti));

        LinearLayout.LayoutParams paramsBottom = (LinearLayout.LayoutParams) viewBottom.getLayoutParams();
        boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        // The bottom spacer covers the on-screen navigation bar only when the device has neither a
        // hardware menu key nor a back key.
        if (!hasMenuKey && !hasBackKey) {
            paramsBottom.height = getSoftButtonsBarHeight(activity);
            viewBottom.setLayoutParams(paramsBottom);
            viewBottom.setBackgroundColor(Color.parseColor(themeMessage.color_noti));
        } else {
            paramsBottom.height = 0;
            viewBottom.setLayoutParams(paramsBottom);
            viewBottom.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Measures the navigation bar as real display height minus usable height: 1920 real and 1794
     * usable give 126, and no gap gives 0. The same metrics object is filled twice, so
     * usableHeight must be read before getRealMetrics overwrites it.
     */
    @SuppressLint("NewApi")
    private static int getSoftButtonsBarHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight)
            return realHeight - usableHeight;
        else
            return 0;
    }

    /**
     * Upper-cases the SIM's ISO country and returns the first field of the first CountryCodes
     * entry whose trimmed second field matches it. With no match it returns the empty string.
     */
    public static String zipCode(Context context){
        String countryZipCode = "";
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryId= manager.getSimCountryIso().toUpperCase();
        String[] countryCodes=context.getResources().getStringArray(R.array.CountryCodes);
        for(String s:countryCodes){
            // Each entry is "<code>,<ISO>". An entry without a comma makes parts[1] throw
            // ArrayIndexOutOfBoundsException.
            String[] parts=s.split(",");
            if(parts[1].trim().equals(countryId.trim())){
                countryZipCode=parts[0];
                break;
            }
        }
        return countryZipCode;
    }

    /**
     * Stores the list as a JSON array text that stringToArr can read back.
     */
    public static String arrToString(ArrayList<String> arr){
        return new Gson().toJson(arr);
    }

    public static ArrayList<String> stringToArr(String str){
        // The TypeToken subclass keeps the ArrayList<String> type argument, which erasure would
        // drop, so Gson builds a list of strings.
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        return new Gson().fromJson(str, type);
    }

    /**
     * The background is chosen in this order: the saved wallpaper URI, then the theme's bg_all
     * file under PATH, then a gradient from the theme colors. If color_start is empty too, the
     * image is left as it was. The saved alpha is applied in every case.
     */
    public static void setBackgroundMessage(Context mContext, ImageView imageView, int blur){
        String uri = ShareController.init(mContext).getUriWallpaper();

        if(uri.isEmpty() && !ThemeController.themeMessage.bg_all.isEmpty()){
            uri = ThemeController.PATH + ThemeController.themeMessage.bg_all;
        }

        if(!uri.isEmpty()){
            Bitmap bitmap = getBitmapFromPath(uri);
            imageView.setImageBitmap(UntilSoundAndImage.blurImage(mContext,bitmap,blur));
        }else{
            if(!ThemeController.themeMessage.color_start.isEmpty()){
                int[] color;
                if(ThemeController.themeMessage.color_center.isEmpty()){
                    // Colors are listed end first, so with TOP_BOTTOM color_end sits at the top
                    // and color_start at the bottom. An empty color_center gives two stops.
                    color = new int[]{Color.parseColor(ThemeController.themeMessage.color_end),Color.parseColor(ThemeController.themeMessage.color_start)};
                }else{
                    color = new int[]{Color.parseColor(ThemeController.themeMessage.color_end),Color.parseColor(ThemeController.themeMessage.color_center),Color.parseColor(ThemeController.themeMessage.color_start)};
                }
                GradientDrawable.Orientation orientation;
                // Any value other than tlbr or trbl falls back to top-to-bottom. A null value
                // throws NullPointerException in this string switch.
                switch (ThemeController.themeMessage.rote_gradien){
                    case "tlbr":
                        orientation = GradientDrawable.Orientation.TL_BR;
                        break;
                    case "trbl":
                        orientation = GradientDrawable.Orientation.TR_BL;
                        break;
                    case "tbbt":
                    default:
                        orientation = GradientDrawable.Orientation.TOP_BOTTOM;
                        break;
                }
                GradientDrawable drawable = new GradientDrawable(orientation,color);
                drawable.setShape(GradientDrawable.RECTANGLE);
                imageView.setImageDrawable(drawable);
            }
        }
        imageView.setAlpha(ShareController.init(mContext).getAlpha());
    }

    /**
     * A theme header image wins; the given color is parsed only when img_bg_header is empty.
     */
    public static void setBackgroundTab(ImageView imTab,String color){
        if(!ThemeController.themeMessage.img_bg_header.isEmpty()){
            imTab.setImageURI(Uri.fromFile(new File(ThemeController.PATH+ThemeController.themeMessage.img_bg_header)));
        }else{
            imTab.setBackgroundColor(Color.parseColor(color));
        }
    }

    /**
     * Decodes at full size with 32-bit pixels; decodeFile gives null when the file is missing or
     * is not an image.
     */
    public static Bitmap getBitmapFromPath(String path){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * ACQUIRE_CAUSES_WAKEUP makes the lock turn the screen on immediately, rather than only
     * keeping it on. No reference to the lock is kept here, so it times out by itself after 15 s,
     * as long as a message popup shows.
     */
    public static void turnOnScreen(Context context){
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
        wakeLock.acquire(15000);
    }

    /**
     * Posts an inbox-style notification titled with the contact name, or the number when the name
     * is null or empty. Tapping it opens ActivityHome with the message's thread id. The thread id
     * is then saved for cancelNotification.
     */
    public static void initNotification(Context mContext,ItemMessage itemMessage,ItemThreadMessage threadMessage){
        Bitmap bitmap;
        // A null or empty URI, or an IOException while loading, falls back to ic_contact_dark, so
        // a large icon is always set.
        if(threadMessage.realmGet$uriPhoto()!=null){
            if(!threadMessage.realmGet$uriPhoto().isEmpty()){
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), Uri.parse(threadMessage.realmGet$uriPhoto()));
                } catch (IOException e) {
                    bitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.ic_contact_dark);
                }
            }else{
                bitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.ic_contact_dark);
            }
        }else{
            bitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.ic_contact_dark);
        }

        String title;
        if(threadMessage.realmGet$name()!=null){
            if(threadMessage.realmGet$name().isEmpty()){
                title =  threadMessage.realmGet$number();
            }else{
                title =  threadMessage.realmGet$name();
            }
        }else{
            title =  threadMessage.realmGet$number();
        }

        String content;
        // Only plain SMS and Firebase messages show their body; other types get the fixed text.
        if(itemMessage.realmGet$typeMMS()==ItemMessage.IS_SMS||itemMessage.realmGet$typeMMS()==ItemMessage.IS_FIRE_BASE){
            content = itemMessage.realmGet$body();
        }else{
            content = "this is mms messenger";
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mContext)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.message)
                        .setContentTitle(title)
                        .setLargeIcon(bitmap)
                        .setContentText(content);
        NotificationCompat.InboxStyle inboxStyle =
                new NotificationCompat.InboxStyle();

        inboxStyle.setBigContentTitle(title);

        inboxStyle.addLine(content);
        mBuilder.setStyle(inboxStyle);

        Intent resultIntent = new Intent(mContext, ActivityHome.class);
        resultIntent.putExtra("key_thread_id",itemMessage.realmGet$threadId());
        // NEW_TASK allows the start from a non-activity context. CLEAR_TASK replaces any existing
        // task, so the app opens fresh on the chosen thread.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so a tap opens the latest message's thread.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        mContext,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =

                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Because the id 2040 is fixed, each new message replaces the previous notification
        // instead of adding one.
        mNotificationManager.notify(2040, mBuilder.build());
        ShareController.init(mContext).putNumberNotification(threadMessage.realmGet$threadId());
    }

    /**
     * Cancels only when the saved thread id equals threadId, then stores -1 so a repeat call does
     * nothing. Opening any other thread leaves the notification in place.
     */
    public static void cancelNotification(Context mContext,long threadId){
        if( ShareController.init(mContext).getNumberNotification()==threadId){
            ShareController.init(mContext).putNumberNotification(-1);
            NotificationManager mNotificationManager =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(2040);
        }
    }

    /**
     * Thread, type and attachment bytes are not carried over.
     */
    public static ItemMessageFireBase convertSmsToFireBase(ItemMessage itemMessage){
        ItemMessageFireBase itemMessageFireBase = new ItemMessageFireBase();
        itemMessageFireBase.body = itemMessage.realmGet$body();
        itemMessageFireBase.date = itemMessage.realmGet$date();
        itemMessageFireBase.id = itemMessage.realmGet$id();
        itemMessageFireBase.isImage = itemMessage.realmGet$isImage();
        itemMessageFireBase.linkMMS = itemMessage.realmGet$linkMMS();
        itemMessageFireBase.sender = itemMessage.realmGet$sender();
        return itemMessageFireBase;
    }

    /**
     * Every field other than these six keeps the value the new ItemMessage starts with.
     */
    public static ItemMessage convertFireBaseToSms(ItemMessageFireBase itemMessageFireBase) {
        ItemMessage itemMessage = new ItemMessage();
        itemMessage.realmSet$body(itemMessageFireBase.body);
        itemMessage.realmSet$date(itemMessageFireBase.date);
        itemMessage.realmSet$id(itemMessageFireBase.id);
        itemMessage.realmSet$isImage(itemMessageFireBase.isImage);
        itemMessage.realmSet$linkMMS(itemMessageFireBase.linkMMS);
        itemMessage.realmSet$sender(itemMessageFireBase.sender);
        return itemMessage;
    }
}
