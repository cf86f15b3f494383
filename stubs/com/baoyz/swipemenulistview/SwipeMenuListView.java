/*
 * Stand-in for SwipeMenuListView of the com.baoyz swipemenulistview library, which no package
 * registry serves: a ListView where a left swipe on a row shows that row's menu over its right
 * end. A tap on a menu item calls the listener with the row's adapter position (header rows not
 * counted) and the item's index, then closes the menu; any other tap just closes it.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import java.util.List;

public class SwipeMenuListView extends ListView {
    private static final int GESTURE_LIST = 0;
    private static final int GESTURE_SWIPE = 1;
    private static final int GESTURE_MENU = 2;

    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private SwipeMenu openMenu;
    private int openPosition;
    private int gesture;
    private int downPosition;
    private int downMenuIndex;
    private float downX, downY;

    public SwipeMenuListView(Context context) {
        super(context);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        titlePaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                if (openMenu != null) {
                    // While a menu is open the whole gesture belongs to it.
                    gesture = GESTURE_MENU;
                    downMenuIndex = menuIndexAt(x, y);
                    return true;
                }
                gesture = GESTURE_LIST;
                downPosition = pointToPosition((int) x, (int) y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a leftward swipe opens a menu; the library can also be set to open it on a
                // rightward swipe.
                if (gesture == GESTURE_LIST && menuCreator != null && isDataRow(downPosition)
                        && downX - x > touchSlop && downX - x > Math.abs(y - downY)) {
                    gesture = GESTURE_SWIPE;
                    // The menu appears at once over the row's right end, where the library slides
                    // the row aside with an animation.
                    openMenu = new SwipeMenu();
                    menuCreator.create(openMenu);
                    openPosition = downPosition;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (gesture == GESTURE_MENU) {
                    SwipeMenu menu = openMenu;
                    int position = openPosition - getHeaderViewsCount();
                    int index = menuIndexAt(x, y);
                    // The menu closes before the listener is called and its return value is
                    // ignored, unlike the library, which leaves the menu open when the listener
                    // returns true.
                    closeMenu();
                    if (index >= 0 && index == downMenuIndex && onMenuItemClickListener != null) {
                        onMenuItemClickListener.onMenuItemClick(position, menu, index);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (gesture == GESTURE_MENU) {
                    closeMenu();
                }
                break;
        }
        return gesture != GESTURE_LIST || super.dispatchTouchEvent(ev);
    }

    private boolean isDataRow(int position) {
        return position != INVALID_POSITION && position >= getHeaderViewsCount()
                && position < getCount() - getFooterViewsCount();
    }

    private void closeMenu() {
        openMenu = null;
        invalidate();
    }

    /** The open row's on-screen view, or null when no menu is open or its row is scrolled away. */
    private View openRow() {
        return openMenu == null ? null : getChildAt(openPosition - getFirstVisiblePosition());
    }

    /** Index of the menu item under (x, y), or -1. The items stand left to right, the last at the row's right end. */
    private int menuIndexAt(float x, float y) {
        View row = openRow();
        if (row == null || y < row.getTop() || y >= row.getBottom()) {
            return -1;
        }
        List<SwipeMenuItem> items = openMenu.getMenuItems();
        int right = row.getRight();
        for (int i = items.size() - 1; i >= 0; i--) {
            int left = right - items.get(i).getWidth();
            if (x >= left && x < right) {
                return i;
            }
            right = left;
        }
        return -1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View row = openRow();
        if (row == null) {
            return;
        }
        List<SwipeMenuItem> items = openMenu.getMenuItems();
        int left = row.getRight();
        for (SwipeMenuItem item : items) {
            left -= item.getWidth();
        }
        for (SwipeMenuItem item : items) {
            int right = left + item.getWidth();
            Drawable background = item.getBackground();
            if (background != null) {
                background.setBounds(left, row.getTop(), right, row.getBottom());
                background.draw(canvas);
            }
            if (item.getTitle() != null) {
                titlePaint.setColor(item.getTitleColor());
                titlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                        item.getTitleSize(), getResources().getDisplayMetrics()));
                float baseline = (row.getTop() + row.getBottom() - titlePaint.ascent() - titlePaint.descent()) / 2f;
                canvas.drawText(item.getTitle(), (left + right) / 2f, baseline, titlePaint);
            }
            left = right;
        }
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}
