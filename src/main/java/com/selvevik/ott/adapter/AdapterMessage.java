/*
 * Binds ItemMessage records to chat rows. INBOX messages use the inbox layout and every other type
 * uses the sent layout, and each row caches its views in a ViewHolder that is styled once from the
 * theme and the stored text size. Each bind of getView sets the day header, time, body text and an
 * optional attachment image, then the bubble background and, for sent rows, the failed or sending
 * markers. Attachment images come from bytes stored on the record, the theme's sound icon file, or
 * a Glide download that is written back to Realm. setChangeLayout shifts the time label and the
 * sent container by one shared offset and rebinds all rows.
 */
package com.selvevik.ott.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.selvevik.ott.ActivityShowMMS;
import com.selvevik.ott.R;
import com.selvevik.ott.item.ItemMessage;
import com.selvevik.ott.store.realm.RealmController;
import com.selvevik.ott.store.sharedpreferences.ShareController;
import com.selvevik.ott.theme.ThemeController;
import com.selvevik.ott.until.NinePatchBitmapFactory;
import com.selvevik.ott.until.UntilSoundAndImage;
import com.selvevik.ott.until.UntilTextEdittex;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AdapterMessage extends ArrayAdapter<ItemMessage> {
    private Context mContext;
    /**
     * View type for INBOX messages; every other message maps to type 0, so getItemViewType only
     * ever returns 0 or 1.
     */
    private final int TYPE_YOU = 1;
    /**
     * Horizontal pixel offset set by setChangeLayout, starting at 0; it widens the time label's
     * right margin and shifts the sent container.
     */
    private int changeLayout;

    public AdapterMessage(Context context, int resource, ArrayList<ItemMessage> arrMessage) {
        super(context, resource, arrMessage);
        this.mContext = context;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns (0 and 1), so that a recycled row is
        // only handed back to a position of its own type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only INBOX gets the inbox layout; OUTBOX, FAILED and any other type share the sent
        // layout.
        return getItem(position).realmGet$type() == ItemMessage.INBOX ? TYPE_YOU : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder viewHolder;
        final ItemMessage message = getItem(position);
        // A row is inflated only when none is recycled; because recycling is keyed by view type, a
        // reused view always has the layout for this type.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The inbox layout has no change container, error icon or sending label, so rlChange,
            // imError and tvSending stay null for inbox rows.
            if (type == TYPE_YOU) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_message_inbox, parent, false);
                viewHolder.tvTime = convertView.findViewById(R.id.tv_item_message_time);
                viewHolder.tvDate = convertView.findViewById(R.id.tv_item_message_date);
                viewHolder.imMms = convertView.findViewById(R.id.im_item_message_mms);
                viewHolder.tvContent = convertView.findViewById(R.id.tv_item_message_sms);
                // The initial text colour is later replaced on each bind by the theme colour for
                // the row's direction.
                viewHolder.initView(Color.BLACK);

            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_message_sent, parent, false);
                viewHolder.tvTime = convertView.findViewById(R.id.tv_item_message_time);
                viewHolder.tvDate = convertView.findViewById(R.id.tv_item_message_date);
                viewHolder.imMms = convertView.findViewById(R.id.im_item_message_mms);
                viewHolder.tvContent = convertView.findViewById(R.id.tv_item_message_sms);
                viewHolder.rlChange = convertView.findViewById(R.id.rl_item_message_change);
                viewHolder.imError = convertView.findViewById(R.id.im_send_false);
                viewHolder.tvSending = convertView.findViewById(R.id.tv_sending);
                viewHolder.initView(Color.WHITE);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Rebound on every bind because a recycled view may now show a different position. The tag
        // names the row's current message for the image download below.
        viewHolder.imMms.setTag(message);
        viewHolder.imMms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The record is read again at click time and passed to ActivityShowMMS by id under
                // the "data" key.
                ItemMessage itemMessage = getItem(position);
                Intent intent = new Intent(mContext, ActivityShowMMS.class);
                intent.putExtra("data", itemMessage.realmGet$id());
                mContext.startActivity(intent);
            }
        });
        // The header appears above the first row, and above any later row for which longToDate,
        // given this and the previous message's dates, returns true; otherwise it is hidden so
        // that a recycled row drops an old header.
        if (position == 0) {
            viewHolder.tvDate.setText(UntilTextEdittex.timeAgo(message.realmGet$date()));
            viewHolder.tvDate.setVisibility(View.VISIBLE);
        } else {
            if (UntilTextEdittex.longToDate(message.realmGet$date(), getItem(position - 1).realmGet$date())) {
                viewHolder.tvDate.setText(UntilTextEdittex.timeAgo(message.realmGet$date()));
                viewHolder.tvDate.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvDate.setVisibility(View.GONE);
            }
        }
        viewHolder.tvTime.setText(UntilTextEdittex.longToHour(message.realmGet$date()));
        RelativeLayout.LayoutParams paramsText = (RelativeLayout.LayoutParams) viewHolder.tvTime.getLayoutParams();
        // Right margin = offset + margin_text_date; for example, an offset of 40 px and a 10 px
        // dimen give 50 px. It is set on every bind so that rows pick up a new offset.
        paramsText.setMargins(0, 0, (int) (changeLayout + mContext.getResources().getDimension(R.dimen.margin_text_date)), 0);
        viewHolder.tvTime.setLayoutParams(paramsText);
        // A null body and an empty body are treated alike: the text view is hidden.
        if (message.realmGet$body() != null) {
            if (!message.realmGet$body().isEmpty()) {
                viewHolder.tvContent.setText(message.realmGet$body());
                viewHolder.tvContent.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvContent.setVisibility(View.GONE);
            }
        } else {
            viewHolder.tvContent.setVisibility(View.GONE);
        }


        // Attachment width is fixed to width_mms and the height keeps the image's aspect ratio.
        // Stored bytes are used before the download link.
        if (message.realmGet$typeMMS() == ItemMessage.IS_FIRE_BASE) {

            // bitmap size ảnh đọc được sẽ hiển thị với size width
            int intWidthMms = (int) mContext.getResources().getDimension(R.dimen.width_mms);
            RelativeLayout.LayoutParams paramsImage = (RelativeLayout.LayoutParams) viewHolder.imMms.getLayoutParams();
            paramsImage.width = intWidthMms;

            if (message.realmGet$dataMMS() != null) {
                if (message.realmGet$isImage()) {

                    // nếu là ảnh thì tính toán để show ảnh
                    Bitmap bmDownLoad = UntilSoundAndImage.byteToBitmap(message.realmGet$dataMMS());
                    // Multiplying before dividing keeps integer precision: width_mms 200 px and a
                    // 400×300 bitmap give 200*300/400 = 150 px.
                    paramsImage.height = intWidthMms * bmDownLoad.getHeight() / bmDownLoad.getWidth();
                    viewHolder.imMms.setImageBitmap(bmDownLoad);
                } else {

                    // nếu không phải ảnh thì hiện hình voice
                    Bitmap bmSound = BitmapFactory.decodeFile(ThemeController.PATH + ThemeController.themeMessage.detailScreen.contentMesseer.img_sound);
                    paramsImage.height = intWidthMms * bmSound.getHeight() / bmSound.getWidth();
                    viewHolder.imMms.setImageBitmap(bmSound);
                }
                // Layout params are re-applied so that a recycled row does not keep the height of
                // the previous message's image.
                viewHolder.imMms.setLayoutParams(paramsImage);
                viewHolder.imMms.setVisibility(View.VISIBLE);

            } else if (message.realmGet$linkMMS() != null) {

                if (message.realmGet$isImage()) {

                    // nếu là ảnh thì tiến hàng down và lưu vào bộ nhớ rồi cuối cùng là hiển thị ảnh
                    final ViewHolder holder = viewHolder;
                    // The load is asynchronous, so the callback works on the captured holder and
                    // layout params, and only while the row still shows this message; until then
                    // the row shows no image. The downloaded bitmap is also stored as bytes under
                    // the message id.
                    viewHolder.imMms.setVisibility(View.GONE);
                    Glide.with(mContext).load(message.realmGet$linkMMS()).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // The tag was set to this message at the start of the bind; a row
                            // recycled for another position fails this identity check and is left
                            // alone.
                            if (holder.imMms.getTag() == message) {
                                paramsImage.height = intWidthMms * resource.getHeight() / resource.getWidth();
                                holder.imMms.setLayoutParams(paramsImage);
                                holder.imMms.setVisibility(View.VISIBLE);
                                holder.imMms.setImageBitmap(resource);
                            }
                            // The bytes are saved even when the row has moved on, so the next bind
                            // takes the stored-bytes branch instead of downloading again.
                            RealmController realmController = new RealmController();
                            realmController.updateDataMmsMessage(message.realmGet$id(), UntilSoundAndImage.bitmapToByte(resource));
                            realmController.closeRealm();
                        }

                    });
                } else {

                    // nếu không phải ảnh thì hiện hình voice
                    Bitmap bmSound = BitmapFactory.decodeFile(ThemeController.PATH + ThemeController.themeMessage.detailScreen.contentMesseer.img_sound);
                    paramsImage.height = intWidthMms * bmSound.getHeight() / bmSound.getWidth();
                    viewHolder.imMms.setLayoutParams(paramsImage);
                    viewHolder.imMms.setImageBitmap(bmSound);
                    viewHolder.imMms.setVisibility(View.VISIBLE);
                }
            } else {
                // A Firebase-type message with neither bytes nor a link shows no image.
                viewHolder.imMms.setVisibility(View.GONE);
            }
        } else if (message.realmGet$typeMMS() == ItemMessage.IS_SMS) {
            viewHolder.imMms.setVisibility(View.GONE);

        } else {
            Bitmap bitmap;
            if (message.realmGet$typeMMS() == ItemMessage.IS_MMS_IMG) {
                viewHolder.imMms.setVisibility(View.VISIBLE);
                bitmap = UntilSoundAndImage.byteToBitmap(message.realmGet$dataMMS());
            } else {
                bitmap = BitmapFactory.decodeFile(ThemeController.PATH + ThemeController.themeMessage.detailScreen.contentMesseer.img_sound);
            }
            int height = bitmap.getHeight(), width = bitmap.getWidth();
            int intWidthMms = (int) mContext.getResources().getDimension(R.dimen.width_mms);

            RelativeLayout.LayoutParams paramsImage = (RelativeLayout.LayoutParams) viewHolder.imMms.getLayoutParams();
            paramsImage.width = intWidthMms;
            // Same aspect-ratio height as above; for example, width_mms 200 px and a 100×100 icon
            // give 200 px.
            paramsImage.height = intWidthMms * height / width;

            viewHolder.imMms.setLayoutParams(paramsImage);
            viewHolder.imMms.setImageBitmap(bitmap);
            viewHolder.imMms.setVisibility(View.VISIBLE);
        }
        // Inbox bubble: when the theme gives no bubble image, the bundled bubble_you drawable is
        // tinted with the theme colour; otherwise a nine-patch is built from the theme file.
        if (type == TYPE_YOU) {
            viewHolder.tvContent.setTextColor(Color.parseColor(ThemeController.themeMessage.detailScreen.contentMesseer.color_tv_inbox));

            String pathBubble = ThemeController.themeMessage.detailScreen.contentMesseer.img_bubble_inbox;
            if (pathBubble.isEmpty()) {
                // The throwaway ImageView is used only to apply the colour filter to the drawable,
                // which is then moved to the text background.
                ImageView im = new ImageView(mContext);
                im.setImageResource(R.drawable.bubble_you);
                im.setColorFilter(Color.parseColor(ThemeController.themeMessage.detailScreen.contentMesseer.color_buble_inbox));
                viewHolder.tvContent.setBackground(im.getDrawable());
            } else {
                int intDimenPadding = (int) mContext.getResources().getDimension(R.dimen._5dp);
                // The bottom padding is half of the others; for example, a 10 px dimen gives 10,
                // 10, 10, 5. The sent branch halves the top instead.
                viewHolder.tvContent.setPadding(intDimenPadding, intDimenPadding, intDimenPadding, intDimenPadding / 2);
                try {
                    InputStream inputStream = new FileInputStream(ThemeController.PATH + pathBubble);
                    Bitmap imageBitmap = BitmapFactory.decodeStream(inputStream);
                    NinePatchDrawable ninePatchDrawable = NinePatchBitmapFactory.createNinePatchDrawable(mContext.getResources(), imageBitmap);
                    inputStream.close();
                    viewHolder.tvContent.setBackground(ninePatchDrawable);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            viewHolder.tvContent.setTextColor(Color.parseColor(ThemeController.themeMessage.detailScreen.contentMesseer.color_tv_send));
            // Firebase-type sent messages always get the plain bundled bubble_me, untinted and
            // without the theme's bubble image.
            if (message.realmGet$typeMMS() == ItemMessage.IS_FIRE_BASE) {
                viewHolder.tvContent.setBackgroundResource(R.drawable.bubble_me);
            } else {
                String pathBubbleSent = ThemeController.themeMessage.detailScreen.contentMesseer.img_bubble_sent;
                if (pathBubbleSent.isEmpty()) {
                    ImageView im = new ImageView(mContext);
                    im.setImageResource(R.drawable.bubble_me);
                    im.setColorFilter(Color.parseColor(ThemeController.themeMessage.detailScreen.contentMesseer.color_buble_send));
                    viewHolder.tvContent.setBackground(im.getDrawable());
                } else {
                    int intDimenPadding = (int) mContext.getResources().getDimension(R.dimen._5dp);
                    viewHolder.tvContent.setPadding(intDimenPadding, intDimenPadding / 2, intDimenPadding, intDimenPadding);
                    try {
                        InputStream inputStream = new FileInputStream(ThemeController.PATH + ThemeController.themeMessage.detailScreen.contentMesseer.img_bubble_sent);
                        Bitmap imageBitmap = BitmapFactory.decodeStream(inputStream);
                        NinePatchDrawable ninePatchDrawable = NinePatchBitmapFactory.createNinePatchDrawable(mContext.getResources(), imageBitmap);
                        inputStream.close();
                        viewHolder.tvContent.setBackground(ninePatchDrawable);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // FAILED shows the theme's error icon and hides the sending label; OUTBOX shows the
            // sending label; any other sent type hides both.
            if (message.realmGet$type() == ItemMessage.FAILED) {
                viewHolder.imError.setVisibility(View.VISIBLE);
                viewHolder.imError.setImageURI(Uri.parse(ThemeController.PATH + ThemeController.themeMessage.detailScreen.contentMesseer.img_error));
                viewHolder.tvSending.setVisibility(View.GONE);
            } else {
                // imError and tvSending exist only in the sent layout.
                if (viewHolder.imError != null) {
                    viewHolder.imError.setVisibility(View.GONE);
                }
                if (message.realmGet$type() == ItemMessage.OUTBOX) {
                    viewHolder.tvSending.setVisibility(View.VISIBLE);
                } else {
                    if (viewHolder.tvSending != null)
                        viewHolder.tvSending.setVisibility(View.GONE);
                }
            }
            // The container gets a left margin of -offset and a right margin of +offset, so an
            // offset of 40 px slides it 40 px left.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.rlChange.getLayoutParams();
            params.setMargins(-changeLayout, 0, changeLayout, 0);
            viewHolder.rlChange.setLayoutParams(params);
        }
        return convertView;
    }

    /**
     * Call with a pixel offset; notifyDataSetChanged rebinds the visible rows so that the new
     * margins are applied.
     */
    public void setChangeLayout(int changeLayout) {
        this.changeLayout = changeLayout;
        notifyDataSetChanged();
    }

    /**
     * An inner (non-static) class so that initView can reach the adapter's mContext.
     */
    class ViewHolder {
        TextView tvTime, tvDate, tvContent, tvSending;
        ImageView imError;
        ImageView imMms;
        RelativeLayout rlChange;

        /**
         * Runs only when a row is inflated, so a recycled row keeps the text size and typefaces
         * read at that time. tvSending is null in inbox rows, which the check below allows for.
         */
        void initView(int color) {
            int textSize = ShareController.init(mContext).getTextSize();
            tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            tvContent.setTextColor(color);
            tvContent.setTypeface(ThemeController.typeNomal);
            tvDate.setTypeface(ThemeController.typeNomal);
            tvTime.setTypeface(ThemeController.typeNomal);
            tvDate.setTextColor(Color.parseColor(ThemeController.themeMessage.detailScreen.contentMesseer.color_date));
            tvTime.setTextColor(Color.parseColor(ThemeController.themeMessage.detailScreen.contentMesseer.color_date));
            if (tvSending != null) {
                tvSending.setTextColor(Color.parseColor(ThemeController.themeMessage.detailScreen.contentMesseer.color_tv_sending));
                tvSending.setTypeface(ThemeController.typeNomal);
            }
        }
    }
}
