/*
 * Feeds a RecyclerView gallery where each null entry becomes a header row and each other entry
 * becomes a cell of one or two images loaded from files with Glide. getItemViewType picks the row
 * kind, onCreateViewHolder builds the matching holder, and onBindViewHolder loads the images.
 * Clicks from both holder kinds reach the same ClickItem callback.
 */
package com.selvevik.ott.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.selvevik.ott.R;
import com.selvevik.ott.item.ItemGridViewGallery;

import java.io.File;
import java.util.ArrayList;

public class RecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ClickItem clickItem;
    private ArrayList<ItemGridViewGallery> arrRowRecycleView;

    public RecycleViewAdapter(Context context, ArrayList<ItemGridViewGallery> arrRowRecycleView, ClickItem clickItem) {
        this.arrRowRecycleView = arrRowRecycleView;
        this.mContext = context;
        this.clickItem = clickItem;

    }

    @Override
    public int getItemViewType(int position) {
        // A null entry means header (type 0); any item means an image cell (type 1).
        return arrRowRecycleView.get(position) == null ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final RecyclerView.ViewHolder holder;
        // Type 1 gets the image cell holder, which also needs the context to size its images; any
        // other type gets the header holder.
        if (viewType == 1) {
            final View rowRecycleView = inflater.inflate(R.layout.item_girdview_gallery, parent, false);
            holder = new RecycleViewHolder(rowRecycleView, clickItem, mContext);
        } else {
            View rowRecycleView = inflater.inflate(R.layout.header_girdview, parent, false);
            holder = new RecycleViewHeader(rowRecycleView, clickItem);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Header rows hold no data, so only image cells are bound.
        if (holder instanceof RecycleViewHolder) {
            final RecycleViewHolder viewHolder = (RecycleViewHolder) holder;
            // uriTop is required, because the File constructor throws on a null path.
            Glide.with(mContext)
                    .load(Uri.fromFile(new File(arrRowRecycleView.get(position).uriTop)))
                    .placeholder(-1)
                    .into(viewHolder.getImTop());
            // uriBottom is optional; GONE removes the second image so a cell holding one picture
            // shows only the top one.
            if (arrRowRecycleView.get(position).uriBottom != null) {
                viewHolder.getImBottom().setVisibility(View.VISIBLE);
                Glide.with(mContext)
                        .load(Uri.fromFile(new File(arrRowRecycleView.get(position).uriBottom)))
                        .placeholder(-1)
                        .into(viewHolder.getImBottom());
            } else {
                viewHolder.getImBottom().setVisibility(View.GONE);
            }

        }
    }

    @Override
    public int getItemCount() {
        return arrRowRecycleView.size();
    }

    /**
     * Reports the clicked adapter position and which of its two targets was hit: top image or
     * camera gives true, bottom image or gallery gives false.
     */
    public interface ClickItem {
        void clickImage(int position, boolean itemTop);
    }
}
