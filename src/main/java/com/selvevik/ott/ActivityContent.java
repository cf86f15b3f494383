/*
 * Shows the conversation of one message thread and lets the user copy or delete a single message.
 * onCreate reads the thread id from the intent, creates the preference and database controllers,
 * builds the themed header and message list from the stored thread record, and then subscribes to
 * the thread's messages so the list refreshes whenever the store changes. Unsent text in the input
 * box is saved as a draft message when the screen is destroyed. The next time the listener runs
 * for that thread, the draft is put back into the box and removed from the store. A long press
 * opens a copy/delete popup placed at the last touch point.
 */
package com.selvevik.ott;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.ppamorim.dragger.DraggerView;
import com.joooonho.SelectableRoundedImageView;
import com.selvevik.ott.adapter.AdapterMessage;
import com.selvevik.ott.item.ItemMessage;
import com.selvevik.ott.item.ItemThreadMessage;
import com.selvevik.ott.store.realm.RealmController;
import com.selvevik.ott.store.sharedpreferences.ShareController;
import com.selvevik.ott.theme.ThemeController;
import com.selvevik.ott.until.BoxSentController;
import com.selvevik.ott.until.GetSMSInPhone;
import com.selvevik.ott.until.OtherUntil;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;

public class ActivityContent extends ActivityBase implements View.OnClickListener, AdapterView.OnItemLongClickListener, View.OnTouchListener {

    private ListView lvContent;
    /**
     * Taken from the "key_thread_id" extra, or -1 when the extra is missing; all thread lookups,
     * draft saving and the info screen use it.
     */
    private long threadId;
    private ShareController shareController;
    private LinearLayout llCopy;
    /**
     * Last touch position on the overlay view, recorded only while the popup is hidden; a long
     * press uses it to place the popup.
     */
    private int xLayoutCopy, yLayoutCopy;
    private String textCopy;
    /**
     * Raw x of the last ACTION_DOWN on the swipe view; each move event measures its distance from
     * here.
     */
    private int posX;
    private ArrayList<ItemMessage> arrItemMessage;
    private AdapterMessage adapterMessage;
    private RealmChangeListener<RealmResults<ItemMessage>> listener;
    /**
     * Live results for this thread; they are kept in a field so the listener can be removed from
     * them in onDestroy.
     */
    private RealmResults<ItemMessage> arrMessage;
    private RealmController realmController;
    private BoxSentController boxSentController;
    /**
     * Id and typeMMS value of the long-pressed message, passed unchanged to the delete call.
     */
    private long idDel;
    private int typeDel;
    private DraggerView draggerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        // Called here so threadId is set before initView and initMessage query the store with it;
        // config must also run before initView because initView uses realmController and
        // shareController.
        onNewIntent(getIntent());
        config();
        initView();
        initMessage();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            threadId = intent.getLongExtra("key_thread_id", -1L);
            // Clears any notification shown for this thread, including when the activity is
            // brought forward with a new intent.
            OtherUntil.cancelNotification(this, threadId);
        }
    }

    private void initView() {
        draggerView = findViewById(R.id.dragger_view_content);
        // Sliding is turned off, so this view is used only to close the screen through
        // closeActivity in onBackPressed.
        draggerView.setSlideEnabled(false);
        // Loaded once here; the header photo, the name and the recipient number for the send box
        // all come from this record.
        ItemThreadMessage threadMessage = realmController.itemThreadMessage(threadId);
        OtherUntil.setColorNotiBar(this, ThemeController.themeMessage, findViewById(R.id.viewTop), findViewById(R.id.viewBottom));
        ImageView imBackground = findViewById(R.id.imBackground);
        OtherUntil.setBackgroundMessage(this, imBackground, shareController.getBlur());
        OtherUntil.setBackgroundTab(findViewById(R.id.im_bg_tab), ThemeController.themeMessage.detailScreen.titleDetailScreen.color_bg_header);

        ImageView imBack = findViewById(R.id.im_back);
        imBack.setImageURI(Uri.parse(ThemeController.PATH + ThemeController.themeMessage.detailScreen.titleDetailScreen.img_back));
        TextView tvBack = findViewById(R.id.tv_back);
        tvBack.setTypeface(ThemeController.typeNomal);
        tvBack.setTextColor(Color.parseColor(ThemeController.themeMessage.detailScreen.titleDetailScreen.color_tv_back));

        SelectableRoundedImageView imageView = findViewById(R.id.imTabContent);
        // An empty photo uri falls back to the theme's no-contact image; otherwise Glide loads the
        // contact photo.
        if (threadMessage.realmGet$uriPhoto().isEmpty())
            imageView.setImageURI(Uri.parse(ThemeController.PATH + ThemeController.themeMessage.detailScreen.titleDetailScreen.img_no_contact));
        else
            Glide.with(this).load(Uri.parse(threadMessage.realmGet$uriPhoto())).into(imageView);

        TextView tvName = findViewById(R.id.tvTabContent);
        tvName.setTextColor(Color.parseColor(ThemeController.themeMessage.detailScreen.titleDetailScreen.color_tv_name_user));
        tvName.setTypeface(ThemeController.typeBold);
        // The number is shown only when the thread has no stored name.
        if (threadMessage.realmGet$name().isEmpty())
            tvName.setText(threadMessage.realmGet$number());
        else
            tvName.setText(threadMessage.realmGet$name());

        ImageView imInfo = findViewById(R.id.imTabContentInfo);
        imInfo.setImageURI(Uri.parse(ThemeController.PATH + ThemeController.themeMessage.detailScreen.titleDetailScreen.img_info));
        imInfo.setOnClickListener(this);
        LinearLayout llBack = findViewById(R.id.llTabContentBack);
        llBack.setOnClickListener(this);

        lvContent = findViewById(R.id.lvContent);
        lvContent.setDividerHeight(0);
        lvContent.setOnItemLongClickListener(this);

        View viewTouch = findViewById(R.id.viewTouchContent);
        viewTouch.setOnTouchListener(this);

        View viewGone = findViewById(R.id.viewGoneLayoutCopyContent);
        viewGone.setOnTouchListener(this);
        llCopy = findViewById(R.id.llCopyDelContent);
        TextView tvCopy = findViewById(R.id.tvCopyContent);
        tvCopy.setOnClickListener(this);
        TextView tvDel = findViewById(R.id.tvDelContent);
        tvDel.setOnClickListener(this);

        tvCopy.setTypeface(ThemeController.typeNomal);
        tvDel.setTypeface(ThemeController.typeNomal);
        tvCopy.setTextColor(Color.parseColor(ThemeController.themeMessage.detailScreen.contentMesseer.color_text_box));
        tvDel.setTextColor(Color.parseColor(ThemeController.themeMessage.detailScreen.contentMesseer.color_text_box));

        // The cast assumes the layout gives both buttons a StateListDrawable background; the
        // filter tints it with the theme's box colour.
        StateListDrawable dCopy = (StateListDrawable) tvCopy.getBackground();
        dCopy.setColorFilter(Color.parseColor(ThemeController.themeMessage.detailScreen.contentMesseer.color_box_copy_del), PorterDuff.Mode.ADD);
        tvCopy.setBackground(dCopy);

        StateListDrawable dDel = (StateListDrawable) tvDel.getBackground();
        dDel.setColorFilter(Color.parseColor(ThemeController.themeMessage.detailScreen.contentMesseer.color_box_copy_del), PorterDuff.Mode.ADD);
        tvDel.setBackground(dDel);

        View view = findViewById(R.id.viewLineCopyDel);
        view.setBackgroundColor(Color.parseColor(ThemeController.themeMessage.detailScreen.contentMesseer.color_line_center));

        boxSentController = new BoxSentController(this);
        // Points the send box at this thread's number and id so outgoing messages go to this
        // conversation.
        boxSentController.setArrNumber(threadMessage.realmGet$number());
        boxSentController.threadId = threadId;
    }

    private void initMessage() {
        arrItemMessage = new ArrayList<>();
        // Runs when the listener is registered and again on every change to this thread's
        // messages, and rebuilds the whole list each time.
        listener = new RealmChangeListener<RealmResults<ItemMessage>>() {
            @Override
            public void onChange(RealmResults<ItemMessage> element) {
                arrItemMessage.clear();
                arrItemMessage.addAll(element);
                // The loop walks backwards so removing an item does not shift the indexes still to
                // be checked.
                for (int i = arrItemMessage.size() - 1; i >= 0; i--) {
                    // type 3 is an unsent draft saved in onDestroy: restore it to the input box
                    if (arrItemMessage.get(i).realmGet$type() == ItemMessage.DRAFT) {
                        boxSentController.getEdtText().setText(arrItemMessage.get(i).realmGet$body());
                        // The draft is deleted from the store once it is back in the input box, so
                        // it is not restored a second time.
                        realmController.delContentMessage(arrItemMessage.get(i).realmGet$id());
                        arrItemMessage.remove(i);
                    }
                }
                // The list is reordered after the drafts are removed.
                OtherUntil.arrangementArrayListMessage(arrItemMessage);
                // The adapter is created on the first call only; later calls reuse it and refresh
                // it.
                if (adapterMessage == null) {
                    adapterMessage = new AdapterMessage(ActivityContent.this, android.R.layout.simple_list_item_1, arrItemMessage);
                    lvContent.setAdapter(adapterMessage);
                    // Scrolls toward the newest message, using the size of the live results rather
                    // than the filtered list.
                    lvContent.setSelection(arrMessage.size() - 1);
                } else {
                    adapterMessage.notifyDataSetChanged();
                    lvContent.setSelection(arrMessage.size() - 1);
                }
            }
        };

        arrMessage = realmController.getAllMessageWithThreadId(threadId);
        arrMessage.addChangeListener(listener);
    }


    private void config() {
        shareController = ShareController.init(this);
        realmController = new RealmController();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tvDelContent:
                // Removes the message that was long-pressed most recently and then hides the
                // popup.
                GetSMSInPhone.delContentMessage(this, idDel, typeDel);
                llCopy.setVisibility(View.GONE);
                break;
            case R.id.tvCopyContent:
                ClipData clip = ClipData.newPlainText("copied", textCopy);
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(clip);
                llCopy.setVisibility(View.GONE);
                break;
            case R.id.llTabContentBack:
                onBackPressed();
                break;
            case R.id.imTabContentInfo:
                Intent intent = new Intent(this, ActivityInfo.class);
                intent.putExtra("key_thread_id", threadId);
                // Passes the same thread id key this screen reads; the keyboard is hidden so it is
                // not left open over the info screen.
                startDraggerActivity(intent);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(lvContent.getWindowToken(), 0);
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llCopy.getLayoutParams();
        // Places the popup's top-left corner up and to the left of the touch point. For example,
        // with a popup width of 150 and x = 100, w = -50, which is clamped to 0. On a 1080-pixel
        // screen with x = 1000, w = 850, which is reduced to 1080 - 300 = 780.
        int w = (int) (xLayoutCopy - getResources().getDimension(R.dimen.width_layout_copy));
        int h = (int) (yLayoutCopy - getResources().getDimension(R.dimen.height_layout_copy));
        if (w < 0)
            w = 0;
        else if ((w > getResources().getDisplayMetrics().widthPixels - getResources().getDimension(R.dimen.width_layout_copy) * 2)) {
            w = (int) (getResources().getDisplayMetrics().widthPixels - getResources().getDimension(R.dimen.width_layout_copy) * 2);
        }
        // Only the top edge is clamped; the popup is not stopped at the bottom of the screen.
        if (h < 0)
            h = 0;
        params.setMargins(w, h, 0, 0);
        llCopy.setLayoutParams(params);
        llCopy.setVisibility(View.VISIBLE);
        ItemMessage itemMessage = adapterMessage.getItem(position);
        // The popup is already visible at this point, but the copy and delete targets are updated
        // only when the adapter returns an item.
        if (itemMessage != null) {
            textCopy = itemMessage.realmGet$body();
            idDel = itemMessage.realmGet$id();
            typeDel = itemMessage.realmGet$typeMMS();
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            // The first touch on this overlay hides an open popup. When the popup is already
            // hidden, the touch records its position for the next long press. Returning false
            // leaves the event unconsumed.
            case R.id.viewGoneLayoutCopyContent:
                if (llCopy.getVisibility() == View.VISIBLE) {
                    llCopy.setVisibility(View.GONE);
                } else {
                    xLayoutCopy = (int) event.getX();
                    yLayoutCopy = (int) event.getY();
                }
                break;
            case R.id.viewTouchContent:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        posX = (int) event.getRawX();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Lifting the finger returns the rows to their normal layout.
                        adapterMessage.setChangeLayout(0);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Half of the leftward drag distance, so a 60-pixel drag left gives l =
                        // 30. Rightward drags give l <= 0 and are ignored. Values above the
                        // text_date_move dimension are also ignored, which leaves the last valid
                        // offset in place.
                        int l = (int) ((posX - event.getRawX()) / 2);
                        if (l <= getResources().getDimension(R.dimen.text_date_move) && l > 0) {
                            adapterMessage.setChangeLayout(l);
                        }
                        break;
                }
                // Consuming every event on the swipe view keeps the gesture sequence after
                // ACTION_DOWN coming to this listener.
                return true;
        }
        return false;
    }

    private void startDraggerActivity(Intent intent) {
        // setFlags replaces any flags already on the intent and leaves only NO_ANIMATION.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Closing goes through the dragger view's own close instead of the default back handling.
        draggerView.closeActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy(); any non-empty text is saved as a draft with the current
        // time as its id.
        if (!boxSentController.getEdtText().getText().toString().isEmpty()) {
            ItemMessage itemMessage = new ItemMessage();
            itemMessage.realmSet$type(ItemMessage.DRAFT);
            itemMessage.realmSet$body(boxSentController.getEdtText().getText().toString());
            itemMessage.realmSet$threadId(threadId);
            itemMessage.realmSet$id(System.currentTimeMillis());
            realmController.putMessage(itemMessage);
        }
        // The listener is removed before the store is closed, so no change callback reaches a
        // screen that is being destroyed.
        arrMessage.removeChangeListener(listener);
        realmController.closeRealm();
    }
}
