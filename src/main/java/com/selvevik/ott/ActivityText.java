/*
 * Lets the user choose the message text size on a seek bar with four steps, mapped to 13, 15, 17
 * and 19 sp. Moving the bar updates both preview texts and the size field straight away, while the
 * stored value is written only when the touch ends. On open, the stored size sets the bar position
 * and the preview.
 */
package com.selvevik.ott;

import android.os.Bundle;
import android.util.TypedValue;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.ppamorim.dragger.DraggerView;
import com.selvevik.ott.store.sharedpreferences.ShareController;

/**
 *setup size text
 *
 */
public class ActivityText extends ActivityBase {

    private TextView tvTest;
    /**
     * Holds the last size shown in sp, which is what onStopTrackingTouch writes to storage.
     */
    private int size;
    private TextView tvDrag;
    private ShareController shareController;
    private DraggerView draggerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        shareController = ShareController.init(this);
        initView();
    }

    private void initView() {
        draggerView = findViewById(R.id.dragger_view);
        tvTest = findViewById(R.id.tvTextSize);
        tvDrag = findViewById(R.id.tvTextSizeDrag);
        SeekBar seekBar = findViewById(R.id.seekSize);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                               @Override
                                               public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                                   // Progress 0 to 3 becomes pos 1 to 4. For example,
                                                   // progress 2 gives pos 3, which is 17 sp. Any other
                                                   // progress leaves the size and the previews
                                                   // unchanged.
                                                   int pos = progress + 1;
                                                   switch (pos) {
                                                       case 1:
                                                           tvTest.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
                                                           tvDrag.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
                                                           size = 13;
                                                           break;
                                                       case 2:
                                                           tvTest.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                                                           tvDrag.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                                                           size = 15;
                                                           break;
                                                       case 3:
                                                           tvTest.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
                                                           tvDrag.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
                                                           size = 17;
                                                           break;
                                                       case 4:
                                                           tvTest.setTextSize(TypedValue.COMPLEX_UNIT_SP,19);
                                                           tvDrag.setTextSize(TypedValue.COMPLEX_UNIT_SP,19);
                                                           size = 19;
                                                           break;
                                                   }
                                               }

                                               @Override
                                               public void onStartTrackingTouch(SeekBar seekBar) {
                                               }

                                               @Override
                                               public void onStopTrackingTouch(SeekBar seekBar) {
                                                   // Saving only when the finger lifts means one write
                                                   // per drag, using the last size shown.
                                                   shareController.putTextSize(size);
                                               }
                                           });
        int textSize = shareController.getTextSize();
        // A setProgress that does not move the bar doesn't call the listener, so size starts here.
        size = textSize;
        // Only 13, 15, 17 and 19 move the bar. Any other stored value leaves the bar where the
        // layout put it, while size and the previews still take that stored value.
        switch (textSize) {
            case 13:
                seekBar.setProgress(0);
                break;
            case 15:
                seekBar.setProgress(1);
                break;
            case 17:
                seekBar.setProgress(2);
                break;
            case 19:
                seekBar.setProgress(3);
                break;
        }
        // The preview is set directly because setProgress(0) on a bar already at 0 does not call
        // the listener.
        tvTest.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        tvDrag.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    }

    @Override
    public void onBackPressed() {
        draggerView.closeActivity();
    }
}
