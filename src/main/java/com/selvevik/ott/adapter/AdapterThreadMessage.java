/*
 * Shows a list of message threads in a ListView. Each row is themed from ThemeController and can
 * be narrowed by a search filter or switched into a delete-selection mode. getView reuses rows
 * through ViewHolder, so theme styling runs only when a row is first inflated, while per-thread
 * data is set on every bind. filterMessage refills the shown list from the snapshot arrFinter, and
 * updateAll retakes that snapshot. The shown list is the caller's own list, held and not copied,
 * so filtering changes what the caller's list holds.
 */
package com.selvevik.ott.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.selvevik.ott.R;
import com.selvevik.ott.item.ItemThreadMessage;
import com.selvevik.ott.theme.ThemeController;
import com.selvevik.ott.until.UntilTextEdittex;

import java.util.ArrayList;

public class AdapterThreadMessage extends ArrayAdapter<ItemThreadMessage> {

    private Context mContext;
    /**
     * The caller's list itself, also handed to ArrayAdapter; filterMessage clears and refills it
     * in place, so the caller sees only the filtered rows.
     */
    private ArrayList<ItemThreadMessage> arrThreadMessage;
    /**
     * Copy of the whole list, taken at construction and again by updateAll. filterMessage always
     * rebuilds the shown list from this copy.
     */
    private ArrayList<ItemThreadMessage> arrFinter;
    /**
     * When true, each row shows a tick or untick image taken from isDel instead of the unread dot;
     * setFlagDel changes it and redraws.
     */
    private boolean flagDel;

    /**
     * The copy in arrFinter is needed because filterMessage clears the shared list first; without
     * the copy the unfiltered rows would be lost.
     */
    public AdapterThreadMessage(Context context, int resource, ArrayList<ItemThreadMessage> objects) {
        super(context, resource, objects);
        this.mContext = context;
        this.arrThreadMessage = objects;
        arrFinter = new ArrayList<>(objects);
    }

    @Override
    public int getCount() {
        // Counts the shared list, so after a filter only the matching rows are shown.
        return arrThreadMessage.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it shifts when a filter changes the list.
        return position;
    }

    @Override
    public ItemThreadMessage getItem(int position) {
        return arrThreadMessage.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemThreadMessage threadMessage = getItem(position);
        ViewHolder holder;
        // Only a newly inflated row gets its views looked up and themed via initView; a recycled
        // row keeps both through its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_thread_message, parent, false);
            holder.imAttach = convertView.findViewById(R.id.imHomeAttach);
            holder.imNew = convertView.findViewById(R.id.imHomeNewMessage);
            holder.imNext = convertView.findViewById(R.id.imNext);
            holder.imDel = convertView.findViewById(R.id.imHomeDelMessage);
            holder.imTitle = convertView.findViewById(R.id.imHomeMessage);
            holder.tvName = convertView.findViewById(R.id.tvHomeName);
            holder.tvContent = convertView.findViewById(R.id.tvHomeContent);
            holder.tvDate = convertView.findViewById(R.id.tvHomeDate);
            holder.viewDivider = convertView.findViewById(R.id.view_divider);
            holder.imBackground = convertView.findViewById(R.id.rl_bg_thread_message);

            holder.initView();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The photo must not be null, since isEmpty is called on it; an empty photo falls back to
        // the theme's no-contact image.
        if (threadMessage.realmGet$uriPhoto().isEmpty()) {
            holder.imTitle.setImageURI(Uri.parse(ThemeController.PATH +
                    ThemeController.themeMessage.homeScreen.itemThreadMessage.img_no_contact));
        } else {
            holder.imTitle.setImageURI(Uri.parse(threadMessage.realmGet$uriPhoto()));
        }
        // An unnamed thread shows its number instead.
        if (threadMessage.realmGet$name().isEmpty()) {
            holder.tvName.setText(threadMessage.realmGet$number());
        } else {
            holder.tvName.setText(threadMessage.realmGet$name());
        }
        // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
        // between rows with and without attachments.
        if (threadMessage.realmGet$hasAttach() == 0) {
            holder.imAttach.setVisibility(View.INVISIBLE);
        } else {
            holder.imAttach.setVisibility(View.VISIBLE);
        }
        // In delete mode the unread dot is hidden and the tick image reflects isDel, so unread
        // state is not shown while selecting.
        if (flagDel) {
            holder.imDel.setVisibility(View.VISIBLE);
            holder.imNew.setVisibility(View.INVISIBLE);
            if (threadMessage.realmGet$isDel()) {
                holder.imDel.setImageURI(Uri.parse(ThemeController.PATH +
                        ThemeController.themeMessage.homeScreen.itemThreadMessage.img_ticked));
            } else {
                holder.imDel.setImageURI(Uri.parse(ThemeController.PATH +
                        ThemeController.themeMessage.homeScreen.itemThreadMessage.img_not_tick));
            }
        } else {
            // Outside delete mode the tick is removed from the layout; read equal to 0 marks an
            // unread thread and shows the dot.
            holder.imDel.setVisibility(View.GONE);
            if (threadMessage.realmGet$read() == 0) {
                holder.imNew.setVisibility(View.VISIBLE);
            } else {
                holder.imNew.setVisibility(View.INVISIBLE);
            }
        }
        holder.tvDate.setText(UntilTextEdittex.timeAgo(threadMessage.realmGet$date()));

        // A null body shows nothing, while an empty body shows the fixed MMS placeholder text.
        if (threadMessage.realmGet$body() != null) {
            if (threadMessage.realmGet$body().isEmpty()) {
                holder.tvContent.setText("<This is message MMS>".trim());
            } else {
                holder.tvContent.setText(threadMessage.realmGet$body());
            }
        } else {
            holder.tvContent.setText("");
        }
        return convertView;
    }

    /**
     * Keeps the threads whose number or name starts with text, ignoring case, because
     * regionMatches with true compares the first text.length() characters. For example, "jo" keeps
     * "John"; "01" keeps "0123"; text longer than the field never matches. Empty text restores
     * every row from the snapshot. Name and number must not be null.
     */
    public void filterMessage(String text) {
        arrThreadMessage.clear();
        if (text.isEmpty()) {
            arrThreadMessage.addAll(arrFinter);
        } else {
            for (int i = 0; i < arrFinter.size(); i++) {
                if (arrFinter.get(i).realmGet$number().toLowerCase().regionMatches(true, 0, text, 0, text.length())
                        || arrFinter.get(i).realmGet$name().toLowerCase().regionMatches(true, 0, text, 0, text.length())) {
                    arrThreadMessage.add(arrFinter.get(i));
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Call after the caller's list was refilled, so the next filter starts from the new rows.
     */
    public void updateAll() {
        // Copies whatever the shared list holds now, so it should run while no filter is applied,
        // or the snapshot keeps only the filtered rows.
        arrFinter = new ArrayList<>(arrThreadMessage);
        notifyDataSetChanged();
    }

    public boolean isFlagDel() {
        return flagDel;
    }

    /**
     * Redraws at once, so every visible row switches between the dot and the tick.
     */
    public void setFlagDel(boolean flagDel) {
        this.flagDel = flagDel;
        notifyDataSetChanged();
    }

    @SuppressWarnings("WeakerAccess")
    class ViewHolder {
        ImageView imAttach;
        SelectableRoundedImageView imTitle;
        ImageView imNew, imNext, imDel, imBackground;
        TextView tvName;
        TextView tvDate;
        TextView tvContent;
        View viewDivider;
        /**
         * Theme values never change per thread, so they are applied once per inflated row. An
         * empty background image path falls back to the theme's solid background color.
         */
        public void initView(){
            String urlImgBg = ThemeController.themeMessage.homeScreen.itemThreadMessage.img_bg_message;
            if (urlImgBg.isEmpty()){
                imBackground.setBackgroundColor(Color.parseColor(ThemeController.themeMessage.homeScreen.itemThreadMessage.color_bg_message));
            }else {
                imBackground.setImageURI(Uri.parse(ThemeController.PATH + urlImgBg));
            }
            // The unread marker is drawn as a 50 by 50 oval in the theme color, not loaded from a
            // file.
            GradientDrawable dotNew = new GradientDrawable();
            dotNew.setColor(Color.parseColor(ThemeController.themeMessage.homeScreen.itemThreadMessage.color_new_messeger));
            dotNew.setSize(50,50);
            dotNew.setShape(GradientDrawable.OVAL);
            imNew.setImageDrawable(dotNew);
            imAttach.setImageURI(Uri.parse(ThemeController.PATH
                    + ThemeController.themeMessage.homeScreen.itemThreadMessage.img_icon_attach));
            imNext.setImageURI(Uri.parse(ThemeController.PATH
                    + ThemeController.themeMessage.homeScreen.itemThreadMessage.img_next));

            // Color.parseColor throws IllegalArgumentException on a theme string it cannot parse,
            // so theme colors must be valid color strings.
            tvName.setTextColor(Color.parseColor(ThemeController.themeMessage.homeScreen.itemThreadMessage.color_name_user));
            tvContent.setTextColor(Color.parseColor(ThemeController.themeMessage.homeScreen.itemThreadMessage.color_text_content));
            tvDate.setTextColor(Color.parseColor(ThemeController.themeMessage.homeScreen.itemThreadMessage.color_text_date));
            tvDate.setTypeface(ThemeController.typeNomal);
            tvName.setTypeface(ThemeController.typeBold);
            tvContent.setTypeface(ThemeController.typeNomal);

            viewDivider.setBackgroundColor(Color.parseColor(ThemeController.themeMessage.homeScreen.itemThreadMessage.color_divider));
        }
    }

}
