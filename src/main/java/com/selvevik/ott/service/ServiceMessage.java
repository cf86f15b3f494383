/*
 * A background service that shows a popup overlaid at the top of the screen for incoming messages
 * and copies Firebase inbox entries into Realm. onCreate inflates one popup view, builds its
 * window params and registers a contacts observer. onStartCommand then routes intent extras: an
 * SMS id goes to newMessage, and boolean flags detach or attach the Firebase listeners. newMessage
 * loads the message and its thread from Realm, posts a notification, fills the text and calls
 * addView, which attaches the view and schedules its removal after 15 seconds. Dragging the
 * popup's scroll view up opens ActivityReply, and viewHasShow keeps each add paired with exactly
 * one remove.
 */
package com.selvevik.ott.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.joooonho.SelectableRoundedImageView;
import com.selvevik.ott.ActivityReply;
import com.selvevik.ott.R;
import com.selvevik.ott.application.MyApplication;
import com.selvevik.ott.custom.ScrollViewExt;
import com.selvevik.ott.item.ItemMessage;
import com.selvevik.ott.item.ItemMessageFireBase;
import com.selvevik.ott.item.ItemThreadMessage;
import com.selvevik.ott.store.firebase.FireBaseController;
import com.selvevik.ott.store.realm.MyContentObserver;
import com.selvevik.ott.store.realm.RealmController;
import com.selvevik.ott.store.sharedpreferences.ShareController;
import com.selvevik.ott.until.GetSMSInPhone;
import com.selvevik.ott.until.OtherUntil;
import com.selvevik.ott.until.UntilSoundAndImage;

import java.util.ArrayList;

public class ServiceMessage extends Service implements View.OnClickListener {
    /**
     * Inflated once in onCreate and reused, this view is added to and removed from the window
     * manager each time a popup shows.
     */
    private View mView;
    private SelectableRoundedImageView imageView;
    private WindowManager manager;
    private WindowManager.LayoutParams params;
    private RelativeLayout rlPopup;
    private TextView tvName, tvContent;
    private MyContentObserver contentObserver;
    private ScrollViewExt scrollView;
    /**
     * Armed when the scroll sits at the full height_view_scoll and cleared as ActivityReply
     * starts, so one drag opens the reply screen once.
     */
    private boolean flagStartActivityResent;
    /**
     * The thread of the last message shown, passed to ActivityReply as key_thread_id.
     */
    private long threadId;
    private MyApplication myStore;
    private Bitmap bitmapWallpaper;
    /**
     * True between addView and removeView. It stops a second addView and tells onDestroy whether
     * removal is needed.
     */
    private boolean viewHasShow;
    private Handler handler;
    /**
     * The last scroll offset, kept so update() can decide whether to snap back.
     */
    private int y;
    /**
     * addView posts this with a 15000 ms delay to dismiss the popup automatically.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            removeView();
            handler.removeCallbacks(this);
        }
    };
    private ShareController shareController;
    private FireBaseController fireBaseController;

    public ServiceMessage() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        myStore = (MyApplication) getApplication();

        // arrUser lives on the application object and is shared with other screens. initFireBase
        // and the Firebase callbacks add to it, so it must exist before they run.
        if (myStore.arrUser == null) {
            myStore.arrUser = new ArrayList<>();
        }
        shareController = ShareController.init(this);
        fireBaseController = FireBaseController.getFBController();
        contentObserver = new MyContentObserver(this);
        // Watches contacts and their descendants for changes; onDestroy unregisters it.
        this.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contentObserver);
        //handler
        handler = new Handler();
        //view
        mView = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_popup, null);
        // onClick acts only on the imLayoutClose id, so other taps on the popup do nothing.
        mView.setOnClickListener(this);
        //params
        manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // A system-level window type lets the popup draw over other apps; with MATCH_PARENT width
        // and TOP gravity it spans the top edge.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        params.flags = 1000;
        params.gravity = Gravity.TOP;
        params.format = PixelFormat.TRANSLUCENT;

        //init view
        bitmapWallpaper = UntilSoundAndImage.getWallpaperBlur(this);
        // Must run after mView is inflated, because it looks up the child views.
        initView();
    }

    private void initView() {
        scrollView = mView.findViewById(R.id.scroll);
        // The popup starts fully scrolled down, and the listener treats the full scroll height as
        // its resting position.
        scollToBottom();
        scrollView.setScrollViewListener(new ScrollViewExt.ScrollViewListener() {

            @Override
            public void onScrollChanged(int y) {
                ServiceMessage.this.y = y;
                // Redraws the backdrop at an offset of height_view_scoll minus y plus
                // margin_popup. At rest y equals the full height, so the offset reduces to
                // margin_popup, the same value addView uses.
                imageView.setImageBitmap(UntilSoundAndImage.getBitmapToPopup(ServiceMessage.this, bitmapWallpaper, (int) (getResources().getDimension(R.dimen.height_view_scoll) - y + getResources().getDimension(R.dimen.margin_popup))));
                // f runs from 0 at rest to 1 at y = 0, so the scale grows from 1 to 1.07. Halfway,
                // f is 0.5 and the scale is 1.035.
                float f = 1 - (y / getResources().getDimension(R.dimen.height_view_scoll));
                float scale = 1 + (0.07f * f);
                rlPopup.setScaleY(scale);
                rlPopup.setScaleX(scale);
                // Opening needs the flag armed by an earlier rest position, so a drag to below 100
                // px launches the reply screen only after the popup has settled at the bottom.
                if (y < 100 && flagStartActivityResent) {
                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(2040);
                    Intent intent = new Intent(ServiceMessage.this, ActivityReply.class);
                    intent.putExtra("key_thread_id", threadId);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // The flag is cleared at once so scroll events during the fade don't start the
                    // activity again.
                    flagStartActivityResent = false;
                    Animation anim = AnimationUtils.loadAnimation(ServiceMessage.this, android.R.anim.fade_out);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The view is detached only after the fade ends, which keeps the
                            // animation visible.
                            removeView();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    rlPopup.startAnimation(anim);
                } else if (y == getResources().getDimension(R.dimen.height_view_scoll)) {
                    flagStartActivityResent = true;
                }
            }

            @Override
            public void update() {
                // When the listener's update fires with the drag short of the 100 px threshold,
                // the popup snaps back to rest.
                if (y >= 100) {
                    scollToBottom();
                }
            }
        });
        rlPopup = mView.findViewById(R.id.rl_popup);
        ImageView imClose = mView.findViewById(R.id.imLayoutClose);
        imClose.setOnClickListener(this);
        tvName = mView.findViewById(R.id.tvLayoutName);
        tvContent = mView.findViewById(R.id.tvLayoutContent);
        imageView = mView.findViewById(R.id.im_background);
        // The blurred backdrop is drawn at 20% opacity.
        imageView.setAlpha(0.2f);
    }

    private void scollToBottom() {
        // Posted so fullScroll runs after layout and uses the measured content height.
        scrollView.post(new Runnable(){
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // -1 marks an intent with no SMS id; such ids go to newMessage with -1 as the source
            // code.
            long id = intent.getLongExtra("key_sms_id", -1);
            if (id != -1) {
                newMessage(id, -1);
            }
            // Within one intent, remove takes priority over add. The listener is detached before
            // the stored user is cleared, because detaching needs that user.
            if (intent.getBooleanExtra("intent_remove_firebase", false)) {
                fireBaseController.removeListener(shareController.getUserFireBase(), "inbox_child");
                shareController.putUserFireBase("");
            } else if (intent.getBooleanExtra("intent_add_firebase", false)) {
                initFireBase();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * isFireBase is passed through to getItemContentMessage: -1 for SMS ids and IS_FIRE_BASE for
     * Firebase ids.
     */
    private void newMessage(final long id, int isFireBase) {
        RealmController realmController = new RealmController();
        ItemMessage itemMessage = realmController.getItemContentMessage(id, isFireBase);
        // Stored in the field so a later drag opens this message's thread.
        threadId = itemMessage.realmGet$threadId();
        ItemThreadMessage itemThreadMessage = realmController.itemThreadMessage(threadId);
        OtherUntil.initNotification(this, itemMessage, itemThreadMessage);

        if (itemThreadMessage.realmGet$name().isEmpty()) {
            tvName.setText(itemThreadMessage.realmGet$number());
        } else {
            tvName.setText(itemThreadMessage.realmGet$name());
        }
        // A null body leaves the text from the previous popup in place.
        if (itemMessage.realmGet$body() != null) {
            if (itemMessage.realmGet$typeMMS() != ItemMessage.IS_SMS && itemMessage.realmGet$typeMMS() != ItemMessage.IS_FIRE_BASE) {
                tvContent.setText("This is mms Messenger".trim());
            } else {
                tvContent.setText(itemMessage.realmGet$body());
            }
        }
        // addView may decline to show the popup, but the notification and text are updated anyway.
        addView();
        // The Realm is closed only after the values have been copied into the views.
        realmController.closeRealm();
    }

    private void addView() {
        ShareController shareController = ShareController.init(this);
        // Skipped while the popup is already attached or while isActivityRun reports an activity
        // running.
        if (!viewHasShow && !shareController.isActivityRun()) {
            // Refreshed here in case the wallpaper changed since onCreate.
            bitmapWallpaper = UntilSoundAndImage.getWallpaperBlur(this);
            scollToBottom();
            // Uses the margin_popup offset, which matches the resting scroll position.
            imageView.setImageBitmap(UntilSoundAndImage.getBitmapToPopup(this, bitmapWallpaper, (int) getResources().getDimension(R.dimen.margin_popup)));
            manager.addView(mView, params);
            viewHasShow = true;
            // Auto-dismisses after 15 s; removeView cancels this if the popup is dismissed sooner.
            handler.postDelayed(runnable, 15000);
        }
    }

    private void removeView() {
        // Resets flags to the same value onCreate set.
        params.flags = 1000;
        // WindowManager rejects removing a view that isn't attached, so callers reach this only
        // while viewHasShow is true.
        manager.removeView(mView);
        viewHasShow = false;
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imLayoutClose:
                removeView();
                handler.removeCallbacks(runnable);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (viewHasShow)
            removeView();
        getContentResolver().unregisterContentObserver(contentObserver);
        // Detaches the inbox listener registered for the stored Firebase user.
        fireBaseController.removeListener(shareController.getUserFireBase(), "inbox_child");
    }

    private void initFireBase() {
        // The saved user list is merged into arrUser without adding duplicates.
        String listUser = shareController.getArrUserFireBase();
        if (!listUser.isEmpty()) {
            // The list may already hold them (a second call, or the service recreated).
            for (String user : OtherUntil.stringToArr(listUser)) {
                if (!myStore.arrUser.contains(user))
                    myStore.arrUser.add(user);
            }
        }

        FireBaseController.ITFFireBaseResult itfFireBaseResult = new FireBaseController.ITFFireBaseResult() {
            @Override
            public void fireBaseResult(DataSnapshot dataSnapshot, int flag) {
                // flag 0 adds the snapshot key if it is absent and flag 2 removes every copy of it
                // (ActivityRegister's listener and the saved list may add copies). The list is
                // saved after each change.
                if (flag == FireBaseController.ADD) {
                    boolean flagFind = true;
                    // A linear scan by key; the key is added and saved only if no entry matches.
                    for (int i = 0; i < myStore.arrUser.size(); i++) {
                        if (myStore.arrUser.get(i).equals(dataSnapshot.getKey())) {
                            flagFind = false;
                            break;
                        }
                    }
                    if (flagFind) {
                        myStore.arrUser.add(dataSnapshot.getKey());
                        shareController.putArrUserFireBase(OtherUntil.arrToString(myStore.arrUser));
                    }
                } else if (flag == FireBaseController.REMOVE) {
                    for (int i = 0; i < myStore.arrUser.size(); i++) {
                        if (dataSnapshot.getKey().equals(myStore.arrUser.get(i))) {
                            myStore.arrUser.remove(i);
                            shareController.putArrUserFireBase(OtherUntil.arrToString(myStore.arrUser));
                            // Stepping back rechecks the entry that shifted into index i. For
                            // example, with [a, b, b] and key b, the second b moves to index 1 and
                            // is removed too.
                            i--;
                        }
                    }
                }
            }
        };
        // Registered with a null path and child, unlike the inbox listener below.
        fireBaseController.listenDataResult(null, null, itfFireBaseResult);
        // The inbox listener is attached only once a Firebase user has been stored.
        if (!shareController.getUserFireBase().isEmpty()) {
            broadcastMessage();
        }
    }

    private void broadcastMessage() {
        FireBaseController.ITFFireBaseResult itfFireBaseResult = new FireBaseController.ITFFireBaseResult() {
            @Override
            public void fireBaseResult(DataSnapshot dataSnapshot, int flag) {
                // Only ADD events are handled; other flags are ignored.
                if (flag == FireBaseController.ADD) {
                    RealmController realmController = new RealmController();
                    ItemMessageFireBase itemMessageFireBase = dataSnapshot.getValue(ItemMessageFireBase.class);
                    // -1 means no thread exists yet for this sender's number.
                    long threadId = realmController.getThreadIdWithNumber(itemMessageFireBase.sender);
                    if (threadId != -1) {
                        // An existing thread gets the new body and date; the message is then
                        // stored under that thread id.
                        realmController.updateThreadMessage(threadId, itemMessageFireBase.body, itemMessageFireBase.date, 0);
                        ItemMessage itemMessage = OtherUntil.convertFireBaseToSms(itemMessageFireBase);
                        itemMessage.realmSet$threadId(threadId);
                        itemMessage.realmSet$type(ItemMessage.INBOX);
                        itemMessage.realmSet$typeMMS(ItemMessage.IS_FIRE_BASE);
                        realmController.putMessage(itemMessage);
                    } else {
                        // A new thread takes the current time in milliseconds as its id.
                        long newThreadId = System.currentTimeMillis();
                        ItemMessage itemMessage = OtherUntil.convertFireBaseToSms(itemMessageFireBase);
                        itemMessage.realmSet$threadId(newThreadId);
                        itemMessage.realmSet$type(ItemMessage.INBOX);
                        itemMessage.realmSet$typeMMS(ItemMessage.IS_FIRE_BASE);
                        realmController.putMessage(itemMessage);
                        ItemThreadMessage itemThreadMessage = new ItemThreadMessage();
                        itemThreadMessage.realmSet$hasAttach(0);
                        itemThreadMessage.realmSet$threadId(itemMessage.realmGet$threadId());
                        itemThreadMessage.realmSet$body(itemMessage.realmGet$body());
                        itemThreadMessage.realmSet$read(0);
                        itemThreadMessage.realmSet$date(itemMessage.realmGet$date());
                        itemThreadMessage.realmSet$number(itemMessage.realmGet$sender());
                        // getNamePhoto returns the name at index 0 and the photo URI at index 1.
                        String[] namePhoto = GetSMSInPhone.getNamePhoto(ServiceMessage.this, itemMessage.realmGet$sender());
                        itemThreadMessage.realmSet$name(namePhoto[0]);
                        itemThreadMessage.realmSet$uriPhoto(namePhoto[1]);
                        realmController.putThreadMessage(itemThreadMessage);
                    }
                    // Closed before newMessage, which opens its own RealmController.
                    realmController.closeRealm();
                    UntilSoundAndImage.playSoundAndVirate(ServiceMessage.this, itemMessageFireBase.sender);
                    // newMessage looks the message up by its Firebase id with IS_FIRE_BASE, so the
                    // message stored above must match that id.
                    newMessage(itemMessageFireBase.id, ItemMessage.IS_FIRE_BASE);
                    // The handled entry is deleted from inbox_child under the stored user.
                    fireBaseController.removeData(shareController.getUserFireBase(), "inbox_child", dataSnapshot.getKey());
                }
            }
        };
        // Listens on the inbox_child node of the stored user.
        fireBaseController.listenDataResult(shareController.getUserFireBase(), "inbox_child", itfFireBaseResult);
    }
}
