/*
 * Runs the settings screen. initView styles the header and rows from ThemeController.themeMessage,
 * reads the stored flags from shareController to draw each switch, and registers this activity as
 * the click listener for the rows and the sound and lock switches. onClick then does one of three
 * things: it flips a stored preference in place, it opens a child screen, or it opens a screen for
 * a result that onActivityResult handles by request code. Several branches call
 * setResult(RESULT_OK) before finish, which reports a change to whichever screen started this one.
 */
package com.selvevik.ott;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.ppamorim.dragger.DraggerView;
import com.selvevik.ott.custom.DialogDelMessage;
import com.selvevik.ott.service.ServiceMessage;
import com.selvevik.ott.store.sharedpreferences.ShareController;
import com.selvevik.ott.theme.ThemeController;
import com.selvevik.ott.until.OtherUntil;

/**
 * Tab cài đặt
 */
public class ActivitySetting extends ActivityBase implements View.OnClickListener {

    /*
    * RESULT_THEME: request theme
    * SELECT_BACKGROUND: request background
    * RESULT_PASSWORD: request setup password
    * */
    private int RESULT_THEME = 2;
    /**
     * Request codes for startActivityForResult. The three values differ so that onActivityResult
     * can tell the background, theme and password results apart.
     */
    private int SELECT_BACKGROUND = 1;
    private int RESULT_PASSWORD = 3;
    private DraggerView draggerView;
    private ImageView imLock, imSound, imVibrate;
    private ShareController shareController;
    /**
     * Row ids that initView binds to this activity as click listener. onClick switches on the same
     * ids, so a row added here also needs a case there to react.
     */
    private int[] idLayoutSetting = {
            R.id.rlTheme, // theme
            R.id.rlBackground,//back ground
            R.id.rlBlur,// blur
            R.id.rlTextSize,// text size
            R.id.rlEffect,// effect
            R.id.rlSound, // setting sound
            R.id.rlVibrate, // setting vibrate
            R.id.rlDefault, // setting default
            R.id.rlFireBase};// setting firebase

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // config must run first because initView reads shareController straight away.
        config();
        initView();
    }

    /**
     Khởi tạo class SharedPreferences
     */
    private void config() {
        shareController = ShareController.init(this);
    }

    /**
     Khởi tạo View
     */
    private void initView() {
        draggerView = findViewById(R.id.dragger_view);
        // set back ground tab
        OtherUntil.setBackgroundMessage(this, findViewById(R.id.imBackground), shareController.getBlur());
        // set color notification
        OtherUntil.setColorNotiBar(this, ThemeController.themeMessage, findViewById(R.id.viewTop), findViewById(R.id.viewBottom));
        // set view tab setting
        OtherUntil.setBackgroundTab(findViewById(R.id.im_bg_tab), ThemeController.themeMessage.detailScreen.titleDetailScreen.color_bg_header);
        LinearLayout llBack = findViewById(R.id.llTabSettingBack);
        llBack.setOnClickListener(this);
        ImageView imBack = findViewById(R.id.im_tab_setting_back);
        // The back icon is loaded from a file URI built by joining ThemeController.PATH with the
        // theme's image name.
        imBack.setImageURI(Uri.parse(ThemeController.PATH + ThemeController.themeMessage.detailScreen.titleDetailScreen.img_back));
        TextView tvBack = findViewById(R.id.tv_tab_setting_back);
        tvBack.setTextColor(Color.parseColor(ThemeController.themeMessage.detailScreen.titleDetailScreen.color_tv_back));
        tvBack.setTypeface(ThemeController.typeNomal);
        TextView tvTitle = findViewById(R.id.tvTabSettingTitle);
        tvTitle.setTextColor(Color.parseColor(ThemeController.themeMessage.detailScreen.titleDetailScreen.color_tv_name_user));
        tvTitle.setTypeface(ThemeController.typeBold);
        // set color face group setting
        TextView tvGroup1 = findViewById(R.id.tv_face_1);
        tvGroup1.setTextColor(Color.parseColor(ThemeController.themeMessage.settingScreen.color_tv_face));
        tvGroup1.setTypeface(ThemeController.typeNomal);
        TextView tvGroup2 = findViewById(R.id.tv_face_2);
        tvGroup2.setTextColor(Color.parseColor(ThemeController.themeMessage.settingScreen.color_tv_face));
        tvGroup2.setTypeface(ThemeController.typeNomal);
        // set color item setting
        int[] idTv = {R.id.tv_setting_theme, R.id.tv_setting_background, R.id.tv_setting_blur, R.id.tv_setting_text_size, R.id.tv_setting_sound,
                R.id.tv_setting_vibrate, R.id.tv_setting_reset, R.id.tv_fire_base, R.id.tv_setting_lock};
        // Every item label gets the same theme color and normal typeface, so a new row label only
        // needs its id added to idTv.
        for (int anIdTv : idTv) {
            TextView tv = findViewById(anIdTv);
            tv.setTextColor(Color.parseColor(ThemeController.themeMessage.settingScreen.color_tv_item));
            tv.setTypeface(ThemeController.typeNomal);
        }
        // set event layout setting
        for (int anIdLayoutSetting : idLayoutSetting) {
            // The generic findViewById result is assigned to RelativeLayout, so each id in
            // idLayoutSetting must be a RelativeLayout or this line throws ClassCastException.
            RelativeLayout layout = findViewById(anIdLayoutSetting);
            layout.setOnClickListener(this);
        }
        // set event sound switch
        imSound = findViewById(R.id.imEnableSound);
        imSound.setOnClickListener(this);
        // vibrate switch (toggled through rlVibrate)
        imVibrate = findViewById(R.id.imEnableVibrate);
        // set event lock switch
        imLock = findViewById(R.id.imEnableLock);
        imLock.setOnClickListener(this);
        // The switch images show the stored values at the moment the screen opens, and the toggle
        // handlers redraw them after each change.
        setStatusImage(imSound, shareController.getEnableSound());
        setStatusImage(imVibrate, shareController.getEnableVibrate());
        setStatusImage(imLock, shareController.isEnablePass());
        TextView tvFireBase = findViewById(R.id.tv_fire_base);
        ImageView imFireBase = findViewById(R.id.imFireBase);
        // An empty stored Firebase user means no login. In that case the row offers login,
        // otherwise logout, and onClick for rlFireBase uses the same check to pick its action.
        if (shareController.getUserFireBase().isEmpty()) {
            tvFireBase.setText(getResources().getString(R.string.login_iMessage));
            imFireBase.setImageResource(R.drawable.ic_login);
        } else {
            tvFireBase.setText(getResources().getString(R.string.logout_iMessage));
            imFireBase.setImageResource(R.drawable.ic_logout);
        }
    }

    /**
     Sự kiện ấn backpress, dùng để tắt activity
     */
    @Override
    public void onBackPressed() {
        // Closing goes through draggerView rather than a plain finish.
        draggerView.closeActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for all three request codes, so nothing is
        // stored or toggled.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_BACKGROUND) {
                //  nhận uri ảnh đã chọn
                Uri selectedImage = data.getData();
                // The DATA column of MediaStore holds the file path of the picked image, which is
                // why the content URI is queried instead of stored directly.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                String picturePath = "";
                // If the query returns no cursor, no row or no path column, picturePath stays "" and
                // that value is stored.
                if (cursor != null) {
                    boolean hasRow = cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    if (hasRow && columnIndex != -1)
                        picturePath = cursor.getString(columnIndex);
                    cursor.close();
                }
                // put wallpaper (uri)
                shareController.putUriWallpaper(picturePath);
                // set result ok backgroun message
                setResult(RESULT_OK);
                // The screen finishes with RESULT_OK so the caller can react to the new
                // background.
                finish();
            } else if (requestCode == RESULT_THEME) {
                // finish if change theme
                setResult(RESULT_OK);
                finish();
            } else if (requestCode == RESULT_PASSWORD) {
                // The old flag is read before the toggle. For example, if the lock was enabled and
                // ActivityLock returned OK, the password becomes "", the flag becomes false and
                // the switch turns off. If the lock was disabled, the flag becomes true and the
                // password set on the lock screen is kept.
                if (shareController.isEnablePass()) {
                    // delete password
                    shareController.putPassword("");
                }
                // change enable password
                shareController.putEnablePass(!shareController.isEnablePass());
                // set image lock
                setStatusImage(imLock, shareController.isEnablePass());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlTheme:
                // setting theme
                startActivityForResult(new Intent(this, ActivityTheme.class), RESULT_THEME);
                break;
            case R.id.rlBackground:
                //  setting wallpaper
                try {
                    // pick an image from the gallery
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // ACTION_PICK on the external images collection returns the chosen item
                    // through onActivityResult with SELECT_BACKGROUND. The catch covers the case
                    // where no app can handle the pick.
                    startActivityForResult(i, SELECT_BACKGROUND);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.rlBlur:
                startActivity(new Intent(this, ActivityBlur.class));
                // The result is set without finishing, so the caller still receives RESULT_OK
                // whenever this screen later closes, unless a later setResult replaces it.
                setResult(RESULT_OK);
                break;
            case R.id.rlTextSize:
                // setting text size
                startActivity(new Intent(this, ActivityText.class));
                break;
            case R.id.rlSound:
                // setting sound
                startActivity(new Intent(this, ActivitySound.class));
                break;
            case R.id.imEnableSound:
                // enable sound
                shareController.putEnableSound(!shareController.getEnableSound());
                // set image notify sound
                setStatusImage(imSound, shareController.getEnableSound());
                break;
            case R.id.imEnableLock:
                // setting password
                setupPassword();
                break;
            case R.id.rlVibrate:
                // setting vibrate
                shareController.putEnableVibrate(!shareController.getEnableVibrate());
                // set image vibrate
                setStatusImage(imVibrate, shareController.getEnableVibrate());
                break;
            case R.id.rlDefault:
                // reset settings to default
                shareController.putAlpha(1f);
                shareController.putUriWallpaper("");
                shareController.putBlur(1);
                shareController.putNameTheme("theme_default");
                shareController.putEnableSound(true);
                shareController.putEnableVibrate(true);
                shareController.putIdSound(0);
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.rlFireBase:
                // For login, the register screen is started and this one finishes with RESULT_OK
                // plus the extra key_result_finish set to true, which lets the caller tell this
                // case apart from the other OK results.
                if (shareController.getUserFireBase().isEmpty()) {
                    // register use fire base
                    startActivity(new Intent(this, ActivityRegister.class));
                    Intent intentResult = new Intent();
                    intentResult.putExtra("key_result_finish", true);
                    setResult(RESULT_OK, intentResult);
                    finish();
                } else {
                    // logout iMessage
                    DialogDelMessage dialogDelMessage = new DialogDelMessage(this, R.style.Theme_Dialog, "Logout",
                            "Are you sure you want to get an account?",
                            new DialogDelMessage.ClickDialog() {
                                @Override
                                public void dialogClick(boolean flag) {
                                    // Logout runs only when the dialog reports false. It asks
                                    // ServiceMessage, through the intent_remove_firebase extra, to
                                    // remove the Firebase data and then closes the screen without
                                    // setting a result.
                                    if (!flag) {
                                        Intent intent = new Intent(ActivitySetting.this, ServiceMessage.class);
                                        intent.putExtra("intent_remove_firebase", true);
                                        startService(intent);
                                        finish();
                                    }
                                }
                            });
                    dialogDelMessage.show();
                }
                break;
            case R.id.llTabSettingBack:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     Phương thức để setting password
     */
    private void setupPassword() {
        // key_login is true when a password is already enabled and false when one is being set up.
        // The reply comes back under RESULT_PASSWORD.
        Intent intentRegister = new Intent(this, ActivityLock.class);
        if (!shareController.isEnablePass()) {
            intentRegister.putExtra("key_login", false);
        } else {
            intentRegister.putExtra("key_login", true);
        }
        startActivityForResult(intentRegister, RESULT_PASSWORD);
    }

    /**
     Phương thức để hiển thị trạng thái checkbox
     */
    private void setStatusImage(ImageView im, boolean flag) {
        // The same on and off drawables are used for the sound, vibrate and lock switches.
        if (flag) {
            im.setImageResource(R.drawable.switch_on);
        } else {
            im.setImageResource(R.drawable.switch_off);
        }
    }

}
