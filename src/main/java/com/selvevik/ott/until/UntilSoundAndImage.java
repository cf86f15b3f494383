package com.selvevik.ott.until;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.Toast;

import com.selvevik.ott.store.sharedpreferences.ShareController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Static helpers for images (conversion, scaling, blur) and for sound and vibration.
 */
public class UntilSoundAndImage {
    // The player of the MMS audio shown last; a new one replaces it.
    private static MediaPlayer mediaPlayer;

    public static byte[] bitmapToByte(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    public static Bitmap byteToBitmap(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        while ((length = inputStream.read(buffer)) != -1) {
            stream.write(buffer, 0, length);
        }
        return stream.toByteArray();
    }

    public static Drawable convertFileToDrawable(Context context, String path) {
        return new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(path));
    }

    /**
     * Draws the view, as laid out now, into a new bitmap of its size.
     */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Scales the bitmap, keeping its proportions, so that its longer side is maxSize.
     */
    public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();
        if (width > height) {
            height = Math.max(1, height * maxSize / width);
            width = maxSize;
        } else {
            width = Math.max(1, width * maxSize / height);
            height = maxSize;
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * A blurred copy of the bitmap: a box blur of the given radius, run twice across and twice
     * down. Radii above 25 count as 25; below 1 (such as -1, no blur stored) the bitmap is
     * returned as it is, and so is a null bitmap.
     */
    public static Bitmap blurImage(Context context, Bitmap bitmap, int radius) {
        if (bitmap == null || radius < 1) {
            return bitmap;
        }
        radius = Math.min(radius, 25);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < 2; i++) {
            boxBlur(pixels, width, height, radius, true);
            boxBlur(pixels, width, height, radius, false);
        }
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Replaces each pixel by the average of the 2 * radius + 1 pixels around it along each row
     * (horizontal) or column, edges repeated, with a running sum per channel.
     */
    private static void boxBlur(int[] pixels, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        int window = 2 * radius + 1;
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            int start = horizontal ? l * width : l;
            for (int i = 0; i < length; i++) {
                line[i] = pixels[start + i * step];
            }
            int[] sum = new int[4];
            for (int i = -radius; i <= radius; i++) {
                add(sum, line[Math.min(Math.max(i, 0), length - 1)], 1);
            }
            for (int i = 0; i < length; i++) {
                pixels[start + i * step] = (sum[0] / window) << 24 | (sum[1] / window) << 16
                        | (sum[2] / window) << 8 | sum[3] / window;
                add(sum, line[Math.min(i + radius + 1, length - 1)], 1);
                add(sum, line[Math.max(i - radius, 0)], -1);
            }
        }
    }

    private static void add(int[] sum, int color, int sign) {
        sum[0] += sign * (color >>> 24);
        sum[1] += sign * (color >> 16 & 0xff);
        sum[2] += sign * (color >> 8 & 0xff);
        sum[3] += sign * (color & 0xff);
    }

    /**
     * The stored wallpaper, blurred; null when none is stored or it cannot be read.
     */
    public static Bitmap getWallpaperBlur(Context context) {
        Bitmap bitmap = OtherUntil.getBitmapFromPath(ShareController.init(context).getUriWallpaper());
        return blurImage(context, bitmap, 25);
    }

    /**
     * The top of the wallpaper, as it lies across the screen's width, that a popup of the given
     * height in pixels covers.
     */
    public static Bitmap getBitmapToPopup(Context context, Bitmap wallpaper, int height) {
        if (wallpaper == null) {
            return null;
        }
        float scale = (float) wallpaper.getWidth() / context.getResources().getDisplayMetrics().widthPixels;
        int cropHeight = Math.min(wallpaper.getHeight(), Math.max(1, (int) (height * scale)));
        return Bitmap.createBitmap(wallpaper, 0, 0, wallpaper.getWidth(), cropHeight);
    }

    /**
     * Writes the bitmap as a PNG to path + name, creating the folder; with showToast the user is
     * told where it went.
     */
    public static void saveImage(Context context, String path, String name, Bitmap bitmap, boolean showToast) {
        new File(path).mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(path + name);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            if (showToast) {
                Toast.makeText(context, "Saved to " + path + name, Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays audio bytes (an MMS or voice note) through a file in the temporary folder.
     */
    public static void playAudioFromByte(byte[] bytes) {
        try {
            File file = new File(System.getProperty("java.io.tmpdir"), "audio_mms");
            FileOutputStream out = new FileOutputStream(file);
            out.write(bytes);
            out.close();
            playAudioFromUrl(file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays audio from a URL or file path, stopping the audio played before.
     */
    public static void playAudioFromUrl(String url) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Alerts the user to a new message from number: nothing when the number is silenced (its
     * block list entry matches by PhoneNumberUtils.compare), else the chosen sound if sound is on
     * and a vibration if vibrate is on.
     */
    public static void playSoundAndVirate(Context context, String number) {
        ShareController shareController = ShareController.init(context);
        ArrayList<String> arrBlock = shareController.getArrSmsBlock();
        if (arrBlock != null) {
            for (String block : arrBlock) {
                if (PhoneNumberUtils.compare(block, number)) {
                    return;
                }
            }
        }
        if (shareController.getEnableSound()) {
            new PlayRingtone(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            }).play(context, shareController.getIdSound());
        }
        if (shareController.getEnableVibrate()) {
            startVibrate(context);
        }
    }

    public static void startVibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(300);
    }
}
