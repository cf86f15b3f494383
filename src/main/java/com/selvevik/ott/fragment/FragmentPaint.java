/*
 * Builds the painting panel: a MyPaint pad on a white background, one colour swatch for each
 * COLORS entry, and big, clear and send buttons. Send passes a copy of the pad's points and the
 * background resource to SentMedia.sentMedia, then clears the pad. The big button starts
 * ActivityBigPaint for a result, and the returned file path goes to sentImage. setSentMedia must
 * be called before either can report, and threadId is passed on to the big painting screen.
 */
package com.selvevik.ott.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selvevik.ott.ActivityBigPaint;
import com.selvevik.ott.R;
import com.selvevik.ott.custom.MyPaint;
import com.selvevik.ott.custom.PointPaint;

import java.io.File;
import java.util.ArrayList;

/**
 * The painting panel of the compose box: a small pad with a few colours whose strokes are sent
 * to be replayed in the compose box, and a button that opens ActivityBigPaint for a big drawing.
 */
public class FragmentPaint extends Fragment implements View.OnClickListener {
    private static final int REQUEST_BIG_PAINT = 3;
    /**
     * The pad is white, so the sent painting is too.
     */
    private static final int ID_BACKGROUND = android.R.color.white;
    private static final String[] COLORS = {"#000000", "#ed1b24", "#01bafd", "#0bb300", "#ff7e00"};
    public long threadId;
    private SentMedia sentMedia;
    private MyPaint myPaint;

    public void setSentMedia(SentMedia sentMedia) {
        this.sentMedia = sentMedia;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paint, container, false);
        myPaint = view.findViewById(R.id.view_fragment_paint);
        myPaint.setBackground(ID_BACKGROUND);
        // The pad starts with the first swatch's colour.
        myPaint.setColor(Color.parseColor(COLORS[0]));
        LinearLayout llColors = view.findViewById(R.id.ll_paint_colors);
        for (String color : COLORS) {
            View swatch = new View(getActivity());
            swatch.setBackgroundColor(Color.parseColor(color));
            // The colour text rides in the tag. onClick's default branch parses it, so any view
            // with this listener and none of the known ids must carry such a tag.
            swatch.setTag(color);
            swatch.setOnClickListener(this);
            // Width 0 with weight 1 shares the row equally among the swatches.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.setMargins(4, 4, 4, 4);
            llColors.addView(swatch, params);
        }
        view.findViewById(R.id.tv_paint_big).setOnClickListener(this);
        view.findViewById(R.id.tv_paint_clear).setOnClickListener(this);
        view.findViewById(R.id.tv_paint_send).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_paint_big:
                Intent intent = new Intent(getActivity(), ActivityBigPaint.class);
                intent.putExtra("key_thread_id", threadId);
                // Started from the fragment, so that this fragment's onActivityResult receives the
                // result.
                startActivityForResult(intent, REQUEST_BIG_PAINT);
                break;
            case R.id.tv_paint_clear:
                myPaint.clearPaint();
                break;
            case R.id.tv_paint_send:
                if (!myPaint.getArrPointPaint().isEmpty()) {
                    // The list is copied because clearPaint empties the pad's own list straight
                    // after; an empty pad sends nothing.
                    sentMedia.sentMedia(new ArrayList<>(myPaint.getArrPointPaint()), ID_BACKGROUND);
                    myPaint.clearPaint();
                }
                break;
            default:
                myPaint.setColor(Color.parseColor((String) v.getTag()));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ActivityBigPaint returns the saved PNG's path in "data".
        if (requestCode == REQUEST_BIG_PAINT && resultCode == Activity.RESULT_OK && data != null) {
            sentMedia.sentImage(Uri.fromFile(new File(data.getStringExtra("data"))));
        }
    }

    public interface SentMedia {
        void sentMedia(ArrayList<PointPaint> arrPointPaint, int idImage);

        void sentImage(Uri uri);
    }
}
