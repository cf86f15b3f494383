/*
 * Supplies a grid with one image an item, where each item is a file path. getView inflates the
 * layout given to the constructor only when there is no recycled row, then has Glide load the
 * item's file into that row's im_item_emoji view.
 */
package com.selvevik.ott.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selvevik.ott.R;

import java.io.File;
import java.util.List;

/**
 * Grid of emoji images, one file path an item.
 */
public class AdapterGridViewEmoji extends ArrayAdapter<String> {
    private Context context;
    private int resource;

    public AdapterGridViewEmoji(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        this.context = context;
        // Kept so getView can inflate it; the layout must contain an im_item_emoji ImageView.
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(resource, parent, false);
        }
        ImageView imEmoji = convertView.findViewById(R.id.im_item_emoji);
        Glide.with(context).load(new File(getItem(position))).into(imEmoji);
        return convertView;
    }
}
