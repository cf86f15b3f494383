/*
 * Shows the attachment of one stored MMS message. onCreate reads the message id from the "data"
 * extra, builds the views, and then initData loads the message through RealmController. An image
 * is shown either from its link through Glide or by decoding the stored bytes, while audio gets a
 * play button that uses either the stored bytes or the link. Saving writes the shown bitmap as a
 * PNG under the external Pictures folder, and onDestroy closes the realm opened in onCreate.
 */
package com.selvevik.ott;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.selvevik.ott.custom.TouchImageView;
import com.selvevik.ott.item.ItemMessage;
import com.selvevik.ott.store.realm.RealmController;
import com.selvevik.ott.until.FileController;
import com.selvevik.ott.until.UntilSoundAndImage;

/**
 * Hiển thị MMS gửi và nhận từ tin nhắn
 */
public class ActivityShowMMS extends Activity implements View.OnClickListener {

    private TouchImageView imShow;
    private ImageView imPlay;
    private TextView tvSave;
    private Bitmap bitmap;
    private String urlAudio;
    /**
     * A value of -1 means the "data" extra was missing, and onCreate then stops with a toast.
     */
    private long id;
    private RealmController realmController;
    /**
     * This field is set only for audio taken from the stored data. onClick plays it when it is
     * non-null and falls back to urlAudio otherwise.
     */
    private byte[] bytes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_mms);
        realmController = new RealmController();
        // get id message MMS from ItemMessage
        Intent intent = getIntent();
        // A missing intent and a missing id both end in the same toast and finish. initView must
        // run before initData because setImage and setSound change those views.
        if (intent != null) {
            id = intent.getLongExtra("data", -1);
            if (id != -1) {
                initView();
                initData();
            } else {
                Toast.makeText(this, "Load error", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            Toast.makeText(this, "Load error", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     Khởi tạo dữ liệu
     */
    private void initData() {
        final ItemMessage itemMessage = realmController.getItemContentMessage(id, -1);
        if (itemMessage.realmGet$linkMMS() != null) {
            //  Nếu url của MMS khác null thì set ảnh hoặc âm thanh bằng url
            if (itemMessage.realmGet$isImage()) {
                // load ảnh từ url
                Glide.with(this).load(itemMessage.realmGet$linkMMS()).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        bitmap = resource;
                        setImage();
                    }
                });
            } else { //  thiết lập âm thanh
                urlAudio = itemMessage.realmGet$linkMMS();
                setSound();
            }
        } else { // nếu không nhận url từ server, load MMS từ dataMMS trong đối tượng message
            // typeMMS 1: image, 2 and 3: audio
            if (itemMessage.realmGet$typeMMS() == ItemMessage.IS_MMS_IMG || itemMessage.realmGet$isImage()) {
                bitmap = UntilSoundAndImage.byteToBitmap(itemMessage.realmGet$dataMMS());
                setImage();
            } else if (itemMessage.realmGet$typeMMS() == ItemMessage.IS_MMS_AUDIO ||
                    itemMessage.realmGet$typeMMS() == ItemMessage.IS_FIRE_BASE) {
                bytes = itemMessage.realmGet$dataMMS();
                setSound();
            }
        }
    }

    /**
     Khởi tạo View
     */
    private void initView() {
        tvSave = findViewById(R.id.im_save);
        tvSave.setOnClickListener(this);
        imShow = findViewById(R.id.im_show_mms);
        imPlay = findViewById(R.id.im_play);
        imPlay.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_save:
                // Nếu view ảnh hiển thị thì save vào thư viện ảnh
                if (imShow.getVisibility() == View.VISIBLE) {
                    // The file name includes the current time in milliseconds, so each save
                    // creates a new file rather than overwriting the previous one.
                    String path = Environment.getExternalStorageDirectory() +
                            "/Pictures/";
                    String name = "message" + System.currentTimeMillis() + ".png";
                    UntilSoundAndImage.saveImage(this, path, name, bitmap, true);
                    // refresh thư viện ảnh
                    FileController.refreshGallery(this, path + name);
                }
                break;
            case R.id.im_play:
                // play audio
                if(bytes!=null){
                    UntilSoundAndImage.playAudioFromByte(bytes);
                }else {
                    UntilSoundAndImage.playAudioFromUrl(urlAudio);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // đóng realm
        realmController.closeRealm();
    }

    /**
     Hiển thị bitmap
     */
    private void setImage() {
        imPlay.setVisibility(View.GONE);
        imShow.setVisibility(View.VISIBLE);
        imShow.setImageBitmap(bitmap);
    }

    /**
     Ẩn/hiện các view không cần thiết
     */
    private void setSound() {
        // The save button is hidden as well, so saving is only offered for images.
        imPlay.setVisibility(View.VISIBLE);
        imShow.setVisibility(View.GONE);
        tvSave.setVisibility(View.GONE);
    }
}
