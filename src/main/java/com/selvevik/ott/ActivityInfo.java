/*
 * Shows a contact-style detail screen for one message thread. The thread is identified by a thread
 * id passed in the launching intent. onCreate reads that id through onNewIntent, loads the thread
 * record from Realm, and only then builds the themed views in initView, which needs the record for
 * the name, number and photo. A per-number SMS block flag is derived from the list kept by
 * ShareController and written back each time the switch is toggled. Taps open the system contacts
 * editor or place a call, and the Realm opened here is closed in onDestroy.
 */
package com.selvevik.ott;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.ppamorim.dragger.DraggerView;
import com.joooonho.SelectableRoundedImageView;
import com.selvevik.ott.item.ItemThreadMessage;
import com.selvevik.ott.store.realm.RealmController;
import com.selvevik.ott.store.sharedpreferences.ShareController;
import com.selvevik.ott.theme.ThemeController;
import com.selvevik.ott.until.OtherUntil;

import java.util.ArrayList;

public class ActivityInfo extends ActivityBase implements View.OnClickListener{
    private DraggerView draggerView;
    private ShareController shareController;
    private ItemThreadMessage itemThreadMessage;
    private long threadId;
    private RealmController realmController;
    /**
     * Working copy of the stored block list; toggles edit this copy and then write the whole list
     * back.
     */
    private ArrayList<String> arrBlock;
    private ImageView imBlock;
    /**
     * True when the thread's number matches a stored block entry; it drives the switch image and
     * decides whether a toggle adds or removes the number.
     */
    private boolean flagBlock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        // Called directly so that the extra parsing lives in one place; it must run before the
        // Realm lookup below, which reads threadId.
        onNewIntent(getIntent());
        realmController = new RealmController();
        // Must come before initView, which reads this record's name, number and photo without null
        // checks.
        itemThreadMessage = realmController.itemThreadMessage(threadId);
        initView();
    }

    private void initView() {
        shareController = ShareController.init(this);
        draggerView = findViewById(R.id.dragger_view_contact);
        OtherUntil.setBackgroundMessage(this, findViewById(R.id.imBackground), shareController.getBlur());
        OtherUntil.setColorNotiBar(this, ThemeController.themeMessage, findViewById(R.id.viewTop), findViewById(R.id.viewBottom));
        OtherUntil.setBackgroundTab(findViewById(R.id.im_bg_tab), ThemeController.themeMessage.userScreen.color_bg_header);

        View viewLine = findViewById(R.id.view_line_contact);
        viewLine.setBackgroundColor(Color.parseColor(ThemeController.themeMessage.detailScreen.titleDetailScreen.color_line));

        LinearLayout llBack = findViewById(R.id.llTabContactBack);
        llBack.setOnClickListener(this);
        ImageView imBack = findViewById(R.id.im_tab_contact_back);
        // Theme images are file paths built by prefixing ThemeController.PATH to the theme's
        // relative image name.
        imBack.setImageURI(Uri.parse(ThemeController.PATH + ThemeController.themeMessage.detailScreen.titleDetailScreen.img_back));

        TextView tvNameBack = findViewById(R.id.tvTabContactName);
        tvNameBack.setTextColor(Color.parseColor(ThemeController.themeMessage.userScreen.color_tv_back));
        tvNameBack.setTypeface(ThemeController.typeNomal);
        // With no saved name, the header shows the number instead.
        if(itemThreadMessage.realmGet$name().isEmpty())
            tvNameBack.setText(itemThreadMessage.realmGet$number());
        else tvNameBack.setText(itemThreadMessage.realmGet$name());

        ImageView imCall = findViewById(R.id.imFragmentContentCall);
        imCall.setImageURI(Uri.parse(ThemeController.PATH + ThemeController.themeMessage.userScreen.img_call));
        imCall.setOnClickListener(this);
        ImageView imInfo = findViewById(R.id.imFragmentContentInfo);
        imInfo.setImageURI(Uri.parse(ThemeController.PATH + ThemeController.themeMessage.userScreen.img_infor));
        imInfo.setOnClickListener(this);

        SelectableRoundedImageView imTitle = findViewById(R.id.imFragmentContact);
        // An empty photo uri falls back to the theme's placeholder image; otherwise Glide loads
        // the contact photo asynchronously.
        if(itemThreadMessage.realmGet$uriPhoto().isEmpty()) {
            imTitle.setImageURI(Uri.parse(ThemeController.PATH + ThemeController.themeMessage.userScreen.img_no_contact));
        }else Glide.with(this).load(Uri.parse(itemThreadMessage.realmGet$uriPhoto())).into(imTitle);

        TextView tvName = findViewById(R.id.tvFragmentContactName);
        tvName.setTypeface(ThemeController.typeBold);
        tvName.setTextColor(Color.parseColor(ThemeController.themeMessage.userScreen.color_tv_name));
        tvName.setText(itemThreadMessage.realmGet$name());
        TextView tvNumber = findViewById(R.id.tvFragmentContactNumber);
        tvNumber.setTypeface(ThemeController.typeNomal);
        tvNumber.setTextColor(Color.parseColor(ThemeController.themeMessage.userScreen.color_tv_number));
        tvNumber.setText(itemThreadMessage.realmGet$number());

        TextView tvTitle = findViewById(R.id.tv_tab_contact_title);
        tvTitle.setTextColor(Color.parseColor(ThemeController.themeMessage.userScreen.color_tv_title));
        tvTitle.setTypeface(ThemeController.typeBold);

        arrBlock = new ArrayList<>();
        // If nothing is stored yet, the list starts empty.
        if(shareController.getArrSmsBlock() != null) arrBlock.addAll(shareController.getArrSmsBlock());
        TextView tvSilent = findViewById(R.id.tv_silent);
        tvSilent.setTextColor(Color.parseColor(ThemeController.themeMessage.userScreen.color_silent));
        imBlock = findViewById(R.id.im_silent);
        imBlock.setOnClickListener(this);

        // PhoneNumberUtils.compare tolerates formatting differences, so a stored "555-1234" still
        // matches "5551234"; the loop stops at the first match.
        for (String s : arrBlock){
            if(PhoneNumberUtils.compare(s, itemThreadMessage.realmGet$number())) {
                flagBlock = true;
                break;
            }
        }
        // The switch image must reflect the flag computed just above.
        setImageBlockSms();
        RelativeLayout rlInfo = findViewById(R.id.rl_bg_info);
        rlInfo.setBackgroundColor(Color.parseColor(ThemeController.themeMessage.userScreen.color_bg_detail));
        RelativeLayout rlSilent = findViewById(R.id.rl_bg_silent);
        rlSilent.setBackgroundColor(Color.parseColor(ThemeController.themeMessage.userScreen.color_bg_detail));

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // -1 is the default for a missing extra; a null intent leaves threadId unchanged.
        if(intent != null) threadId = intent.getLongExtra("key_thread_id", -1);
        if(threadId ==-1) finish();
    }

    @Override
    public void onBackPressed(){
        // Back is handed to the dragger view so that closing goes through its close animation.
        draggerView.closeActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the Realm opened in onCreate.
        realmController.closeRealm();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imFragmentContentInfo: {
                // A non-empty name is taken to mean the number is a saved contact, so that contact
                // is found via PhoneLookup and opened for editing; otherwise the show-or-create
                // intent offers to add the number as a new contact.
                if(!itemThreadMessage.realmGet$name().isEmpty()){
                    Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(itemThreadMessage.realmGet$number()));
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null) {
                        // The cursor is closed on both branches; if no contact matches, nothing is
                        // opened.
                        if (cursor.moveToFirst()) {
                            long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                            String lookup_key = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY));
                            cursor.close();
                            Intent intent = new Intent(android.content.Intent.ACTION_EDIT);
                            // The lookup URI is built from the row id plus the lookup key.
                            intent.setDataAndType(ContactsContract.Contacts.getLookupUri(id, lookup_key), ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                            // Asks the contacts editor to return here once the save completes.
                            intent.putExtra("finishActivityOnSaveCompleted", true);
                            startActivity(intent);
                        } else cursor.close();
                    }
                }else {
                    Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT,
                            Uri.parse("tel:" + itemThreadMessage.realmGet$number()));
                    intent.putExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE, true);
                    intent.putExtra("finishActivityOnSaveCompleted", true);
                    startActivity(intent);
                }
            }break;
            case R.id.imFragmentContentCall: {
                try {
                    // An empty number does nothing. ACTION_CALL can throw, for example without the
                    // call permission, and that is reported with a toast.
                    if(!itemThreadMessage.realmGet$number().isEmpty()) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(itemThreadMessage.realmGet$number())));
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    Toast.makeText(this, "Call fail...", Toast.LENGTH_LONG).show();
                }
            }break;
            case R.id.llTabContactBack:{
                onBackPressed();
            }break;
            case R.id.im_silent:{
                // The flag is flipped first, so the image and the list update both follow the new
                // state.
                flagBlock = !flagBlock;
                setImageBlockSms();
                if(!flagBlock){
                    // Only the first matching entry is removed.
                    for (int i= 0; i < arrBlock.size(); i++){
                        if(PhoneNumberUtils.compare(arrBlock.get(i), itemThreadMessage.realmGet$number())){
                            arrBlock.remove(i);
                            break;
                        }
                    }
                }else arrBlock.add(itemThreadMessage.realmGet$number());
                // The full list is persisted after every toggle.
                shareController.putArrSmsBlock(arrBlock);
            }break;
        }
    }

    private void setImageBlockSms(){
        if(flagBlock) imBlock.setImageResource(R.drawable.switch_on);
        else imBlock.setImageResource(R.drawable.switch_off);
    }
}
