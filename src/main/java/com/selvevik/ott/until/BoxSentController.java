/*
 * Runs the message compose bar of a conversation screen. It looks up its views in the host
 * activity, styles them from ThemeController, and lets the user attach one item: a picked image or
 * audio, an emoji file, a recorded voice clip, or a replayed paint drawing. It then sends the text
 * and attachment through SmsController. The attachment state is split across fields: uriMms and
 * isImage record the current item, and the visibility of rlMmsImage or rlMmsPaint records which
 * preview is active. Both onClick's send branch and onTextChanged read that visibility to decide
 * the message type and the send icon. Recipients must be supplied through setArrNumber before a
 * send can go out.
 */
package com.selvevik.ott.until;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.joooonho.SelectableRoundedImageView;
import com.selvevik.ott.R;
import com.selvevik.ott.custom.DialogRecorder;
import com.selvevik.ott.custom.MyPaint;
import com.selvevik.ott.custom.PointPaint;
import com.selvevik.ott.fragment.FragmentEmoji;
import com.selvevik.ott.fragment.FragmentImage;
import com.selvevik.ott.fragment.FragmentPaint;
import com.selvevik.ott.item.ItemMessage;
import com.selvevik.ott.theme.ThemeController;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Acts as the click listener for every button, the text watcher of the input field and the result
 * target of FragmentImage, so all three kinds of event update the same shared fields.
 */
public class BoxSentController implements View.OnClickListener, TextWatcher, FragmentImage.ResultUri {
    private LinearLayout llMediaMode, llTabSmall;
    private ImageView imAddMedia, imCamera, imPaint, imEmoji, imSent;
    /**
     * Set by the caller and copied into each new FragmentPaint when the paint tab is opened.
     */
    public long threadId;
    private Activity activity;
    private EditText edtText;
    private RelativeLayout rlMmsImage, rlMmsPaint;
    private SelectableRoundedImageView imMms;
    private MyPaint myPaint;
    /**
     * True for an image attachment (picked image, emoji or paint drawing) and false for audio;
     * send reads it only while one of the two previews is visible.
     */
    private boolean isImage;
    /**
     * Source of the image or audio bytes read at send time; closing a preview does not clear it.
     */
    private Uri uriMms;
    private LinearLayout llMedia;
    private DialogRecorder dialogRecorder;
    private TextView tvCount;
    private ITFStartSentMessage itfStartSentMessage;
    /**
     * Recipient list; both setters refill this same list object rather than replacing it.
     */
    private ArrayList<String> arrNumber;

    /**
     * Without a listener, itfStartSentMessage stays null, so a successful send notifies no one.
     */
    public BoxSentController(Activity activity) {
        this.activity = activity;
        initView();
        arrNumber = new ArrayList<>();
        initDialogRecorder();
    }

    public BoxSentController(ITFStartSentMessage itfStartSentMessage, Activity activity) {
        this.itfStartSentMessage = itfStartSentMessage;
        this.activity = activity;
        initView();
        arrNumber = new ArrayList<>();
        initDialogRecorder();
    }

    /**
     * The recorder hands back a file path, which is wrapped as a file Uri and attached as audio
     * (isImage false), so the preview shows the theme sound icon.
     */
    private void initDialogRecorder() {
        dialogRecorder = new DialogRecorder(activity, R.style.Theme_Dialog, new DialogRecorder.RecorderResult() {
            @Override
            public void resultVoice(String uri) {
                updateMms(Uri.fromFile(new File(uri)), false);
            }
        });
    }

    /**
     * Every view is fetched by id from the activity, so the activity's layout must already be set;
     * a missing id makes the next call on that view throw NullPointerException. Theme asset
     * locations are ThemeController.PATH followed by a file name.
     */
    private void initView() {
        View viewLine = activity.findViewById(R.id.view_line_media);
        viewLine.setBackgroundColor(Color.parseColor(ThemeController.themeMessage.detailScreen.boxSend.color_line));

        imAddMedia = activity.findViewById(R.id.imTabTextAdd);
        imAddMedia.setOnClickListener(this);
        imAddMedia.setImageURI(Uri.parse(ThemeController.PATH + ThemeController.themeMessage.detailScreen.boxSend.img_add));
        llMediaMode = activity.findViewById(R.id.ll_media_mode);
        imCamera = activity.findViewById(R.id.im_tab_camera);
        imCamera.setOnClickListener(this);
        imCamera.setImageURI(Uri.parse(ThemeController.PATH + ThemeController.themeMessage.detailScreen.boxSend.img_take_photo));
        imPaint = activity.findViewById(R.id.im_tab_paint);
        imPaint.setOnClickListener(this);
        imPaint.setImageURI(Uri.parse(ThemeController.PATH + ThemeController.themeMessage.detailScreen.boxSend.img_paint));
        imEmoji = activity.findViewById(R.id.im_tab_emoji);
        imEmoji.setOnClickListener(this);
        imEmoji.setImageURI(Uri.parse(ThemeController.PATH + ThemeController.themeMessage.detailScreen.boxSend.img_emoji));

        LinearLayout llContentInput = activity.findViewById(R.id.ll_content_input);
        // An empty image name means a drawn rounded rectangle: theme fill colour, a 2 px stroke
        // and the radius_text corner radius. Otherwise the named file is decoded and used as a
        // nine-patch.
        if (ThemeController.themeMessage.detailScreen.boxSend.img_bg_tab.isEmpty()) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setColor(Color.parseColor(ThemeController.themeMessage.detailScreen.boxSend.color_box_editext));
            drawable.setCornerRadius(activity.getResources().getDimension(R.dimen.radius_text));
            drawable.setStroke(2, Color.parseColor(ThemeController.themeMessage.detailScreen.boxSend.color_stroke));
            llContentInput.setBackground(drawable);
        } else {
            // If the file cannot be opened, the exception is printed and the input box keeps
            // whatever background its layout gave it.
            try {
                InputStream is = new FileInputStream(ThemeController.PATH + ThemeController.themeMessage.detailScreen.boxSend.img_bg_tab);
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                NinePatchDrawable drawable = NinePatchBitmapFactory.createNinePatchDrawable(activity.getResources(), bitmap);
                is.close();
                llContentInput.setBackground(drawable);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        rlMmsImage = activity.findViewById(R.id.rl_mms_image);
        imMms = activity.findViewById(R.id.imTabTextMms);
        ImageView imCloseImMms = activity.findViewById(R.id.imTabTextClose);
        imCloseImMms.setOnClickListener(this);

        rlMmsPaint = activity.findViewById(R.id.rl_mms_paint);
        myPaint = activity.findViewById(R.id.view_mms_paint);
        // The paint preview is display-only: touch is off, and strokes are only replayed through
        // startPaint.
        myPaint.setTouchActive(false);
        ImageView imClosePaint = activity.findViewById(R.id.imTabTextClosePaint);
        imClosePaint.setOnClickListener(this);

        llTabSmall = activity.findViewById(R.id.llTabText);
        if (ThemeController.themeMessage.detailScreen.boxSend.img_bg_tab_text.isEmpty()) {
            llTabSmall.setBackgroundColor(Color.parseColor(ThemeController.themeMessage.detailScreen.boxSend.color_bg_wrap_box_small));
        } else {
            try {
                InputStream is = new FileInputStream(ThemeController.PATH + ThemeController.themeMessage.detailScreen.boxSend.img_bg_tab_text);
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                NinePatchDrawable drawable = NinePatchBitmapFactory.createNinePatchDrawable(activity.getResources(), bitmap);
                is.close();
                llTabSmall.setBackground(drawable);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        edtText = activity.findViewById(R.id.edtTabText);
        edtText.setTypeface(ThemeController.typeNomal);
        edtText.setHintTextColor(Color.parseColor(ThemeController.themeMessage.detailScreen.boxSend.color_text_hint));
        edtText.setTextColor(Color.parseColor(ThemeController.themeMessage.detailScreen.boxSend.color_text_input));
        edtText.addTextChangedListener(this);
        // Touching the text field collapses the media tabs and the media panel and brings back the
        // add button. Returning false lets the EditText still handle the touch for cursor and
        // keyboard.
        edtText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                llMediaMode.setVisibility(View.GONE);
                imAddMedia.setVisibility(View.VISIBLE);
                llMedia.setVisibility(View.GONE);
                return false;
            }
        });
        edtText.requestFocus();
        imSent = activity.findViewById(R.id.im_sent);
        imSent.setOnClickListener(this);
        // Starts with the empty-state send icon, since the field is empty and no preview is shown.
        imSent.setImageURI(Uri.parse(ThemeController.PATH + ThemeController.themeMessage.detailScreen.boxSend.img_sent_void));
        tvCount = activity.findViewById(R.id.tvCountText);
        tvCount.setTextColor(Color.parseColor(ThemeController.themeMessage.detailScreen.boxSend.color_text_count));

        llMedia = activity.findViewById(R.id.llTabMedia);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The add button hides itself and reveals the three media tabs in its place.
            case R.id.imTabTextAdd:
                llMediaMode.setVisibility(View.VISIBLE);
                imAddMedia.setVisibility(View.GONE);
                break;
            // Each media tab tints its own icon, opens the panel and swaps a new fragment into
            // frame_media; tapping the same tab again builds a fresh fragment.
            case R.id.im_tab_camera:
                changeImageMedia(0);
                showLLMedia();
                FragmentImage fragmentImage = new FragmentImage();
                fragmentImage.resultUri = this;
                initFragmentImage(fragmentImage, FragmentImage.class.getSimpleName());
                break;
            case R.id.im_tab_paint:
                changeImageMedia(1);
                showLLMedia();
                FragmentPaint fragmentPaint = new FragmentPaint();
                fragmentPaint.threadId = threadId;
                // The paint fragment reports either a stroke list, which is replayed in the paint
                // preview, or a finished image Uri, which goes to the image preview like any
                // picked picture.
                fragmentPaint.setSentMedia(new FragmentPaint.SentMedia() {
                    @Override
                    public void sentMedia(ArrayList<PointPaint> arrPointPaint, int idImage) {
                        // Marked as an image, so send renders the paint view into a bitmap.
                        isImage = true;
                        imSent.setImageURI(Uri.parse(ThemeController.PATH + ThemeController.themeMessage.detailScreen.boxSend.img_sent));
                        rlMmsPaint.setVisibility(View.VISIBLE);
                        rlMmsImage.setVisibility(View.GONE);
                        startPaint(arrPointPaint, idImage);
                    }

                    @Override
                    public void sentImage(Uri uri) {
                        updateMms(uri, true);
                    }
                });
                initFragmentImage(fragmentPaint, FragmentPaint.class.getSimpleName());
                break;
            case R.id.im_tab_emoji:
                changeImageMedia(2);
                showLLMedia();
                FragmentEmoji fragmentEmoji = new FragmentEmoji();
                fragmentEmoji.resultEmoji = new FragmentEmoji.ResultEmoji() {
                    @Override
                    public void clickEmoji(String uri) {
                        updateMms(Uri.fromFile(new File(uri)), true);
                    }
                };
                initFragmentImage(fragmentEmoji, FragmentEmoji.class.getSimpleName());
                break;
            // Closing a preview only hides it; the send icon returns to the empty state only when
            // no text is typed.
            case R.id.imTabTextClose:
                rlMmsImage.setVisibility(View.GONE);
                if (edtText.getText().toString().isEmpty()) {
                    imSent.setImageURI(Uri.parse(ThemeController.PATH + ThemeController.themeMessage.detailScreen.boxSend.img_sent_void));
                }
                break;
            case R.id.imTabTextClosePaint:
                rlMmsPaint.setVisibility(View.GONE);
                if (edtText.getText().toString().isEmpty()) {
                    imSent.setImageURI(Uri.parse(ThemeController.PATH + ThemeController.themeMessage.detailScreen.boxSend.img_sent_void));
                }
                break;
            case R.id.im_sent:

                String body = edtText.getText().toString();
                // With no text and no preview, the send button acts as a record button. Example: a
                // tap on an empty bar opens the recorder, resultVoice then shows the audio
                // preview, and the next tap sends it.
                if (body.isEmpty() && rlMmsImage.getVisibility() == View.GONE && rlMmsPaint.getVisibility() == View.GONE) {
                    dialogRecorder.show();
                    break;
                }
                // This check comes after the record check, so recording works before any recipient
                // is set.
                if (arrNumber.size() == 0) {
                    Toast.makeText(activity, "Enter number. Please.", Toast.LENGTH_SHORT).show();
                    break;
                }

                ItemMessage itemMessage = new ItemMessage();
                itemMessage.realmSet$isImage(isImage);
                // Stamped with the current wall-clock time in milliseconds.
                itemMessage.realmSet$date(System.currentTimeMillis());

                if (!body.isEmpty()) {
                    itemMessage.realmSet$body(body);
                } else {
                    itemMessage.realmSet$body("");
                }
                // The type comes from preview visibility, then isImage. No preview gives SMS, a
                // visible preview with isImage gives an image MMS, and anything else is audio.
                if (rlMmsImage.getVisibility() == View.GONE && rlMmsPaint.getVisibility() == View.GONE) {
                    itemMessage.realmSet$typeMMS(ItemMessage.IS_SMS);
                } else if (isImage) {
                    // MMS IMAGE = 1; MMS AUDIO = 2;
                    itemMessage.realmSet$typeMMS(ItemMessage.IS_MMS_IMG);
                    Bitmap bitmap = null;
                    // When the image preview is shown, the picture is loaded from uriMms and
                    // resized with the 500 argument; otherwise the paint preview is shown and the
                    // view itself is captured. If loading fails, the bitmap stays null and the
                    // message goes out typed as an image with no data.
                    if (rlMmsImage.getVisibility() == View.VISIBLE) {
                        try {
                            bitmap = UntilSoundAndImage.getResizedBitmap(MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uriMms), 500);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else bitmap = UntilSoundAndImage.getBitmapFromView(myPaint);
                    if (bitmap != null) {
                        itemMessage.realmSet$dataMMS(UntilSoundAndImage.bitmapToByte(bitmap));
                    }
                } else {
                    itemMessage.realmSet$typeMMS(ItemMessage.IS_MMS_AUDIO);
                    // Audio bytes are read whole from uriMms. Any failure is printed, and the
                    // message is still sent without data.
                    try {
                        ContentResolver resolver = activity.getContentResolver();
                        InputStream is = resolver.openInputStream(uriMms);
                        itemMessage.realmSet$dataMMS(UntilSoundAndImage.readBytes(is));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The Handler is created here inside onClick, so its callback runs on the UI
                // thread's looper. The two network codes only show a toast and leave the text and
                // preview in place, so the user can tap again. Any other code is treated as
                // success.
                SmsController.sentMessage(activity, itemMessage, arrNumber, 1L, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if (msg.what == SmsController.WHAT_NOT_INTERNET) {
                            Toast.makeText(activity, "Not network available", Toast.LENGTH_SHORT).show();
                        } else if (msg.what == SmsController.WHAT_NOT_MOBILE_DATA) {
                            Toast.makeText(activity, "Not connection mobile data", Toast.LENGTH_SHORT).show();
                        } else {
                            imSent.setImageURI(Uri.parse(ThemeController.PATH + ThemeController.themeMessage.detailScreen.boxSend.img_sent_void));
                            if (rlMmsPaint.getVisibility() == View.VISIBLE) {
                                rlMmsPaint.setVisibility(View.GONE);
                            }
                            if (rlMmsImage.getVisibility() == View.VISIBLE) {
                                rlMmsImage.setVisibility(View.GONE);
                            }
                            // After the previews are hidden, so the send icon it sets is the void one.
                            edtText.setText("");
                            // Called only on the success path, after the bar has been reset.
                            if (itfStartSentMessage != null) itfStartSentMessage.startSentMessage();
                        }
                        // Returning true marks the message as handled.
                        return true;
                    }
                }));
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The counter uses the trimmed length and appears only above 80 characters. For example,
        // 81 trimmed characters show "81", while 80 hide it. The icon check below uses the
        // untrimmed length.
        String body = s.toString().trim();
        if (body.length() > 80) {
            tvCount.setText(("" + body.length()).trim());
            if (tvCount.getVisibility() == View.GONE) tvCount.setVisibility(View.VISIBLE);
        } else {
            tvCount.setVisibility(View.GONE);
        }

        // The filled send icon appears whenever there is any text or a visible preview; otherwise
        // the empty-state icon is shown.
        if (s.length() > 0 || rlMmsImage.getVisibility() == View.VISIBLE || rlMmsPaint.getVisibility() == View.VISIBLE) {
            imSent.setImageURI(Uri.parse(ThemeController.PATH + ThemeController.themeMessage.detailScreen.boxSend.img_sent));
        } else
            imSent.setImageURI(Uri.parse(ThemeController.PATH + ThemeController.themeMessage.detailScreen.boxSend.img_sent_void));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Index 0 tints the camera, 1 the paint icon, and any other value the emoji icon. Passing 0
     * sets a fully transparent filter, which leaves the other two icons looking untinted.
     */
    private void changeImageMedia(int index) {
        switch (index) {
            case 0:
                imCamera.setColorFilter(Color.parseColor(ThemeController.themeMessage.detailScreen.boxSend.color_icon_choose));
                imPaint.setColorFilter(0);
                imEmoji.setColorFilter(0);
                break;
            case 1:
                imPaint.setColorFilter(Color.parseColor(ThemeController.themeMessage.detailScreen.boxSend.color_icon_choose));
                imCamera.setColorFilter(0);
                imEmoji.setColorFilter(0);
                break;
            default:
                imEmoji.setColorFilter(Color.parseColor(ThemeController.themeMessage.detailScreen.boxSend.color_icon_choose));
                imPaint.setColorFilter(0);
                imCamera.setColorFilter(0);
                break;
        }
    }

    /**
     * The show animation plays only when the panel was hidden, so switching between tabs does not
     * replay it. The keyboard is hidden on every call.
     */
    private void showLLMedia() {
        if (llMedia.getVisibility() == View.GONE) {
            llMedia.setFocusable(true);
            llMedia.setVisibility(View.VISIBLE);
            llMedia.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_tab_media_show));
        }
        // hide keyboard
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtText.getWindowToken(), 0);
    }

    /**
     * Replaces whatever fragment sits in frame_media under the given tag; commit schedules the
     * change rather than applying it at once.
     */
    private void initFragmentImage(Fragment fragment, String tag) {
        FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_media, fragment, tag);
        fragmentTransaction.commit();
    }


    /**
     * Picked media from FragmentImage goes through the same path as emoji and recordings.
     */
    @Override
    public void resultUri(Uri uri, boolean isImage) {
        updateMms(uri, isImage);
    }

    /**
     * A null Uri is ignored and the current attachment stays. Otherwise the image preview replaces
     * the paint preview, so at most one is visible. Images load through Glide, and audio shows the
     * theme sound icon.
     */
    private void updateMms(Uri uri, boolean isImage) {
        if (uri != null) {
            uriMms = uri;
            rlMmsImage.setVisibility(View.VISIBLE);
            rlMmsPaint.setVisibility(View.GONE);
            if (isImage) {
                Glide.with(activity).load(uri).into(imMms);
            } else {
                imMms.setImageURI(Uri.parse(ThemeController.PATH + ThemeController.themeMessage.detailScreen.contentMesseer.img_sound));
            }
            imSent.setImageURI(Uri.parse(ThemeController.PATH + ThemeController.themeMessage.detailScreen.boxSend.img_sent));
            this.isImage = isImage;
        }
    }

    /**
     * Send is disabled while the drawing replays and re-enabled in endPaint. While disabled, taps
     * on send are ignored, so a send only captures the view after the replay ends.
     */
    private void startPaint(ArrayList<PointPaint> arrPointPaint, int idImage) {
        imSent.setEnabled(false);
        myPaint.setArrPointPaint(arrPointPaint);
        myPaint.paintImage(idImage, new MyPaint.EndAnimationPaint() {
            @Override
            public void endPaint() {
                imSent.setEnabled(true);
            }
        });
    }

    /**
     * Swaps the themed background of the tab bar for a fixed drawable resource.
     */
    public void setBackgroundLlTapSmall() {
        llTabSmall.setBackgroundResource(R.drawable.shape_bg_activity_resent);
    }

    /**
     * Copies the given numbers into the existing list, dropping earlier recipients.
     */
    public void setArrNumber(ArrayList<String> arrNumber) {
        this.arrNumber.clear();
        this.arrNumber.addAll(arrNumber);
    }

    /**
     * Leaves exactly one recipient.
     */
    public void setArrNumber(String number) {
        arrNumber.clear();
        arrNumber.add(number);
    }

    /**
     * Text set through this field also triggers onTextChanged, which updates the counter and the
     * send icon.
     */
    public EditText getEdtText() {
        return edtText;
    }

    /**
     * Implemented by the host and called once after each send the handler treats as successful.
     */
    public interface ITFStartSentMessage {
        public void startSentMessage();
    }
}
