/*
 * Binds ItemTheme entries to grid cells. Each cell shows the theme image, a tick for the chosen
 * theme and a badge for themes not yet owned. Cell size is worked out from the screen width when a
 * cell is first inflated.
 */
package com.selvevik.ott.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.selvevik.ott.R;
import com.selvevik.ott.item.ItemTheme;

import java.util.List;

public class AdapterGridTheme extends ArrayAdapter<ItemTheme> {
    private Context context;

    public AdapterGridTheme(Context context, int resource, List<ItemTheme> objects) {
        super(context, resource, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        ItemTheme itemTheme = getItem(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gv_theme, parent, false);
            viewHolder.rl = convertView.findViewById(R.id.rl_item_theme_buy);
            viewHolder.imTheme = convertView.findViewById(R.id.im_item_theme_buy);
            viewHolder.imChoose = convertView.findViewById(R.id.imChoose);
            viewHolder.imCrazy = convertView.findViewById(R.id.im_item_theme_crazy);

            // Three columns share the width left after four 5dp gaps, and height keeps a 300:533
            // ratio. For example, 1080px wide with 15px gaps gives (1080 - 60) / 3 = 340px wide
            // and 340 * 533 / 300 = 604px tall.
            float widthscreen = context.getResources().getDisplayMetrics().widthPixels - 4 * context.getResources().getDimension(R.dimen._5dp);
            float width = widthscreen / 3f;
            float height = (width * 533) / 300;

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (width), (int) height);
            viewHolder.rl.setLayoutParams(params);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A non-zero idImageDefault marks a bundled image. Other themes load their imageThumbTheme
        // path through Glide.
        if (itemTheme.idImageDefault != 0) {
            viewHolder.imTheme.setImageResource(itemTheme.idImageDefault);
        } else {
            Glide.with(context).load(itemTheme.imageThumbTheme).placeholder(-1).into(viewHolder.imTheme);
        }
        // Visibility is set in both branches because recycled cells keep the state of the item
        // they showed before.
        if (itemTheme.choose) {
            viewHolder.imChoose.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imChoose.setVisibility(View.GONE);
        }
        // Owned themes show no badge. Otherwise isBuy "1" shows the pay badge and any other value
        // the free badge.
        if (itemTheme.hasPay) {
            viewHolder.imCrazy.setVisibility(View.GONE);
        } else {
            viewHolder.imCrazy.setVisibility(View.VISIBLE);
            if (itemTheme.isBuy.equals("1")) {
                viewHolder.imCrazy.setImageResource(R.drawable.pay);
            } else {
                viewHolder.imCrazy.setImageResource(R.drawable.free);
            }
        }
        return convertView;
    }

    class ViewHolder {
        ImageView imTheme, imChoose, imCrazy;
        RelativeLayout rl;

    }

}
