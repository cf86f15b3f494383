/*
 * Passes the vertical scroll offset to the listener on each scroll change, and calls its update
 * when a touch gesture ends, whether by lifting the finger or by a cancel.
 */
package com.selvevik.ott.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that reports every scroll position and the moment the finger lets go.
 */
public class ScrollViewExt extends ScrollView {
    private ScrollViewListener scrollViewListener;

    public ScrollViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) scrollViewListener.onScrollChanged(t);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The ScrollView handles the touch first, so its own scrolling and flinging are unchanged.
        // A fling started on lift may still be moving when update is called, and it keeps
        // reporting offsets.
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (scrollViewListener != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            scrollViewListener.update();
        }
        return handled;
    }

    public interface ScrollViewListener {
        void onScrollChanged(int y);

        void update();
    }
}
