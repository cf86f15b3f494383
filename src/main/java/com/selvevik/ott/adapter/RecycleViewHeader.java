/*
 * Holds a header row with a camera area and a gallery area and sends both clicks to the shared
 * ClickItem. onClick reports the camera area as true and any other view, which here is the gallery
 * area, as false, so the callback can tell the two apart.
 */
package com.selvevik.ott.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.selvevik.ott.R;

public class RecycleViewHeader extends RecyclerView.ViewHolder implements View.OnClickListener {
    private RecycleViewAdapter.ClickItem clickItem;
    public RecycleViewHeader(View itemView, RecycleViewAdapter.ClickItem clickItem) {
        super(itemView);
        this.clickItem = clickItem;
        RelativeLayout rlCamera = itemView.findViewById(R.id.rl_header_camera);
        rlCamera.setOnClickListener(this);
        RelativeLayout rlGallery = itemView.findViewById(R.id.rl_header_gallery);
        rlGallery.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_header_camera:
                clickItem.clickImage(getPosition(), true);
                break;
            default:
                clickItem.clickImage(getPosition(), false);
                break;
        }

    }
}
