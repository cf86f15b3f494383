/*
 * Holds one gallery cell with a top and a bottom image, each sized as a square. Both images send
 * their clicks to the shared ClickItem with the cell's position and a flag: true for the top
 * image, false for the bottom one. RecycleViewAdapter reads the two images through the getters
 * when it loads pictures into them.
 */
package com.selvevik.ott.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvevik.ott.R;

public class RecycleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ImageView imTop, imBottom;
    private RecycleViewAdapter.ClickItem clickItem;

    public RecycleViewHolder(View itemView, RecycleViewAdapter.ClickItem clickItem, Context context) {
        super(itemView);
        // Each image is a square half of height_big_media; for example, a 200 px dimension gives
        // two 100 by 100 px images. Both images share the one params object.
        int width = (int) (context.getResources().getDimension(R.dimen.height_big_media) / 2);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
        imTop = itemView.findViewById(R.id.im_item_gallery_top);
        imTop.setOnClickListener(this);
        imBottom = itemView.findViewById(R.id.im_item_gallery_bottom);
        imBottom.setOnClickListener(this);
        imTop.setLayoutParams(params);
        imBottom.setLayoutParams(params);
        this.clickItem = clickItem;
    }

    public ImageView getImTop() {
        return imTop;
    }

    public ImageView getImBottom() {
        return imBottom;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_item_gallery_top:
                clickItem.clickImage(getPosition(), true);
                break;
            case R.id.im_item_gallery_bottom:
                clickItem.clickImage(getPosition(), false);
                break;
            // Clicks from any other view are ignored.
            default:
                break;
        }
    }
}
