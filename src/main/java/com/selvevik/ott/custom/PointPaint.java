package com.selvevik.ott.custom;

/**
 * One recorded touch point of a painting. x and y are fractions of the view's width and height,
 * so a painting replays at any size. action is the MotionEvent action that made the point.
 */
public class PointPaint {
    public float x;
    public float y;
    public int color;
    public int action;

    public PointPaint(float x, float y, int color, int action) {
        this.x = x;
        this.y = y;
        this.color = color;
        this.action = action;
    }
}
