/*
 * Stand-in for DraggerView of the com.github.ppamorim dragger library, which no package registry
 * serves: a FrameLayout that closes its activity when dragged down (while slide is enabled), and
 * whose closeActivity() finishes the activity that holds it.
 */
package com.github.ppamorim.dragger;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class DraggerView extends FrameLayout {
    private boolean slideEnabled = true;
    private float downX, downY;

    public DraggerView(Context context) {
        super(context);
    }

    public DraggerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraggerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSlideEnabled(boolean slideEnabled) {
        this.slideEnabled = slideEnabled;
    }

    public void closeActivity() {
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && slideEnabled
                && ev.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                && ev.getY() - downY > Math.abs(ev.getX() - downX)
                && !canScrollUp(this, ev.getX(), ev.getY())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return slideEnabled;
            case MotionEvent.ACTION_MOVE:
                setTranslationY(Math.max(0, getTranslationY() + ev.getY() - downY));
                return true;
            case MotionEvent.ACTION_UP:
                // Dragged down past a third of its height: the screen closes, else it springs back.
                if (getTranslationY() > getHeight() / 3f) {
                    closeActivity();
                }
                setTranslationY(0);
                return true;
            case MotionEvent.ACTION_CANCEL:
                setTranslationY(0);
                return true;
        }
        return false;
    }

    /** Whether a view under the point (x, y of the group's own coordinates) can scroll its content up. */
    private static boolean canScrollUp(ViewGroup group, float x, float y) {
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                if (child.canScrollVertically(-1)) {
                    return true;
                }
                if (child instanceof ViewGroup
                        && canScrollUp((ViewGroup) child, x - child.getLeft() + child.getScrollX(), y - child.getTop() + child.getScrollY())) {
                    return true;
                }
            }
        }
        return false;
    }
}
