package com.galratro.core.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * A TextView that counts down a number of seconds, showing the time left as HH:mm:ss unless a
 * tick listener writes its own text.
 */
public class CountDownTextView extends TextView {

    private CountDownTimer mTimer;
    private OnCountDownTickListener mTickListener;
    private OnCountDownFinishListener mFinishListener;

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTextView setOnCountDownTickListener(OnCountDownTickListener listener) {
        mTickListener = listener;
        return this;
    }

    public CountDownTextView setOnCountDownFinishListener(OnCountDownFinishListener listener) {
        mFinishListener = listener;
        return this;
    }

    /**
     * Starts counting down from the given number of seconds, one tick a second; a running count
     * is replaced.
     */
    public void startCountDown(long seconds) {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long untilFinished = millisUntilFinished / 1000;
                String showTime = String.format(Locale.US, "%02d:%02d:%02d",
                        untilFinished / 3600, untilFinished % 3600 / 60, untilFinished % 60);
                setText(showTime);
                if (mTickListener != null) {
                    mTickListener.onTick(untilFinished, showTime, CountDownTextView.this);
                }
            }

            @Override
            public void onFinish() {
                if (mFinishListener != null) {
                    mFinishListener.onFinish();
                }
            }
        };
        mTimer.start();
    }

    public interface OnCountDownTickListener {
        void onTick(long untilFinished, String showTime, CountDownTextView tv);
    }

    public interface OnCountDownFinishListener {
        void onFinish();
    }
}
