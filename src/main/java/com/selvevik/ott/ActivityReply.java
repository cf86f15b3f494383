/*
 * Shows one message thread with a reply box over a blurred wallpaper. The theme loads first, and
 * its callback sets ThemeController's theme and fonts before replaying the launch intent through
 * onNewIntent, so the views are never styled without a theme. onNewIntent reads "key_thread_id",
 * calls readAllThreadMessage for that thread and rebuilds the view. The thread's Realm results
 * feed the list through a change listener. The run flag in preferences is true from onCreate until
 * onDestroy.
 */
package com.selvevik.ott;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.selvevik.ott.adapter.AdapterMessage;
import com.selvevik.ott.asynctask.AsyncTaskLoadThemeFromJson;
import com.selvevik.ott.item.ItemMessage;
import com.selvevik.ott.store.realm.RealmController;
import com.selvevik.ott.store.sharedpreferences.ShareController;
import com.selvevik.ott.theme.ThemeController;
import com.selvevik.ott.theme.json.ThemeMessage;
import com.selvevik.ott.until.BoxSentController;
import com.selvevik.ott.until.GetSMSInPhone;
import com.selvevik.ott.until.OtherUntil;
import com.selvevik.ott.until.UntilSoundAndImage;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;

public class ActivityReply extends Activity implements View.OnClickListener {
    private RealmController realmController;
    private ShareController shareController;
    private long threadId;

    private RealmResults<ItemMessage> arrMessage;
    private AdapterMessage adapterMessage;
    private ArrayList<ItemMessage> arrItemMessage;
    private RealmChangeListener<RealmResults<ItemMessage>> listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resent);

        realmController = new RealmController();
        shareController = ShareController.init(this);
        // Stays true until onDestroy sets it false.
        shareController.putFlagActivityRun(true);
        loadTheme();
    }

    private void loadTheme() {
        ThemeController.loadThemeFromJson(this, new AsyncTaskLoadThemeFromJson.ITFLoadThemeCallback() {
            @Override
            public void callBack(ThemeMessage themeMessage) {
                ThemeController.themeMessage = themeMessage;
                ThemeController.typeNomal = Typeface.createFromFile(ThemeController.PATH + themeMessage.font_normal);
                ThemeController.typeBold = Typeface.createFromFile(ThemeController.PATH + themeMessage.font_bold);
                // The launch intent is sent through the same path as later intents, so both cases
                // build the screen the same way.
                onNewIntent(getIntent());
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            // -1 is the default, so an intent without a thread ID closes the screen.
            threadId = intent.getLongExtra("key_thread_id", -1);
            if (threadId != -1) {
                GetSMSInPhone.readAllThreadMessage(this, threadId);
                initView();
            } else finish();

        }
    }

    private void initView() {
        // set background blur
        ImageView imWallpaper = findViewById(R.id.im_wallpaper);
        imWallpaper.setImageBitmap(UntilSoundAndImage.getWallpaperBlur(this));

        // image cancel
        ImageView imClose = findViewById(R.id.im_close);
        imClose.setOnClickListener(this);

        // list view content message
        final ListView lvContent = findViewById(R.id.lv_message_resent);
        lvContent.setDividerHeight(0);
        // A new intent shows another thread: the old results stop notifying and a new adapter takes
        // the new list.
        if (arrMessage != null)
            arrMessage.removeChangeListener(listener);
        adapterMessage = null;
        arrItemMessage = new ArrayList<>();
        listener = new RealmChangeListener<RealmResults<ItemMessage>>() {
            @Override
            public void onChange(RealmResults<ItemMessage> element) {
                arrItemMessage.clear();
                arrItemMessage.addAll(element);
                OtherUntil.arrangementArrayListMessage(arrItemMessage);
                if (adapterMessage == null) {
                    adapterMessage = new AdapterMessage(ActivityReply.this, android.R.layout
                            .simple_list_item_1, arrItemMessage);
                    lvContent.setAdapter(adapterMessage);
                    lvContent.setSelection(arrMessage.size() - 1);
                } else {
                    adapterMessage.notifyDataSetChanged();
                }
            }
        };
        // Once the listener is added, Realm calls onChange with the results, and that builds the
        // adapter and scrolls to the last message.
        arrMessage = realmController.getAllMessageWithThreadId(threadId);
        arrMessage.addChangeListener(listener);

        // view sent message
        BoxSentController boxSentController = new BoxSentController(ActivityReply.this);
        // Replies go to the number stored on the thread record for this threadId.
        boxSentController.setArrNumber(realmController.itemThreadMessage(threadId).realmGet$number());
        boxSentController.threadId = threadId;
        boxSentController.setBackgroundLlTapSmall();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_close:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is cleared and the listener removed before Realm is closed.
        shareController.putFlagActivityRun(false);
        if (arrMessage != null)
            arrMessage.removeChangeListener(listener);
        realmController.closeRealm();
    }
}
