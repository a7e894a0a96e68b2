/*
 * Turns a held touch into repeated clicks on the main thread. A press clicks at once and posts
 * repeatRunnable; each run posts the next one before clicking, and lift or cancel removes the
 * pending run, which ends the chain. touchedView carries the pressed view to those later clicks.
 */
package com.dalvito.rtdrivelenz;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for a hold-to-repeat button: one click on press, another after initialInterval
 * ms, then one every normalInterval ms until the finger is lifted or the gesture is cancelled.
 */
public class Repeat implements View.OnTouchListener {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int initialInterval;
    private final int normalInterval;
    private final View.OnClickListener clickListener;
    private View touchedView;

    private final Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            // Posting before the click keeps the spacing from growing by the click's own duration.
            handler.postDelayed(this, normalInterval);
            clickListener.onClick(touchedView);
        }
    };

    public Repeat(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
        this.initialInterval = initialInterval;
        this.normalInterval = normalInterval;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Drops a run left pending by an earlier press, so two chains never overlap.
                handler.removeCallbacks(repeatRunnable);
                touchedView = view;
                view.setPressed(true);
                clickListener.onClick(view);
                // For example, a button held under Repeat(400, 100, l) clicks at about 0, 400, 500
                // and 600 ms.
                handler.postDelayed(repeatRunnable, initialInterval);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeatRunnable);
                view.setPressed(false);
                return true;
        }
        return false;
    }
}
