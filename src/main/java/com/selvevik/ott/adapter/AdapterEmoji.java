/*
 * Pages emoji sets in a ViewPager with a tab strip. Each entry of arrEmoji is a folder path: its
 * page is a grid of the folder's files, and its tab shows the folder's 1.png. Tapping a cell
 * passes that cell's file path to the ResultEmoji callback supplied by the caller.
 */
package com.selvevik.ott.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.selvevik.ott.R;
import com.selvevik.ott.fragment.FragmentEmoji;

import java.io.File;
import java.util.ArrayList;

public class AdapterEmoji extends PagerAdapter implements PagerSlidingTabStrip.CustomTabProvider {
    private Context context;
    private String[] imThumbs;
    private ArrayList<String> arrEmoji;
    private FragmentEmoji.ResultEmoji resultEmoji;

    public AdapterEmoji(Context context,ArrayList<String> arrEmoji,FragmentEmoji.ResultEmoji resultEmoji) {
        this.context = context;
        this.arrEmoji=arrEmoji;
        this.resultEmoji=resultEmoji;
        // Tab thumbnails are computed once here, so the page count is fixed at the size of
        // arrEmoji when the adapter is built.
        this.imThumbs = new String[arrEmoji.size()];
        for (int i = 0; i < arrEmoji.size(); i++) {
            imThumbs[i] = arrEmoji.get(i) + "/1.png";
        }
    }

    @Override
    public int getCount() {
        return imThumbs.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View vi = LayoutInflater.from(context).inflate(R.layout.fragment_viewpager_emoji, container, false);
        GridView gvEmoji = vi.findViewById(R.id.gv_emoji);
        ArrayList<String> arrUriEmoji=new ArrayList<>();
        File f = new File(arrEmoji.get(position));
        // Every file in the folder, 1.png included, becomes a grid cell, in the order File.list
        // returns them.
        String[] getArrFile = f.list();
        for (String p : getArrFile) {
            arrUriEmoji.add(arrEmoji.get(position)+"/"+p);
        }
        final AdapterGridViewEmoji adapterGridViewEmoji=new AdapterGridViewEmoji(context, R.layout.item_gv_theme_emoji,arrUriEmoji);
        gvEmoji.setAdapter(adapterGridViewEmoji);
        gvEmoji.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                resultEmoji.clickEmoji(adapterGridViewEmoji.getItem(position));
            }
        });
        container.addView(gvEmoji);
        // The grid view itself is the page key: isViewFromObject compares it by identity and
        // destroyItem removes it.
        return gvEmoji;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }

    @Override
    public View getCustomTabView(ViewGroup parent, int position) {

        View vi = LayoutInflater.from(context).inflate(R.layout.custom_tab_pager_emoji, parent, false);
        ImageView imTitle = vi.findViewById(R.id.im_custom_tab);
        // Each tab icon is a fixed 30dp square, stretched with FIT_XY whatever the image's own
        // shape.
        int kichthuoc=(int) context.getResources().getDimension(R.dimen._30dp);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(kichthuoc,kichthuoc);
        imTitle.setLayoutParams(params);
        imTitle.setScaleType(ImageView.ScaleType.FIT_XY);
        imTitle.setImageURI(Uri.parse(imThumbs[position]));
        return vi;
    }

    @Override
    public void tabSelected(View tab) {

    }

    @Override
    public void tabUnselected(View tab) {

    }
}
