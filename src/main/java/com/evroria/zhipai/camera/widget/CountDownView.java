/*
 * Counts down from LIMIT_SECONDS on a main-thread Handler, one runnable step per second. The value
 * left after each step is drawn as a growing red arc around a white disc. startCountDown always
 * begins again from the full limit. pauseCountDown keeps the count, resumeCountDown continues it
 * after a full second, and finishCountDown resets it silently.
 */
package com.evroria.zhipai.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round record button. It also counts a recording down from its limit, telling the listener
 * the seconds left once a second on the UI thread and, at 0, that the limit is reached; the part
 * of the limit already used is drawn as an arc around the button.
 */
public class CountDownView extends View {

    public interface OnCountDownFinishListener {
        void countDownFinished();

        void countDownStep(Integer times);
    }

    /**
     * With 60, a full run reports 60, 59, …, 0: that is 61 steps, the last one 60 seconds after
     * start.
     */
    private static final int LIMIT_SECONDS = 60;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The main looper makes every step, listener call and invalidate run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnCountDownFinishListener mListener;
    private int mSecondsLeft = LIMIT_SECONDS;
    // When the next step is due; steps keep to whole seconds from the start however late one runs.
    private long mNextStepTime;

    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            if (mListener != null) {
                // The value is reported before it is decremented. The first step, posted at once
                // by startCountDown, therefore reports the full limit.
                mListener.countDownStep(mSecondsLeft);
            }
            if (mSecondsLeft <= 0) {
                // The count is reset before countDownFinished is called, so the listener sees 60
                // seconds left and no arc.
                finishCountDown();
                if (mListener != null) {
                    mListener.countDownFinished();
                }
                return;
            }
            mSecondsLeft--;
            invalidate();
            // The next time is added to the previous due time, not to "now". If a step runs 30 ms
            // late, the next one is still due on the whole second, and drift does not build up.
            mNextStepTime += 1000;
            mHandler.postAtTime(this, mNextStepTime);
        }
    };

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAddCountDownListener(OnCountDownFinishListener listener) {
        mListener = listener;
    }

    public void startCountDown() {
        // Resetting first removes any pending step, so a second start cannot run two step chains
        // at once.
        finishCountDown();
        mNextStepTime = SystemClock.uptimeMillis();
        mHandler.post(mStep);
    }

    public void pauseCountDown() {
        // The remaining seconds and the arc are kept, so resumeCountDown carries on from the same
        // value.
        mHandler.removeCallbacks(mStep);
    }

    public void resumeCountDown() {
        mHandler.removeCallbacks(mStep);
        // The next step is due a full second after resume, whatever part of a second had passed
        // before the pause. For example, pausing at 59 left and resuming shows 58 one second
        // later.
        mNextStepTime = SystemClock.uptimeMillis() + 1000;
        mHandler.postAtTime(mStep, mNextStepTime);
    }

    /**
     * Stops and resets without telling the listener that the limit is reached.
     */
    public void finishCountDown() {
        mHandler.removeCallbacks(mStep);
        mSecondsLeft = LIMIT_SECONDS;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The smaller half-side is used as radius so that the drawing fits a non-square view.
        float radius = Math.min(cx, cy);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius * 0.8f, mPaint);
        // No arc is drawn at the full limit. Between starts, and after any finishCountDown, only
        // the disc shows.
        if (mSecondsLeft < LIMIT_SECONDS) {
            float stroke = radius * 0.15f;
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(stroke);
            mPaint.setColor(Color.RED);
            // The arc box is inset by the stroke width and starts at -90 degrees, the top,
            // sweeping clockwise. With 45 seconds left, the sweep is 360 × 15 / 60 = 90 degrees.
            canvas.drawArc(cx - radius + stroke, cy - radius + stroke, cx + radius - stroke, cy + radius - stroke,
                    -90, 360f * (LIMIT_SECONDS - mSecondsLeft) / LIMIT_SECONDS, false, mPaint);
        }
    }
}
