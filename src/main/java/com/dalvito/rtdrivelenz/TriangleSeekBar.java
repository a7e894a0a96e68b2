/*
 * Custom view that draws a right triangle and fills part of it in a second colour, starting from
 * its left tip, as a progress value grows. Its size comes from triangleWidth and triangleHeight
 * (XML attributes, 200 by 100 dp by default, or the setters), not from the space the layout gives
 * it. onSizeChanged copies that size into the integer width and height used by drawing and touch.
 * Touches, accepted only while enable is true, map the x position to a progress value, notify the
 * listener and redraw. onDraw paints the full triangle first, then the progress part on top.
 */
package com.dalvito.rtdrivelenz;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class TriangleSeekBar extends View {

    /**
     * Fill for the whole triangle; progressPaint fills the part covered by progress.
     */
    private Paint trianglePaint;
    private Paint progressPaint;

    private float triangleWidth;
    private float triangleHeight;

    private int width;
    private int height;

    /**
     * Public flag gating touch input; while it is false the bar ignores touches but still shows
     * values set through setProgress.
     */
    public boolean enable = false;
    private int progress = 0;
    private int maxProgress = 100;

    private OnTriangleSeekBarChangeListener listener;

    public TriangleSeekBar(Context context) {
        super(context);
        init(null);
    }

    public TriangleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TriangleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Sets up both fill paints, then reads the size from XML attributes when present, falling back
     * to 200 dp wide and 100 dp high.
     */
    private void init(AttributeSet attrs) {
        trianglePaint = new Paint();
        trianglePaint.setColor(getResources().getColor(R.color.mcpa_green3));
        trianglePaint.setStyle(Paint.Style.FILL);

        progressPaint = new Paint();
        progressPaint.setColor(getResources().getColor(R.color.mcpa_green));
        progressPaint.setStyle(Paint.Style.FILL);

        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.TriangleSeekBar);
            try {
                // styleable indices: 1 = width, 0 = height
                triangleWidth = ta.getDimension(R.styleable.TriangleSeekBar_triangleWidth, dpToPx(200));
                triangleHeight = ta.getDimension(R.styleable.TriangleSeekBar_triangleHeight, dpToPx(100));
            } finally {
                ta.recycle();
            }
        } else {
            triangleWidth = dpToPx(200);
            triangleHeight = dpToPx(100);
        }
    }

    /**
     * Scales by the display density; e.g. at density 2.0, 200 dp becomes 400 px.
     */
    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * The new w and h are ignored; drawing and touch use the configured triangle size truncated to
     * whole pixels, e.g. 300.7 becomes 300.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = (int) triangleWidth;
        height = (int) triangleHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawPath(getTrianglePath(width, height), trianglePaint);
        canvas.drawPath(getProgressPath(calculateProgressWidth(), height), progressPaint);
    }

    /**
     * The right angle sits at bottom-right: the path runs from bottom-left (0,height) up to
     * top-right (width,0), then down to (width,height).
     */
    private Path getTrianglePath(int width, int height) {
        Path path = new Path();
        path.moveTo(0, height);
        path.lineTo(width, 0);
        path.lineTo(width, height);
        path.close();
        return path;
    }

    /**
     * Builds a smaller similar triangle whose top corner lies on the full triangle's sloping edge,
     * at a height of (width / this.width) of the whole. E.g. a full size of 200 by 100 with a
     * progress width of 100 puts the top corner at (100, 50).
     */
    private Path getProgressPath(float width, int height) {
        Path path = new Path();
        path.moveTo(0, height);
        path.lineTo(width, height - (width / this.width) * height);
        path.lineTo(width, height);
        path.close();
        return path;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false declines the gesture, so no later events of it reach this view.
        if (!enable)
            return false;

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Maps x across the triangle width to 0..maxProgress and clamps both ends; e.g.
                // width 400 and x 100 give 25, and any x past the right edge gives maxProgress.
                progress = (int) ((event.getX() / width) * maxProgress);
                if (progress <= 0) {
                    progress = 0;
                } else if (progress >= maxProgress) {
                    progress = maxProgress;
                }
                // The listener is called on every down and move event, so it can receive the same
                // value several times.
                if (listener != null) {
                    listener.onTriangleProgressChanged(progress);
                }
                invalidate();
                return true;
        }

        // Other actions, such as ACTION_UP, go to the default View handling.
        return super.onTouchEvent(event);
    }

    /**
     * Unlike a touch, this value is neither clamped nor reported to the listener.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    /**
     * Updates width at once, so the next draw and touch use the new size without waiting for
     * onSizeChanged.
     */
    public void setTriangleWidth(float triangleWidth) {
        this.triangleWidth = triangleWidth;
        width = (int) triangleWidth;
        requestLayout();
        invalidate();
    }

    public void setTriangleHeight(float triangleHeight) {
        this.triangleHeight = triangleHeight;
        height = (int) triangleHeight;
        requestLayout();
        invalidate();
    }

    /**
     * The float cast avoids integer division; e.g. progress 30 of 100 on width 200 gives 60 rather
     * than 0.
     */
    private float calculateProgressWidth() {
        return ((float) progress / maxProgress) * width;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public int getProgress() {
        return progress;
    }

    public float getTriangleHeight() {
        return triangleHeight;
    }

    public float getTriangleWidth() {
        return triangleWidth;
    }

    /**
     * Callback for changes made by touch; it receives the clamped progress computed in
     * onTouchEvent.
     */
    public interface OnTriangleSeekBarChangeListener {

        void onTriangleProgressChanged(int progress);
    }

    public void setOnSeekBarChangeListener(OnTriangleSeekBarChangeListener listener) {
        this.listener = listener;
    }
}
