/*
 * Shows a spinning icon while AsyncTaskGetMessage loads the messages, after first clearing old
 * theme files. When the task calls back, the sync flag is set to false, ActivityHome is opened and
 * this screen finishes, so it is only left once loading is done.
 */
package com.selvevik.ott;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.selvevik.ott.asynctask.AsyncTaskGetMessage;
import com.selvevik.ott.store.sharedpreferences.ShareController;
import com.selvevik.ott.until.FileController;

public class ActivitySyncMessage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_message);
        initView();
        syncMessage();
    }

    /**
     * Khởi tạo View
     **/
    private void initView() {
        ImageView imSyncMessage = findViewById(R.id.im_sync);
        // The 0.5 relative values put the pivot at the center of the image, so the icon spins in
        // place, one full turn per second.
        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(1000);
        // số lần lặp lại
        rotateAnimation.setRepeatCount(-1);
        imSyncMessage.startAnimation(rotateAnimation);
    }

    /**
     * Đồng bộ dữ liệu
     */
    private void syncMessage() {
        FileController.clearThemeOld(this);
        // The callback runs only after the task reports completion, and only then is the sync flag
        // cleared and the home screen opened.
        AsyncTaskGetMessage asyncTaskGetMessage = new AsyncTaskGetMessage(this, new AsyncTaskGetMessage.ITFGetThreadMessageCallBack() {
            @Override
            public void callBack() {
                ShareController.init(ActivitySyncMessage.this).putFlagSyncMessage(false);
                startActivity(new Intent(ActivitySyncMessage.this, ActivityHome.class));
                finish();
            }
        });
        asyncTaskGetMessage.execute();
    }

}
