// Stand-in for the gauge library's GaugeView: written from MainActivity's calls alone, not the
// real library. A dial from 0 to the range max, with coloured ranges, divisions and a needle at
// the target value. A touch on the dial reports the value under the finger.
package org.codeandmagic.android.gauge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class GaugeView extends View {

    /** Receives the value under the finger as a whole number string, or "-1" off the dial. */
    public interface OnTouchEventListener {
        void onValueReceived(String value);
    }

    // The dial starts at the bottom left (135 degrees, clockwise from 3 o'clock) and turns
    // 270 degrees clockwise to the bottom right.
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;
    private static final int[] RANGE_COLORS = {Color.GREEN, Color.YELLOW, 0xFFFF8800, Color.RED};

    private float targetValue;
    private int rangeMax = 100;
    private int majorDivisions = 4;
    private int subDivisions = 5;
    private int[] rangeValues = {100, 100, 100, 100};
    private OnTouchEventListener listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public GaugeView(Context context) {
        super(context);
    }

    public GaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTargetValue(float value) {
        targetValue = value;
        invalidate();
    }

    /** major divisions on the dial, each split into sub divisions. */
    public void setDivisions(int major, int sub) {
        majorDivisions = Math.max(1, major);
        subDivisions = Math.max(1, sub);
        invalidate();
    }

    public void setRangeMax(int max) {
        rangeMax = max;
        invalidate();
    }

    /**
     * Ends of the green, yellow, orange and red ranges. Each range starts where the ones before
     * it end and is cut at the range max, so an end below an earlier one leaves that range out.
     */
    public void setRangeValues(int green, int yellow, int orange, int red) {
        rangeValues = new int[] {green, yellow, orange, red};
        invalidate();
    }

    /** Redraws the dial after its range or divisions changed. */
    public void DrawGaugeView() {
        invalidate();
    }

    public void setOnTouchEventListener(OnTouchEventListener listener) {
        this.listener = listener;
    }

    private float angleOf(float value) {
        float v = Math.max(0, Math.min(rangeMax, value));
        return START_ANGLE + SWEEP_ANGLE * v / rangeMax;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - 4;
        if (radius <= 0 || rangeMax <= 0) {
            return;
        }
        float arcWidth = radius / 10;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(cx, cy, radius, paint);

        // Coloured ranges.
        float r = radius - arcWidth;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(arcWidth);
        int from = 0;
        for (int i = 0; i < 4; i++) {
            int to = Math.min(rangeValues[i], rangeMax);
            if (to > from) {
                paint.setColor(RANGE_COLORS[i]);
                canvas.drawArc(oval, angleOf(from), angleOf(to) - angleOf(from), false, paint);
                from = to;
            }
        }

        // Divisions: long ticks with their value, short ticks between them.
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        paint.setTextSize(radius / 7);
        paint.setTextAlign(Paint.Align.CENTER);
        int ticks = majorDivisions * subDivisions;
        for (int i = 0; i <= ticks; i++) {
            double a = Math.toRadians(START_ANGLE + SWEEP_ANGLE * i / ticks);
            boolean major = i % subDivisions == 0;
            float outer = radius - 2 * arcWidth;
            float inner = outer - (major ? arcWidth * 1.5f : arcWidth * 0.7f);
            float cos = (float) Math.cos(a);
            float sin = (float) Math.sin(a);
            canvas.drawLine(cx + outer * cos, cy + outer * sin, cx + inner * cos, cy + inner * sin, paint);
            if (major) {
                paint.setStyle(Paint.Style.FILL);
                float t = inner - paint.getTextSize();
                String label = String.valueOf(rangeMax * (i / subDivisions) / majorDivisions);
                canvas.drawText(label, cx + t * cos, cy + t * sin + paint.getTextSize() / 3, paint);
                paint.setStyle(Paint.Style.STROKE);
            }
        }

        // Needle at the target value.
        double a = Math.toRadians(angleOf(targetValue));
        float length = radius - 2 * arcWidth;
        paint.setColor(Color.RED);
        paint.setStrokeWidth(arcWidth / 2);
        canvas.drawLine(cx, cy, cx + length * (float) Math.cos(a), cy + length * (float) Math.sin(a), paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx, cy, arcWidth, paint);
    }

    /**
     * Down and move on the dial hand the value under the finger to the listener. Outside the
     * circle or in the gap at the bottom the value is "-1". The needle is left to the caller.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
            return super.onTouchEvent(event);
        }
        if (listener != null) {
            listener.onValueReceived(String.valueOf(valueAt(event.getX(), event.getY())));
        }
        return true;
    }

    /** The value under the point x, y, or -1 when it is off the dial. */
    private int valueAt(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        if (rangeMax <= 0 || dx * dx + dy * dy > radius * radius) {
            return -1;
        }
        double angle = Math.toDegrees(Math.atan2(dy, dx)) - START_ANGLE;
        while (angle < 0) {
            angle += 360;
        }
        if (angle > SWEEP_ANGLE) {
            return -1;
        }
        return (int) Math.round(angle * rangeMax / SWEEP_ANGLE);
    }
}
