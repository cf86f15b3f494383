/*
 * Shows the home list of message threads, reacts to database changes and handles edit-mode
 * deletion. onCreate either sends the user to the register or sync screen, or starts
 * ServiceMessage and loads the theme without blocking. Only the theme callback fills the static
 * ThemeController fields, builds the delete dialog and the views, then routes the launch intent
 * and may open the lock screen, so the views, dialog and adapter do not exist before it returns. A
 * Realm change listener rebuilds arrMessage from the stored threads and feeds
 * AdapterThreadMessage. Edit mode marks threads through their isDel flags, and the delete dialog
 * turns the marked ones into thread ids for DelMessage.
 */
package com.selvevik.ott;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.selvevik.ott.adapter.AdapterThreadMessage;
import com.selvevik.ott.asynctask.AsyncTaskLoadThemeFromJson;
import com.selvevik.ott.asynctask.DelMessage;
import com.selvevik.ott.custom.DialogDelMessage;
import com.selvevik.ott.item.ItemThreadMessage;
import com.selvevik.ott.service.ServiceMessage;
import com.selvevik.ott.store.realm.RealmController;
import com.selvevik.ott.store.sharedpreferences.ShareController;
import com.selvevik.ott.theme.ThemeController;
import com.selvevik.ott.theme.json.ThemeMessage;
import com.selvevik.ott.until.GetSMSInPhone;
import com.selvevik.ott.until.NinePatchBitmapFactory;
import com.selvevik.ott.until.OtherUntil;
import com.selvevik.ott.until.UntilInternet;
import com.selvevik.ott.until.UntilSoundAndImage;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * One onClick handles every tab and bottom-bar view by switching on the view id, and onItemClick
 * handles taps on list rows.
 */
public class ActivityHome extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * These are request codes for startActivityForResult, which onActivityResult compares against
     * requestCode. They are not result codes.
     */
    public static int RESULT_SETTING = 1;
    public static int RESULT_PASSWORD = 2;
    private ShareController shareController;
    private TextView tvEdit;
    private ArrayList<ItemThreadMessage> arrMessage;
    private EditText edtSearch;
    private SwipeMenuListView lvMessage;
    private RelativeLayout rlDel;
    private AdapterThreadMessage adapterThreadMessage;
    private TextView tvDel;
    /**
     * Holds either the swipe-menu list position of the single thread to delete or
     * PICK_MULTI_MESSAGE. The dialog callback reads it to decide which threads to delete.
     */
    private int posDelMessage;
    /**
     * -1 serves as a sentinel meaning "delete every thread whose isDel is set". It cannot equal a
     * list position, because positions start at 0.
     */
    private int PICK_MULTI_MESSAGE = -1;
    private DialogDelMessage dialogDelMessage;

    private RealmController realmController;
    /**
     * The listener and results are kept as fields so onDestroy can detach the listener from the
     * same RealmResults it was added to.
     */
    private RealmChangeListener<RealmResults<ItemThreadMessage>> listener;
    private RealmResults<ItemThreadMessage> realmResults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        config();
        // The checks run in this order: login flag with network present, then the sync flag, then
        // the normal path. The first two finish this activity without loading the theme, so
        // initView never runs on them.
        if (shareController.getFlagLogin() && UntilInternet.isNetworkAvailable(this)) {
            startActivity(new Intent(this, ActivityRegister.class));
            finish();
        } else if (shareController.getFlagSyncMessage()) {
            startActivity(new Intent(this, ActivitySyncMessage.class));
            finish();
        } else {
            // Only the normal path sets the running flag and starts the service. onDestroy clears
            // the flag on every path where shareController was created.
            shareController.putFlagActivityRun(true);
            startService(new Intent(this, ServiceMessage.class));
            loadTheme();
        }
    }

    private void config() {
        this.shareController = ShareController.init(this);
        this.realmController = new RealmController();
    }

    /**
     * Everything after the theme arrives depends on ThemeController.themeMessage and the two
     * typefaces set first in the callback. Because of that, initDialog and initView must run after
     * those assignments.
     */
    private void loadTheme() {
        ThemeController.loadThemeFromJson(this, new AsyncTaskLoadThemeFromJson.ITFLoadThemeCallback() {
            @Override
            public void callBack(ThemeMessage themeMessage) {
                ThemeController.themeMessage = themeMessage;
                // The font file names come from the theme JSON and are resolved against
                // ThemeController.PATH, the same base used for every image path in initView.
                ThemeController.typeNomal = Typeface.createFromFile(ThemeController.PATH + themeMessage.font_normal);
                ThemeController.typeBold = Typeface.createFromFile(ThemeController.PATH + themeMessage.font_bold);
                OtherUntil.checkDefaultApp(ActivityHome.this);
                OtherUntil.setColorNotiBar(ActivityHome.this, themeMessage, findViewById(R.id.viewTop), findViewById(R.id.viewBottom));
                // The theme's bg_all becomes the wallpaper only when no wallpaper URI has been
                // stored, so a chosen wallpaper survives theme loads.
                if (shareController.getUriWallpaper().isEmpty()) {
                    shareController.putUriWallpaper(ThemeController.PATH + ThemeController.themeMessage.bg_all);
                }
                initDialog();
                initView();
                // The launching intent goes through the same routing as later intents, so a
                // notification or share intent can open a thread once the home screen is built.
                onNewIntent(getIntent());

                // The lock screen is opened with key_login. If it comes back RESULT_CANCELED,
                // onActivityResult finishes the home screen as well.
                if (shareController.isEnablePass()) {
                    Intent intentLock = new Intent(ActivityHome.this, ActivityLock.class);
                    intentLock.putExtra("key_login", true);
                    startActivityForResult(intentLock, RESULT_PASSWORD);
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent with an action is treated only as ACTION_SENDTO, which is matched by phone
        // number. An intent without an action is looked up by the key_thread_id extra.
        if (intent == null) return;
        if (intent.getAction() != null) {
            if (intent.getAction().equals(Intent.ACTION_SENDTO)) {
                String data = Uri.decode(String.valueOf(intent.getData()));
                // Keeps the decoded text after the last colon, e.g. "smsto:%2B12345" gives "+12345".
                // With no colon, lastIndexOf gives -1, so the whole string is kept. A null Uri
                // becomes the text "null" and matches nothing.
                data = data.substring(data.lastIndexOf(":") + 1);
                // Only the results of getAllThreadMessageNotSync are searched. The first thread
                // whose number PhoneNumberUtils.compare considers equal is opened, and if none
                // matches, nothing happens.
                RealmResults<ItemThreadMessage> results = realmController.getAllThreadMessageNotSync();
                for (int i = 0; i < results.size(); i++) {
                    if (PhoneNumberUtils.compare(data, results.get(i).realmGet$number())) {
                        startActivityWithThreadId(results.get(i).realmGet$threadId());
                        return;
                    }
                }
            }
        } else {
            // -1 is the default for a missing extra, so an intent without a thread id opens
            // nothing.
            long threadId = intent.getLongExtra("key_thread_id", -1);
            if (threadId != -1) {
                startActivityWithThreadId(threadId);
            }
        }
    }

    private void initDialog() {
        // The callback's boolean is true when the user cancels. Both outcomes leave edit mode
        // through delMessageComplete and switch the adapter's delete flag off.
        dialogDelMessage = new DialogDelMessage(this, R.style.Theme_Dialog,
                getResources().getString(R.string.confirm_delete),
                getResources().getString(R.string.confirm_delete_content),
                new DialogDelMessage.ClickDialog() {
                    @Override
                    public void dialogClick(boolean cancel) {
                        if (cancel) {
                            delMessageComplete();
                            // Cancelling clears every isDel mark, so the next edit session starts
                            // with nothing selected.
                            for (int i = 0; i < arrMessage.size(); i++) {
                                if (arrMessage.get(i).realmGet$isDel()) {
                                    arrMessage.get(i).realmSet$isDel(false);
                                }
                            }
                            adapterThreadMessage.setFlagDel(false);
                        } else {
                            delMessageComplete();
                            ArrayList<Long> arrThreadId = new ArrayList<>();
                            // A single swipe delete takes the thread id of the adapter item at the
                            // stored position. Otherwise every marked thread is collected and
                            // unmarked in the same pass.
                            if (posDelMessage != PICK_MULTI_MESSAGE) {
                                arrThreadId.add(adapterThreadMessage.getItem(posDelMessage).realmGet$threadId());
                            } else {
                                for (int i = 0; i < arrMessage.size(); i++) {
                                    if (arrMessage.get(i).realmGet$isDel()) {
                                        arrThreadId.add(arrMessage.get(i).realmGet$threadId());
                                        arrMessage.get(i).realmSet$isDel(false);
                                    }
                                }
                            }
                            // DelMessage receives the collected thread ids and is started with
                            // execute(). The displayed list is only rebuilt when the Realm
                            // listener fires.
                            DelMessage delMessage = new DelMessage(ActivityHome.this, arrThreadId);
                            delMessage.execute();

                            adapterThreadMessage.setFlagDel(false);
                        }
                    }
                });
    }

    private void initView() {
        ImageView imBackGround = findViewById(R.id.imBackground);
        OtherUntil.setBackgroundMessage(this, imBackGround, 25);
        OtherUntil.setBackgroundTab(findViewById(R.id.im_bg_tab), ThemeController.themeMessage.homeScreen.titleHome.color_bg_header);

        TextView tvTitle = findViewById(R.id.tvTabTitle);
        tvTitle.setTypeface(ThemeController.typeBold);
        tvTitle.setTextColor(Color.parseColor(ThemeController.themeMessage.homeScreen.titleHome.color_tv_title));

        tvEdit = findViewById(R.id.tvTabEdit);
        tvEdit.setTypeface(ThemeController.typeNomal);
        tvEdit.setTextColor(Color.parseColor(ThemeController.themeMessage.homeScreen.titleHome.color_tv_edit_cancel));
        tvEdit.setOnClickListener(this);

        findViewById(R.id.view_line_home).setBackgroundColor(Color.parseColor(ThemeController.themeMessage.homeScreen.titleHome.color_line));
        ImageView imNewSms = findViewById(R.id.imTabNewSms);
        imNewSms.setImageURI(Uri.parse(ThemeController.PATH + ThemeController.themeMessage.homeScreen.titleHome.img_new_messger));
        imNewSms.setOnClickListener(this);

        ImageView imSetting = findViewById(R.id.imTabSetting);
        imSetting.setImageURI(Uri.parse(ThemeController.PATH + ThemeController.themeMessage.homeScreen.titleHome.img_setting));
        imSetting.setOnClickListener(this);
        rlDel = findViewById(R.id.rlHomeDel);

        // The bottom bar uses the theme image file when img_bg_bottom_bar names one, and falls
        // back to the plain colour when the name is empty.
        if (ThemeController.themeMessage.homeScreen.bottomBar.img_bg_bottom_bar.isEmpty()) {
            rlDel.setBackgroundColor(Color.parseColor(ThemeController.themeMessage.homeScreen.bottomBar.color_bottom_bar));
        } else {
            rlDel.setBackground(UntilSoundAndImage.convertFileToDrawable(this, ThemeController.PATH + ThemeController.themeMessage.homeScreen.bottomBar.img_bg_bottom_bar));
        }

        tvDel = findViewById(R.id.tvHomeDel);
        tvDel.setTypeface(ThemeController.typeNomal);
        tvDel.setTextColor(Color.parseColor(ThemeController.themeMessage.homeScreen.bottomBar.color_text));
        tvDel.setOnClickListener(this);
        TextView tvAll = findViewById(R.id.tvHomeAll);
        tvAll.setTypeface(ThemeController.typeNomal);
        tvAll.setTextColor(Color.parseColor(ThemeController.themeMessage.homeScreen.bottomBar.color_text));
        tvAll.setOnClickListener(this);
        // The same list object is handed to the adapter and is later cleared and refilled in
        // place, never replaced, so the adapter keeps seeing current data.
        arrMessage = new ArrayList<>();
        lvMessage = findViewById(R.id.lvFragmentHome);
        // The search header takes list position 0, which shifts every thread row down by one. This
        // is why onItemClick subtracts 1 and why setSelection(1) starts the list at the first
        // thread with the search box scrolled above it.
        View viewHeader = LayoutInflater.from(this).inflate(R.layout.header_view, null);
        lvMessage.addHeaderView(viewHeader);
        lvMessage.setDividerHeight(0);
        lvMessage.setOnItemClickListener(this);
        // Each row's swipe menu holds a single Delete item, which is index 0 in onMenuItemClick.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.parseColor(ThemeController.themeMessage.homeScreen.itemThreadMessage.color_bg_del)));
                // set item width
                openItem.setWidth((int) getResources().getDimension(R.dimen.height_tab));
                // set item title
                openItem.setTitle("Delete");
                // set item title fontsize
                openItem.setTitleSize(13);
                // set item title font color
                openItem.setTitleColor(Color.parseColor(ThemeController.themeMessage.homeScreen.itemThreadMessage.color_text_del));
                // add to menu
                menu.addMenuItem(openItem);
            }
        };
        // set creator
        lvMessage.setMenuCreator(creator);
        lvMessage.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // The position is stored before the dialog shows, because the dialog
                        // callback reads posDelMessage only after the user answers.
                        posDelMessage = position;
                        dialogDelMessage.show();
                        break;
                }
                return false;
            }
        });

        // On every change the list is rebuilt from new ItemThreadMessage copies of the stored
        // rows. Any isDel mark toggled in the list is therefore replaced by the stored value at
        // the next change notification.
        listener = new RealmChangeListener<RealmResults<ItemThreadMessage>>() {
            @Override
            public void onChange(RealmResults<ItemThreadMessage> element) {
                arrMessage.clear();
                for (ItemThreadMessage threadMessage : element) {
                    ItemThreadMessage message = new ItemThreadMessage();
                    message.realmSet$name(threadMessage.realmGet$name());
                    message.realmSet$number(threadMessage.realmGet$number());
                    message.realmSet$id(threadMessage.realmGet$id());
                    message.realmSet$threadId(threadMessage.realmGet$threadId());
                    message.realmSet$uriPhoto(threadMessage.realmGet$uriPhoto());
                    message.realmSet$body(threadMessage.realmGet$body());
                    message.realmSet$date(threadMessage.realmGet$date());
                    message.realmSet$hasAttach(threadMessage.realmGet$hasAttach());
                    message.realmSet$isDel(threadMessage.realmGet$isDel());
                    message.realmSet$read(threadMessage.realmGet$read());
                    arrMessage.add(message);
                }
                // The list is arranged in place by arrangementArrayList before the adapter is
                // created or refreshed, so the adapter never sees it unarranged.
                OtherUntil.arrangementArrayList(arrMessage);
                // The adapter is created on the first notification only and stays null until then.
                // Later notifications just call updateAll on the existing adapter.
                if (adapterThreadMessage == null) {
                    adapterThreadMessage = new AdapterThreadMessage(ActivityHome.this, R.layout.item_thread_message, arrMessage);
                    lvMessage.setAdapter(adapterThreadMessage);
                    lvMessage.setSelection(1);
                } else {
                    adapterThreadMessage.updateAll();
                }
            }
        };
        // Adding the listener to the results of getAllThreadMessage is what triggers the rebuilds
        // above. The results field keeps that object for removal in onDestroy.
        realmResults = realmController.getAllThreadMessage();
        realmResults.addChangeListener(listener);
        LinearLayout llSearch = viewHeader.findViewById(R.id.ll_search);
        if (ThemeController.themeMessage.homeScreen.searchHome.img_bg_search.isEmpty()) {
            llSearch.setBackgroundColor(Color.parseColor(ThemeController.themeMessage.homeScreen.searchHome.color_bg_search));
        } else {
            llSearch.setBackground(UntilSoundAndImage.convertFileToDrawable(this, ThemeController.PATH + ThemeController.themeMessage.homeScreen.searchHome.img_bg_search));
        }
        edtSearch = viewHeader.findViewById(R.id.edtFragmentHomeSearch);
        edtSearch.setTypeface(ThemeController.typeNomal);
        edtSearch.setHintTextColor(Color.parseColor(ThemeController.themeMessage.homeScreen.searchHome.color_text_hint));
        edtSearch.setTextColor(Color.parseColor(ThemeController.themeMessage.homeScreen.searchHome.color_text_input));
        // With no box image, the search field gets a rounded rectangle in the theme colour, with a
        // 2-pixel stroke only when a stroke colour is given. Otherwise the image file is decoded
        // and built into a nine-patch background.
        if (ThemeController.themeMessage.homeScreen.searchHome.img_bg_search_box.isEmpty()) {
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Color.parseColor(ThemeController.themeMessage.homeScreen.searchHome.color_bg_search_box));
            gd.setCornerRadius(getResources().getDimension(R.dimen.radius_search));
            gd.setShape(GradientDrawable.RECTANGLE);
            String colorStroke = ThemeController.themeMessage.homeScreen.searchHome.color_bg_search_box_stroke;
            if (!colorStroke.isEmpty()) {
                gd.setStroke(2, Color.parseColor(colorStroke));
            }
            edtSearch.setBackground(gd);
        } else {
            try {
                // An IOException is only printed, which leaves the EditText with its existing
                // background.
                InputStream is = new FileInputStream(ThemeController.PATH + ThemeController.themeMessage.homeScreen.searchHome.img_bg_search_box);
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                NinePatchDrawable drawable = NinePatchBitmapFactory.createNinePatchDrawable(getResources(), bitmap);
                is.close();
                edtSearch.setBackground(drawable);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke passes the whole current text, lower-cased, to the adapter's
                // filterMessage. For example, typing "Bo" sends "bo".
                String charText = s.toString().toLowerCase();
                adapterThreadMessage.filterMessage(charText);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Text is aligned to the start while the user types, and the field centres
                // horizontally again when it loses focus.
                if (hasFocus) {
                    edtSearch.setGravity(Gravity.START);
                } else {
                    edtSearch.setGravity(Gravity.CENTER_HORIZONTAL);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvHomeDel:
                // Pressing the bottom-bar delete button selects the multi-delete branch of the
                // dialog callback.
                posDelMessage = PICK_MULTI_MESSAGE;
                dialogDelMessage.show();
                break;
            case R.id.tvHomeAll:
                // "All" marks every thread in arrMessage and shows the delete button at once,
                // without waiting for single taps.
                for (int i = 0; i < arrMessage.size(); i++) {
                    arrMessage.get(i).realmSet$isDel(true);
                }
                adapterThreadMessage.notifyDataSetChanged();
                tvDel.setVisibility(View.VISIBLE);
                break;
            case R.id.imTabSetting:
                Intent intentSetting = new Intent(this, ActivitySetting.class);
                startActivityForResult(intentSetting, RESULT_SETTING);
                break;
            case R.id.imTabNewSms:
                final Intent intent = new Intent(this, ActivityNewMessage.class);
                startDraggerActivity(intent);
                break;
            case R.id.tvTabEdit:
                // The adapter's delete flag drives edit mode. Entering it fades the bar in with
                // the delete button hidden until a thread is marked, and leaving it fades the bar
                // out and clears every mark.
                if (!adapterThreadMessage.isFlagDel()) {
                    adapterThreadMessage.setFlagDel(true);
                    tvEdit.setText(getResources().getString(R.string.cancel));
                    rlDel.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_fade_in));
                    rlDel.setVisibility(View.VISIBLE);
                    tvDel.setVisibility(View.GONE);
                } else {
                    adapterThreadMessage.setFlagDel(false);
                    tvEdit.setText(getResources().getString(R.string.edit));
                    rlDel.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_fade_out));
                    rlDel.setVisibility(View.GONE);
                    for (int i = 0; i < arrMessage.size(); i++) {
                        if (arrMessage.get(i).realmGet$isDel()) {
                            arrMessage.get(i).realmSet$isDel(false);
                        }
                    }
                }
                break;
        }
    }

    private void startDraggerActivity(Intent intent) {
        // Thread and new-message screens open without the system transition animation.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A visible bottom bar means edit mode, so a tap toggles the thread's mark instead of
        // opening it. For example, tapping the first thread gives position 1, which maps to
        // adapter item 0.
        if (rlDel.getVisibility() == View.VISIBLE) {
            adapterThreadMessage.getItem(position - 1).realmSet$isDel(!adapterThreadMessage.getItem(position - 1).realmGet$isDel());
            adapterThreadMessage.notifyDataSetChanged();
            // After the toggle the list is scanned for any mark. The delete button shows if at
            // least one thread is marked and hides when none remain.
            boolean flagGoneTvDel = true;
            for (int i = 0; i < arrMessage.size(); i++) {
                if (arrMessage.get(i).realmGet$isDel()) {
                    tvDel.setVisibility(View.VISIBLE);
                    flagGoneTvDel = false;
                    break;
                }
            }
            if (flagGoneTvDel) {
                tvDel.setVisibility(View.GONE);
            }
        } else {
            startActivityWithThreadId(adapterThreadMessage.getItem(position - 1).realmGet$threadId());
        }
    }

    /**
     * Restores the Edit label and fades the bottom bar out only if it is showing, so calling this
     * outside edit mode does not play the animation.
     */
    private void delMessageComplete() {
        tvEdit.setText(getResources().getString(R.string.edit));
        if (rlDel.getVisibility() == View.VISIBLE) {
            rlDel.startAnimation(AnimationUtils.loadAnimation(ActivityHome.this, R.anim.anim_fade_out));
            rlDel.setVisibility(View.GONE);
        }
    }

    private void startActivityWithThreadId(long threadId) {
        // GetSMSInPhone.readAllThreadMessage runs with the thread id before ActivityContent is
        // started with that id in key_thread_id.
        GetSMSInPhone.readAllThreadMessage(this, threadId);
        final Intent intent = new Intent(this, ActivityContent.class);
        intent.putExtra("key_thread_id", threadId);
        startDraggerActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from settings recreates the activity when no data comes back, which reruns
        // onCreate and the theme load. When data comes back, the activity finishes instead.
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_SETTING) {
                if (data == null) {
                    recreate();
                } else {
                    finish();
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            // Cancelling the lock screen opened with key_login closes the home screen.
            if (requestCode == RESULT_PASSWORD) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each field is checked because realmResults is only set in initView, which the register
        // and sync redirects never reach. The listener is removed before the Realm is closed.
        if (shareController != null) {
            shareController.putFlagActivityRun(false);
        }
        if (realmResults != null)
            realmResults.removeChangeListener(listener);
        if (realmController != null)
            realmController.closeRealm();
    }
}
