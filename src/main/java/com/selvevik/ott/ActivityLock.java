/*
 * Runs a four-digit passcode keypad in one of two modes, chosen by the "key_login" extra. In one
 * mode it checks the entry against the stored password; in the other it sets a new password that
 * must be entered twice. Each digit tap appends to pass and redraws the mask, then checkPass acts
 * once four digits are in. Success plays an opening animation on the two halves of the app icon
 * and finishes with RESULT_OK when that animation ends. A wrong code shakes the field, vibrates
 * and clears the entry.
 */
package com.selvevik.ott;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvevik.ott.store.sharedpreferences.ShareController;
import com.selvevik.ott.until.UntilSoundAndImage;

public class ActivityLock extends Activity implements View.OnClickListener, Animation.AnimationListener {
    private TextView tvPass;
    /**
     * Digits typed so far; checkPass acts when it reaches four characters.
     */
    private String pass;
    /**
     * False while a full code is being handled or an error animation runs; taps are ignored then.
     */
    private boolean flagEnablePress;
    private boolean flagLogin;
    private int[] idNumber = new int[]{R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6, R.id.tv_7, R.id.tv_8, R.id.tv_9};
    private TextView tvTitle;
    private ShareController shareController;
    /**
     * First entry in set-password mode; empty means the first entry hasn't been made yet.
     */
    private String passBuffer;
    private RelativeLayout rlTop;
    private RelativeLayout rlBottom;
    private Animation animError;
    private Animation animOpenTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        shareController = ShareController.init(this);
        Intent intent = getIntent();
        if(intent != null) flagLogin = intent.getBooleanExtra("key_login", false);

        initView();
        initAnim();
    }

    private void initAnim() {
        animError = AnimationUtils.loadAnimation(this, R.anim.anim_pass_error);
        animError.setAnimationListener(this);
        animOpenTop = AnimationUtils.loadAnimation(this, R.anim.anim_pass_top);
        animOpenTop.setAnimationListener(this);
    }

    private void initView() {
        // The icon is cut into top and bottom halves, for example a height of 144 gives rows 0–71
        // and 72–143; with an odd height the last row is dropped.
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.icon144);
        ImageView imTop = findViewById(R.id.im_top);
        ImageView imBottom = findViewById(R.id.im_bottom);

        imTop.setImageBitmap(Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight()/2));
        imBottom.setImageBitmap(Bitmap.createBitmap(b, 0, b.getHeight()/2, b.getWidth(), b.getHeight()/2));
        rlTop = findViewById(R.id.view_top);
        rlBottom = findViewById(R.id.view_bottom);
        flagEnablePress = true;
        pass = "";
        passBuffer = "";
        tvPass = findViewById(R.id.tv_pass);
        tvPass.setText(" _  _  _  _ ");
        for (int i : idNumber){
            TextView tvNumber = findViewById(i);
            tvNumber.setOnClickListener(this);
        }
        tvTitle = findViewById(R.id.tv_pass_title);
        tvTitle.setText("Enter Passcode");
    }

    @Override
    public void onClick(View v) {
        if (flagEnablePress) {
            for (int i : idNumber) {
                if (v.getId() == i) {
                    TextView tv = findViewById(i);
                    String sLoad = tv.getText().toString();
                    pass += sLoad;
                    String s = "";
                    // Builds the mask from the digit count, for example two digits give " *  *  _
                    // _ ".
                    for (int j = 0; j < 4; j++) {
                        if (j < pass.length()) s += " * ";
                        else s += " _ ";
                    }
                    tvPass.setText(s);
                    break;
                }
            }
            checkPass();
        }
    }

    private void checkPass() {
        if (pass.length() == 4){
            flagEnablePress = false;
            if(flagLogin){
                // Login mode compares the entry with the stored password.
                if(shareController.getPassword().equals(pass))
                    unlock();
                else passwordError();
            }else {
                // In set mode, the first full entry is kept and a re-entry is requested.
                if(passBuffer.isEmpty()){
                    passBuffer = pass;
                    flagEnablePress = true;
                    pass = "";
                    tvTitle.setText("Re-enter Passcode");
                    resetPass();
                }else {
                    // On a mismatch passBuffer is kept, so only the confirmation has to be
                    // retried.
                    if(!pass.equals(passBuffer)){
                        Toast.makeText(this, "These passwords don't match.", Toast.LENGTH_SHORT).show();
                        flagEnablePress = true;
                        pass = "";
                        resetPass();
                    }else {
                        shareController.putPassword(pass);
                        setResult(RESULT_OK);
                        unlock();
                    }
                }
            }
        }
    }

    private void unlock() {
        // Only animOpenTop has this activity as listener, so its end alone finishes the screen;
        // the bottom animation runs without a callback.
        rlTop.startAnimation(animOpenTop);
        rlBottom.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_pass_bottom));
    }

    private void passwordError() {
        // The entry is cleared now, but input stays disabled until the shake animation ends and
        // resetPass runs.
        pass = "";
        tvPass.startAnimation(animError);
        UntilSoundAndImage.startVibrate(this);
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        // The error shake re-enables input; the other animation that reports here is the opening
        // one, which ends the screen successfully.
        if(animation == animError) resetPass();
        else {
            setResult(RESULT_OK);
            finish();
        }

    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    private void resetPass(){
        flagEnablePress = true;
        tvPass.setText(" _  _  _  _ ");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
