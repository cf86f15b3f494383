package com.selvevik.ott.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.selvevik.ott.R;
import com.selvevik.ott.adapter.AdapterEmoji;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.TreeSet;

/**
 * The emoji panel of the compose box: one tab a folder of emoji images. The images ship in the
 * assets' emoji folder and are copied to the app's files on first use, so that each has a path.
 */
public class FragmentEmoji extends Fragment {
    private static final String FOLDER_EMOJI = "emoji";
    public ResultEmoji resultEmoji;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emoji, container, false);
        ViewPager vpEmoji = view.findViewById(R.id.vp_emoji);
        vpEmoji.setAdapter(new AdapterEmoji(getActivity(), copyEmoji(getActivity()), resultEmoji));
        PagerSlidingTabStrip tabsEmoji = view.findViewById(R.id.tabs_emoji);
        tabsEmoji.setViewPager(vpEmoji);
        return view;
    }

    /**
     * Returns the path of each emoji folder, copying from the assets what is missing.
     */
    private ArrayList<String> copyEmoji(Context context) {
        ArrayList<String> arrEmoji = new ArrayList<>();
        AssetManager assets = context.getAssets();
        try {
            // Some asset managers list the files under the folders too ("smile/1.png"): keep the
            // folder part of each entry, once.
            TreeSet<String> folders = new TreeSet<>();
            for (String entry : assets.list(FOLDER_EMOJI)) {
                folders.add(entry.split("/")[0]);
            }
            for (String folder : folders) {
                File dir = new File(context.getFilesDir(), FOLDER_EMOJI + "/" + folder);
                dir.mkdirs();
                for (String name : assets.list(FOLDER_EMOJI + "/" + folder)) {
                    File file = new File(dir, name);
                    if (file.exists()) continue;
                    InputStream is = assets.open(FOLDER_EMOJI + "/" + folder + "/" + name);
                    OutputStream os = new FileOutputStream(file);
                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = is.read(buffer)) != -1) {
                        os.write(buffer, 0, read);
                    }
                    os.close();
                    is.close();
                }
                arrEmoji.add(dir.getAbsolutePath());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return arrEmoji;
    }

    public interface ResultEmoji {
        void clickEmoji(String path);
    }
}
