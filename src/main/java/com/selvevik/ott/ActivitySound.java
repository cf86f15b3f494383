/*
 * Lets the user pick the message notification sound from a fixed list of raw resources. listRaw
 * builds the list before initView hands it to AdapterSound, because the adapter and the click
 * handler share that same list. A tap stores the item's id through ShareController, marks only
 * that item as chosen and refreshes the adapter. Sliding on the dragger view is turned off, so the
 * back key, which calls closeActivity, is what closes the screen.
 */
package com.selvevik.ott;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.ppamorim.dragger.DraggerView;
import com.selvevik.ott.adapter.AdapterSound;
import com.selvevik.ott.item.ItemSound;
import com.selvevik.ott.store.sharedpreferences.ShareController;
import com.selvevik.ott.theme.ThemeController;
import com.selvevik.ott.until.OtherUntil;

import java.util.ArrayList;

/**
 * Cài đặt âm thanh của message
 */
public class ActivitySound extends ActivityBase {

    /**
     * The adapter and the click handler read the same list instance, so the chosen flags set on
     * its items show up after notifyDataSetChanged.
     */
    private ArrayList<ItemSound> arrSound; // danh sách âm thanh
    private DraggerView draggerView;
    private ShareController shareController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound);
        // khởi tạo dữ liệu âm thanh mặc định của app
        listRaw();
        initView();
    }
    /**
    * Khởi tạo View
    * */
    private void initView() {
        shareController = ShareController.init(this);
        draggerView = findViewById(R.id.dragger_view);
        // With sliding off, the screen cannot be dragged closed and only the back key closes it.
        draggerView.setSlideEnabled(false);
        // set màu notification
        OtherUntil.setColorNotiBar(this,ThemeController.themeMessage,findViewById(R.id.viewTop),findViewById(R.id.viewBottom));
        OtherUntil.setBackgroundMessage(this,findViewById(R.id.imBackground),shareController.getBlur());
        // set view của header tab home
        OtherUntil.setBackgroundTab(findViewById(R.id.im_bg_tab), ThemeController.themeMessage.homeScreen.titleHome.color_bg_header);
        TextView tvTitle = findViewById(R.id.tv_tab_title);
        tvTitle.setText("SOUND".trim());
        tvTitle.setTextColor(Color.parseColor(ThemeController.themeMessage.homeScreen.titleHome.color_tv_title));
        tvTitle.setTypeface(ThemeController.typeBold);
        // ẩn divider của list
        ListView lvSound = findViewById(R.id.lv_sound);
        lvSound.setDividerHeight(0);
        // The adapter receives arrSound itself rather than a copy, so flag changes on its items
        // show once the adapter is notified.
        final AdapterSound adapterSound = new AdapterSound(this,R.layout.item_list_sound,arrSound);
        lvSound.setAdapter(adapterSound);
        // lựa chọn âm thanh
        lvSound.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // lưu id của sound
                shareController.putIdSound(arrSound.get(position).getId());
                // All flags are cleared before one is set, which keeps at most one item chosen.
                // For example, tapping position 2 after position 5 leaves only position 2 marked.
                for (ItemSound sound : arrSound){
                    sound.setChoose(false);
                }
                arrSound.get(position).setChoose(true);
                adapterSound.notifyDataSetChanged();
            }
        });
    }

    // dữ liệu mẫu âm thanh
    private void listRaw() {
        // Every item is created with both boolean flags set to false.
        arrSound = new ArrayList<>();
        arrSound.add(new ItemSound("bang bang",R.raw.bang_bang,false,false));
        arrSound.add(new ItemSound("bird",R.raw.bird,false,false));
        arrSound.add(new ItemSound("blut blut",R.raw.blut_blut,false,false));
        arrSound.add(new ItemSound("chic chic chic",R.raw.chic_chic_chic,false,false));
        arrSound.add(new ItemSound("crank",R.raw.crank,false,false));
        arrSound.add(new ItemSound("discreet tone",R.raw.discreet_tone,false,false));
        arrSound.add(new ItemSound("excelet tone",R.raw.excelet_tone,false,false));
        arrSound.add(new ItemSound("fiyya",R.raw.fiyya,false,false));
        arrSound.add(new ItemSound("fly fly",R.raw.fly_fly,false,false));
        arrSound.add(new ItemSound("ice cream",R.raw.ice_cream,false,false));
        arrSound.add(new ItemSound("imessage",R.raw.imessage,false,false));
        arrSound.add(new ItemSound("iphone new",R.raw.iphone_new,false,false));
        arrSound.add(new ItemSound("ken",R.raw.ken,false,false));
        arrSound.add(new ItemSound("message",R.raw.message,false,false));
        arrSound.add(new ItemSound("messenger",R.raw.messenger,false,false));
        arrSound.add(new ItemSound("number one",R.raw.number_one,false,false));
        arrSound.add(new ItemSound("old nokia",R.raw.old_nokia,false,false));
        arrSound.add(new ItemSound("one piece",R.raw.one_piece,false,false));
        arrSound.add(new ItemSound("ping ping",R.raw.ping_ping,false,false));
        arrSound.add(new ItemSound("pop pop",R.raw.pop_pop,false,false));
        arrSound.add(new ItemSound("ring",R.raw.ring,false,false));
        arrSound.add(new ItemSound("samsung tone",R.raw.samsung_tone,false,false));
        arrSound.add(new ItemSound("sound",R.raw.sound,false,false));
        arrSound.add(new ItemSound("spectrum iphone",R.raw.spectrum_iphone,false,false));
        arrSound.add(new ItemSound("text message",R.raw.text_message,false,false));
        arrSound.add(new ItemSound("windows",R.raw.windows,false,false));
        // The last entry carries 0 where the other entries carry a raw resource id.
        arrSound.add(new ItemSound("Default",0,false,false));
    }

    @Override
    public void onBackPressed() {
        draggerView.closeActivity();
    }

}
