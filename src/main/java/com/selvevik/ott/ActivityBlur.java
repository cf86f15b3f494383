/*
 * Settings screen for the message background, where two vertical seek bars set the wallpaper's
 * opacity and blur and both values are saved through ShareController. Each bar stays hidden until
 * its label is tapped. A shared Runnable hides the bars two seconds after a label tap or after a
 * drag ends. Opacity is applied live while dragging. Blur is applied only on release, because it
 * re-blurs the wallpaper bitmap.
 */
package com.selvevik.ott;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.ppamorim.dragger.DraggerView;
import com.selvevik.ott.custom.VerticalSeekBar;
import com.selvevik.ott.store.sharedpreferences.ShareController;
import com.selvevik.ott.theme.ThemeController;
import com.selvevik.ott.until.OtherUntil;
import com.selvevik.ott.until.UntilSoundAndImage;

public class ActivityBlur extends ActivityBase implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private DraggerView draggerView;
    private ImageView imBackground;
    private VerticalSeekBar seekBarAlpha;
    private VerticalSeekBar seekBarBlur;
    private ShareController shareController;
    /**
     * Progress of the bar being touched, clamped to 0..100; taken when the touch starts, so a bar
     * released where it stands stores its own value.
     */
    private float value;
    /**
     * Main-thread handler that schedules the auto-hide runnable; its pending callbacks are removed
     * while a bar is being dragged.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blur);
        shareController = ShareController.init(this);
        handler = new Handler();
        initView();
    }

    private void initView() {
        draggerView = findViewById(R.id.dragger_view);
        OtherUntil.setColorNotiBar(ActivityBlur.this, ThemeController.themeMessage, findViewById(R.id.viewTop), findViewById(R.id.viewBottom));

        imBackground = findViewById(R.id.imBackground);
        // The stored blur level is used for the first load of the background image.
        OtherUntil.setBackgroundMessage(this, imBackground, shareController.getBlur());

        OtherUntil.setBackgroundTab(findViewById(R.id.im_bg_tab), ThemeController.themeMessage.homeScreen.titleHome.color_bg_header);
        TextView tvTitle = findViewById(R.id.tv_tab_title);
        tvTitle.setText("BLUR".trim());
        tvTitle.setTextColor(Color.parseColor(ThemeController.themeMessage.homeScreen.titleHome.color_tv_title));
        tvTitle.setTypeface(ThemeController.typeBold);

        seekBarAlpha = findViewById(R.id.seekAlpha);
        seekBarAlpha.setOnSeekBarChangeListener(this);
        seekBarBlur = findViewById(R.id.seekBlur);
        seekBarBlur.setOnSeekBarChangeListener(this);
        int blur = shareController.getBlur();
        // A value of -1 means no blur has been saved yet, so the bar starts at zero.
        if (blur == -1) {
            seekBarBlur.setProgress(0);
        } else {
            // The stored 1..25 maps back onto the bar's 0..100, rounded up so that
            // onStopTrackingTouch gives the same blur back.
            seekBarBlur.setProgress(((blur - 1) * 100 + 23) / 24);
        }
        // Stored opacity is a 0..1 fraction shown as 0..100 on the bar; for example, 0.75 gives
        // progress 75.
        seekBarAlpha.setProgress((int) (shareController.getAlpha() * 100));
        imBackground.setAlpha(shareController.getAlpha());
        TextView tvAlpha = findViewById(R.id.tv_alpha);
        tvAlpha.setOnClickListener(this);
        TextView tvBlur = findViewById(R.id.tv_blur);
        tvBlur.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Closing goes through the DraggerView instead of a plain finish().
        draggerView.closeActivity();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (progress < 0) {
            value = 0;
        } else if (progress > 100) {
            value = 100;
        } else {
            value = progress;
        }
        // Only opacity follows the finger; for the blur bar, value just tracks the progress until
        // the touch ends.
        switch (seekBar.getId()) {
            case R.id.seekAlpha:
                imBackground.setAlpha(value / 100);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Cancels a pending hide so the bar stays on screen during the drag.
        handler.removeCallbacks(runnable);
        value = seekBar.getProgress();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.seekBlur) {
            // Maps 0..100 onto blur levels 1..25. For example, value 50 gives (int)12.0 + 1 = 13,
            // which initView turns back into (1200 + 23) / 24 = 50.
            int blur = (int) (24 * value / 100) + 1;
            shareController.putBlur(blur);
            setBlur(blur);
        } else {
            // Opacity is saved as a fraction, and it was already applied during the drag.
            shareController.putAlpha(value / 100);
        }
        // Restarts the two-second hide countdown after each release.
        handler.postDelayed(runnable, 2000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_alpha:
                // Tapping a label only shows a hidden bar; tapping while the bar is visible
                // neither hides it nor extends the timer.
                if (seekBarAlpha.getVisibility() == View.GONE) {
                    seekBarAlpha.setVisibility(View.VISIBLE);
                    seekBarAlpha.startAnimation(AnimationUtils.loadAnimation(this, R.anim.show_seekbar_alpha));
                    handler.postDelayed(runnable, 2000);
                }
                break;
            case R.id.tv_blur:
                if (seekBarBlur.getVisibility() == View.GONE) {
                    seekBarBlur.setVisibility(View.VISIBLE);
                    seekBarBlur.startAnimation(AnimationUtils.loadAnimation(this, R.anim.up_right_to_left));
                    handler.postDelayed(runnable, 2000);
                }
                break;
        }
    }

    // Hides whichever seek bar is visible
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (seekBarAlpha.getVisibility() == View.VISIBLE) {
                seekBarAlpha.setVisibility(View.GONE);
                seekBarAlpha.startAnimation(AnimationUtils.loadAnimation(ActivityBlur.this, R.anim.down_right_to_left));
            }
            if (seekBarBlur.getVisibility() == View.VISIBLE) {
                seekBarBlur.setVisibility(View.GONE);
                seekBarBlur.startAnimation(AnimationUtils.loadAnimation(ActivityBlur.this, R.anim.hide_seekbar_blur));
            }
            // Drops any other pending posts of this runnable, such as the second one queued when
            // both labels were tapped, so the hide runs once.
            handler.removeCallbacks(this);
        }
    };

    private void setBlur(int blur) {
        // Re-blurs from the original wallpaper file each time, so blur levels don't stack. With no
        // wallpaper saved, the image is left as it is.
        String uri = shareController.getUriWallpaper();
        if (!uri.isEmpty()) {
            Bitmap bitmap = OtherUntil.getBitmapFromPath(uri);
            imBackground.setImageBitmap(UntilSoundAndImage.blurImage(this, bitmap, blur));
        }
    }
}
