package com.selvevik.ott.until;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Builds a NinePatchDrawable from a raw .9.png as it is on disk: a 1 px border whose black pixels
 * mark the stretchable parts (top and left) and the content padding (bottom and right). A bitmap
 * without such a border stretches as a whole, with no padding.
 */
public class NinePatchBitmapFactory {
    // Res_png_9patch's "no colour" hint for a patch.
    private static final int NO_COLOR = 0x00000001;

    public static NinePatchDrawable createNinePatchDrawable(Resources res, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width < 3 || height < 3 || !hasBorder(bitmap)) {
            int[] xDivs = {0, width};
            int[] yDivs = {0, height};
            return new NinePatchDrawable(res, bitmap, chunk(xDivs, yDivs, width, height, new Rect()), new Rect(), null);
        }
        Bitmap content = Bitmap.createBitmap(bitmap, 1, 1, width - 2, height - 2);
        int[] xDivs = marks(bitmap, true, 0);
        int[] yDivs = marks(bitmap, false, 0);
        // Without padding marks on an edge, the stretchable part gives the padding.
        int[] xPadding = marks(bitmap, true, height - 1);
        if (xPadding.length == 0) {
            xPadding = xDivs;
        }
        int[] yPadding = marks(bitmap, false, width - 1);
        if (yPadding.length == 0) {
            yPadding = yDivs;
        }
        Rect padding = new Rect(xPadding[0], yPadding[0], width - 2 - xPadding[xPadding.length - 1],
                height - 2 - yPadding[yPadding.length - 1]);
        return new NinePatchDrawable(res, content, chunk(xDivs, yDivs, width - 2, height - 2, padding), padding, null);
    }

    /**
     * True when every border pixel is transparent or black, and the top and left edges each hold a
     * black mark.
     */
    private static boolean hasBorder(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        for (int x = 0; x < width; x++) {
            if (!isBorderPixel(bitmap.getPixel(x, 0)) || !isBorderPixel(bitmap.getPixel(x, height - 1))) {
                return false;
            }
        }
        for (int y = 0; y < height; y++) {
            if (!isBorderPixel(bitmap.getPixel(0, y)) || !isBorderPixel(bitmap.getPixel(width - 1, y))) {
                return false;
            }
        }
        return marks(bitmap, true, 0).length > 0 && marks(bitmap, false, 0).length > 0;
    }

    private static boolean isBorderPixel(int color) {
        return Color.alpha(color) == 0 || color == Color.BLACK;
    }

    /**
     * The runs of black pixels along one border line (a row when horizontal, else a column), as
     * start and end offsets inside the content, which begins after the 1 px corner.
     */
    private static int[] marks(Bitmap bitmap, boolean horizontal, int line) {
        int length = horizontal ? bitmap.getWidth() : bitmap.getHeight();
        ArrayList<Integer> divs = new ArrayList<>();
        boolean inMark = false;
        for (int i = 1; i < length - 1; i++) {
            int color = horizontal ? bitmap.getPixel(i, line) : bitmap.getPixel(line, i);
            boolean black = color == Color.BLACK;
            if (black != inMark) {
                divs.add(i - 1);
                inMark = black;
            }
        }
        if (inMark) {
            divs.add(length - 2);
        }
        int[] result = new int[divs.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = divs.get(i);
        }
        return result;
    }

    /**
     * The serialized Res_png_9patch that NinePatch reads for a width x height image: counts,
     * padding, the divs, then one colour hint per patch.
     */
    private static byte[] chunk(int[] xDivs, int[] yDivs, int width, int height, Rect padding) {
        int colors = patches(xDivs, width) * patches(yDivs, height);
        ByteBuffer buffer = ByteBuffer.allocate(32 + 4 * (xDivs.length + yDivs.length + colors)).order(ByteOrder.nativeOrder());
        buffer.put((byte) 1);
        buffer.put((byte) xDivs.length);
        buffer.put((byte) yDivs.length);
        buffer.put((byte) colors);
        // xDivs and yDivs offsets, set when the chunk is read
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(padding.left);
        buffer.putInt(padding.right);
        buffer.putInt(padding.top);
        buffer.putInt(padding.bottom);
        // colours offset, set when the chunk is read
        buffer.putInt(0);
        for (int x : xDivs) {
            buffer.putInt(x);
        }
        for (int y : yDivs) {
            buffer.putInt(y);
        }
        for (int i = 0; i < colors; i++) {
            buffer.putInt(NO_COLOR);
        }
        return buffer.array();
    }

    // Divs at the very start or end of the image make no patch of their own.
    private static int patches(int[] divs, int size) {
        return divs.length + 1 - (divs[0] == 0 ? 1 : 0) - (divs[divs.length - 1] == size ? 1 : 0);
    }
}
