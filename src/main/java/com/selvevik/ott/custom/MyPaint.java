/*
 * Draws finger strokes as round-capped lines and keeps each point as a PointPaint whose
 * coordinates are fractions of the view size. A touch adds a point and shows every point. onDraw
 * draws only the first countShow points, which is how paintImage replays a painting: it posts a
 * Runnable every frame until countShow reaches the list size. setArrPointPaint, clearPaint,
 * paintImage and a new touch all cancel a pending replay before changing the points, so two
 * replays never run together.
 */
package com.selvevik.ott.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Finger painting view. Every stroke is kept as a list of points, which can be handed to another
 * MyPaint and replayed there as an animation.
 */
public class MyPaint extends View {
    /**
     * 16 ms between frames and about 60 frames a replay, so a long painting replays in roughly a
     * second; a painting of fewer than 60 points takes one frame a point.
     */
    private static final int FRAME_DELAY = 16;
    private static final int FRAMES_REPLAY = 60;
    public StartTouch startTouch;
    private ArrayList<PointPaint> arrPointPaint = new ArrayList<>();
    /**
     * How many points from the start of arrPointPaint onDraw draws; it equals the list size except
     * during a replay.
     */
    private int countShow;
    private int color = Color.BLACK;
    private boolean touchActive = true;
    private Paint paint;
    private Runnable replay;

    public MyPaint(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Sets a drawable resource as the background. 0 removes it.
     */
    public void setBackground(int idImage) {
        setBackgroundResource(idImage);
    }

    public void clearPaint() {
        removeCallbacks(replay);
        arrPointPaint.clear();
        countShow = 0;
        invalidate();
    }

    /**
     * Shows the given points at once. null leaves the view empty.
     */
    public void setArrPointPaint(ArrayList<PointPaint> arrPointPaint) {
        removeCallbacks(replay);
        // The list is copied, so later touches on this view don't change the caller's list.
        this.arrPointPaint = arrPointPaint == null ? new ArrayList<PointPaint>() : new ArrayList<>(arrPointPaint);
        countShow = this.arrPointPaint.size();
        invalidate();
    }

    public ArrayList<PointPaint> getArrPointPaint() {
        return arrPointPaint;
    }

    public void setTouchActive(boolean touchActive) {
        this.touchActive = touchActive;
    }

    /**
     * Sets the background, then draws the points again from the first over about a second and
     * calls endPaint when the last one is shown.
     */
    public void paintImage(int idImage, final EndAnimationPaint endAnimationPaint) {
        setBackground(idImage);
        removeCallbacks(replay);
        countShow = 0;
        // Points revealed per frame. With 300 points, 300 / 60 = 5, so the replay takes 60 frames;
        // with 130 points the step is 2 and it takes 65 frames; below 60 points it is 1.
        final int step = Math.max(1, arrPointPaint.size() / FRAMES_REPLAY);
        replay = new Runnable() {
            @Override
            public void run() {
                countShow = Math.min(arrPointPaint.size(), countShow + step);
                invalidate();
                if (countShow < arrPointPaint.size()) {
                    postDelayed(this, FRAME_DELAY);
                } else if (endAnimationPaint != null) {
                    endAnimationPaint.endPaint();
                }
            }
        };
        postDelayed(replay, FRAME_DELAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path path = null;
        for (int i = 0; i < countShow; i++) {
            PointPaint point = arrPointPaint.get(i);
            // Fractions are scaled back to this view's size, so a painting made on a small pad
            // fills a larger view too.
            float x = point.x * getWidth();
            float y = point.y * getHeight();
            // An ACTION_DOWN point starts a new stroke. The stroke so far is drawn in its own
            // colour before the paint takes the new stroke's colour.
            if (path == null || point.action == MotionEvent.ACTION_DOWN) {
                if (path != null) canvas.drawPath(path, paint);
                path = new Path();
                path.moveTo(x, y);
                // A tap alone still leaves a dot.
                path.lineTo(x + 0.1f, y);
                paint.setColor(point.color);
            } else {
                path.lineTo(x, y);
            }
        }
        if (path != null) canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With a width or height of 0, the division below would give infinite or NaN fractions, so
        // touches are refused.
        if (!touchActive || getWidth() == 0 || getHeight() == 0) return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(replay);
            if (startTouch != null) startTouch.startTouch();
        } else if (action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP) {
            return true;
        }
        arrPointPaint.add(new PointPaint(event.getX() / getWidth(), event.getY() / getHeight(), color, action));
        countShow = arrPointPaint.size();
        invalidate();
        return true;
    }

    public interface StartTouch {
        void startTouch();
    }

    public interface EndAnimationPaint {
        void endPaint();
    }
}
