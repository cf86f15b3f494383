/*
 * Full-screen drawing pad that saves the user's sketch as a PNG file and returns its path to the
 * caller. Seven swatch tiles hold a palette of hex strings. The palette is read from
 * ShareController as JSON, or seeded with defaults when none is saved. A tap picks the brush
 * color, and a long press opens a color picker that rewrites that palette slot. The chosen index
 * and the palette are both written back to ShareController, so onCreate restores them next time.
 * Sending saves the MyPaint view as a PNG and finishes with RESULT_OK and the file path in the
 * "data" extra.
 */
package com.selvevik.ott;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvevik.ott.custom.MyPaint;
import com.selvevik.ott.item.ItemThreadMessage;
import com.selvevik.ott.store.realm.RealmController;
import com.selvevik.ott.store.sharedpreferences.ShareController;
import com.rarepebble.colorpicker.ColorPickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ActivityBigPaint extends Activity implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Equals the default of the "key_thread_id" extra read in onCreate, so a caller that passes no
     * thread id gets no contact header.
     */
    public static long NO_PERSEN = -1;
    /**
     * One tile per palette slot: index i of imColor, idImage and arrColorDefault all refer to the
     * same swatch, so each must keep seven entries.
     */
    private ImageView[] imColor = new ImageView[7];
    private int[] idImage = new int[]{R.id.im_color_1, R.id.im_color_2, R.id.im_color_3, R.id.im_color_4, R.id.im_color_5,
            R.id.im_color_6, R.id.im_color_7};
    private MyPaint myPaint;
    /**
     * Palette as "#RRGGBB" strings, parsed with Color.parseColor wherever a tile or the brush
     * needs a color.
     */
    private ArrayList<String> arrColorDefault;
    /**
     * Index of the swatch the brush is using, which is drawn as an outline instead of a filled
     * square.
     */
    private int choose;
    /**
     * Index of the swatch last long-pressed, which is the palette slot the color picker overwrites
     * when its done button is tapped.
     */
    private int chooseLong;
    private RelativeLayout rlPickColor;
    private ColorPickerView pickerView;
    private ShareController shareController;
    private long threadId;
    private ImageView imClearPaint;
    private ImageView imDone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_paint);
        shareController = ShareController.init(this);
        String json = shareController.getJsonArrColor();
        arrColorDefault = new ArrayList<>();
        // No palette has been saved yet, so the seven defaults are seeded, one per tile.
        if (json.isEmpty()) {
            arrColorDefault.add("#ed1b24");
            arrColorDefault.add("#01bafd");
            arrColorDefault.add("#ff7e00");
            arrColorDefault.add("#0bff01");
            arrColorDefault.add("#fffc00");
            arrColorDefault.add("#ff00fc");
            arrColorDefault.add("#ffffff");
        } else {
            Type type = new TypeToken<List<String>>() {
            }.getType();
            // A saved palette is the JSON that setColor writes, and the tile loop in initView
            // reads seven entries from it.
            arrColorDefault = new Gson().fromJson(json, type);
        }

        // Persisted index of the last swatch tapped; it indexes arrColorDefault below, so it must
        // lie in 0..6.
        choose = shareController.getChooseColor();

        RelativeLayout rlPaint = findViewById(R.id.rl_big_paint);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlPaint.getLayoutParams();
        // The pad's height is the screen width less a margin. For example, a 1080px-wide screen
        // with _40dp resolving to 120px gives a 960px tall pad.
        params.height = (int) (getResources().getDisplayMetrics().widthPixels - getResources().getDimension(R.dimen._40dp));
        rlPaint.setLayoutParams(params);

        myPaint = findViewById(R.id.view_big_paint);
        // MyPaint calls this when drawing starts, which shows the clear and send buttons again
        // after the clear action has hidden them.
        myPaint.startTouch = new MyPaint.StartTouch() {
            @Override
            public void startTouch() {
                imClearPaint.setVisibility(View.VISIBLE);
                imDone.setVisibility(View.VISIBLE);
            }
        };
        Intent intent = getIntent();
        if (intent != null) {
            // The brush starts with the persisted swatch color before any tile is tapped.
            myPaint.setColor(Color.parseColor(arrColorDefault.get(choose)));
            threadId = intent.getLongExtra("key_thread_id", -1);
        }

        initView();
    }

    private void initView() {
        // The header is shown only when a thread id came in. The photo falls back to a stock icon
        // when empty, and the name falls back to the number when empty.
        if (threadId != NO_PERSEN) {
            RealmController realmController = new RealmController();
            ItemThreadMessage itemThreadMessage = realmController.itemThreadMessage(threadId);
            ImageView imBigTitle = findViewById(R.id.im_paint_title);
            if (itemThreadMessage.realmGet$uriPhoto().isEmpty()) {
                imBigTitle.setImageResource(R.drawable.ic_contact_dark);
            } else {
                imBigTitle.setImageURI(Uri.parse(itemThreadMessage.realmGet$uriPhoto()));
            }
            TextView tvBigTitle = findViewById(R.id.tv_paint_title);
            if (itemThreadMessage.realmGet$name().isEmpty()) {
                tvBigTitle.setText(itemThreadMessage.realmGet$number());
            } else {
                tvBigTitle.setText(itemThreadMessage.realmGet$name());
            }
        }

        for (int i = 0; i < idImage.length; i++) {
            imColor[i] = findViewById(idImage[i]);
            imColor[i].setOnClickListener(this);
            imColor[i].setOnLongClickListener(this);
            // The selected tile is an outlined square and the others are filled squares, each in
            // its palette color.
            if (i != choose) {
                imColor[i].setImageDrawable(drawableDefault(arrColorDefault.get(i)));
            } else {
                imColor[i].setImageDrawable(drawableChoose(arrColorDefault.get(i)));
            }
        }
        ImageView imCancel = findViewById(R.id.im_paint_done);
        imCancel.setOnClickListener(this);

        rlPickColor = findViewById(R.id.rl_pick_color);
        // Consume touches so they don't reach the views behind the color picker
        rlPickColor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        pickerView = findViewById(R.id.colorPicker);
        TextView tvDone = findViewById(R.id.tv_done);
        tvDone.setOnClickListener(this);
        TextView tvCancel = findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        imClearPaint = findViewById(R.id.im_clear_paint);
        imClearPaint.setOnClickListener(this);
        imDone = findViewById(R.id.im_paint_sent);
        imDone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_paint_done:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.im_clear_paint:
                // Resets the pad by clearing the background, the drawn paths and the stored
                // points. The clear button is removed and the send button hidden until the next
                // touch fires startTouch.
                myPaint.setBackground(0);
                myPaint.clearPaint();
                myPaint.setArrPointPaint(null);
                imClearPaint.setVisibility(View.GONE);
                imDone.setVisibility(View.INVISIBLE);
                break;
            case R.id.im_paint_sent:
                // Earlier drawings (<millis>.png) in the external Pictures directory are deleted
                // before the new PNG is written; other pictures stay.
                String path = Environment.getExternalStorageDirectory() + File.separator + "Pictures";
                // The file name is the milliseconds since the epoch, which is exactly the pattern
                // the cleanup regex below matches.
                String pathImage = path + "/" + System.currentTimeMillis() + ".png";
                File dirPictures = new File(path);
                String[] children = dirPictures.list();
                if (!dirPictures.exists())
                    dirPictures.mkdirs();
                else if (children != null) {
                    for (String aChildren : children) {
                        File myFile = new File(dirPictures, aChildren);
                        if (aChildren.matches("\\d+\\.png"))
                            myFile.delete();
                    }
                }
                // On a write failure the exception is only printed, and the screen closes with
                // RESULT_CANCELED.
                try {
                    FileOutputStream output = new FileOutputStream(pathImage);
                    // Captures whatever MyPaint draws at its current size, background and strokes
                    // alike.
                    Bitmap bitmap = viewToBitmap(myPaint);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                    output.close();
                    Intent intent = new Intent();
                    intent.putExtra("data", pathImage);
                    setResult(RESULT_OK, intent);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                finish();
                break;
            case R.id.tv_cancel:
                rlPickColor.setVisibility(View.GONE);
                break;
            case R.id.tv_done:
                // Editing a swatch other than the selected one only recolors its filled tile.
                // Editing the selected one also redraws its outline and switches the brush at
                // once.
                if (chooseLong != choose) {
                    imColor[chooseLong].setImageDrawable(drawableDefault(pickerView.getColor()));
                } else {
                    imColor[chooseLong].setImageDrawable(drawableChoose(pickerView.getColor()));
                    myPaint.setColor(pickerView.getColor());
                }
                // Commits the picked color into palette slot chooseLong and persists the whole
                // palette.
                setColor(pickerView.getColor());
                rlPickColor.setVisibility(View.GONE);
                break;
            default:
                // Color tiles land here. The old selection is first redrawn filled, then the
                // tapped tile becomes the outlined selection, the brush color and the persisted
                // choice.
                imColor[choose].setImageDrawable(drawableDefault(arrColorDefault.get(choose)));
                for (int i = 0; i < imColor.length; i++) {
                    if (v.getId() == idImage[i]) {
                        choose = i;
                        shareController.putChooseColor(choose);
                        imColor[i].setImageDrawable(drawableChoose(arrColorDefault.get(i)));
                        myPaint.setColor(Color.parseColor(arrColorDefault.get(i)));
                        break;
                    }
                }
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        for (int i = 0; i < idImage.length; i++) {
            if (idImage[i] == v.getId()) {
                chooseLong = i;
                pickerView.setColor(Color.parseColor(arrColorDefault.get(i)));
                rlPickColor.setVisibility(View.VISIBLE);
                break;
            }
        }
        return true;
    }

    /**
     * Alpha is dropped so the stored string stays in #RRGGBB form; for example, 0xFF01BAFD becomes
     * "#01BAFD". Removing and then adding at the same index replaces the slot without shifting the
     * other six.
     */
    private void setColor(int color) {
        String strColor = String.format("#%06X", 0xFFFFFF & color);
        arrColorDefault.remove(chooseLong);
        arrColorDefault.add(chooseLong, strColor);
        String json = new Gson().toJson(arrColorDefault);
        shareController.putJsonArrColor(json);
    }

    /**
     * Filled square for unselected tiles; the int overload below takes colors straight from the
     * picker.
     */
    private GradientDrawable drawableDefault(String color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(Color.parseColor(color));
        drawable.setSize((int) getResources().getDimension(R.dimen.size_pick_paint), (int) getResources().getDimension(R.dimen.size_pick_paint));
        return drawable;
    }

    private GradientDrawable drawableDefault(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setSize((int) getResources().getDimension(R.dimen.size_pick_paint), (int) getResources().getDimension(R.dimen.size_pick_paint));
        return drawable;
    }

    /**
     * Outline-only square with a 10px stroke, marking the selected tile; the int overload below
     * takes picker colors.
     */
    private GradientDrawable drawableChoose(String color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke(10, Color.parseColor(color));
        drawable.setSize((int) getResources().getDimension(R.dimen.size_pick_paint), (int) getResources().getDimension(R.dimen.size_pick_paint));
        return drawable;
    }

    private GradientDrawable drawableChoose(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke(10, color);
        drawable.setSize((int) getResources().getDimension(R.dimen.size_pick_paint), (int) getResources().getDimension(R.dimen.size_pick_paint));
        return drawable;
    }

    /**
     * The view must already be laid out, because a zero width or height makes createBitmap throw.
     * The ARGB bitmap keeps any area that the view leaves undrawn transparent.
     */
    public Bitmap viewToBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
