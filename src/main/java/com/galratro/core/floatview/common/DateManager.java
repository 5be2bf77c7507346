/*
 * Counts a number of seconds down to zero and writes the remaining time into one TextView, shared
 * through getInstance. A caller sets the view and the seconds with setTextView and setLeftTime,
 * then calls countTime. Each tick formats the remaining milliseconds with secondToTime and posts
 * the text to the view.
 */
package com.galratro.core.floatview.common;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.TextView;

/**
 * 倒计时管理类
 */
public class DateManager {
    private TextView textView;
    /**
     * Seconds left; countTime does nothing while this is zero or below, and the running timer
     * lowers it by one each tick and sets it to 0 at the end.
     */
    private long leftTime = 0;
    private CountDownTimer countDownTimer;
    private static DateManager instance = null;

    public static DateManager getInstance() {
        if (instance == null) {
            synchronized (DateManager.class) {
                if (instance == null) {
                    instance = new DateManager();
                }
            }
        }
        return instance;
    }

    public DateManager(){

    }

    public TextView getTextView() {
        return textView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public long getLeftTime() {
        return leftTime;
    }

    public void setLeftTime(long leftTime) {
        this.leftTime = leftTime;
    }

    /**
     * Each call starts a new CountDownTimer and cancels the one an earlier call started.
     */
    public void countTime(){

        if (textView != null){
            if (leftTime <= 0){
                Log.d("DateManager", "小于等于零");
            } else {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Length is leftTime seconds in milliseconds, e.g. 90 gives 90000, ticking every
                // 1000 ms; the length is read now, so a later setLeftTime does not change a
                // running timer.
                countDownTimer = new CountDownTimer(leftTime * 1000, 1000) {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onTick(long millisUntilFinished) {

                        leftTime = leftTime - 1;

                        setTime(millisUntilFinished);
                    }

                    @Override
                    public void onFinish() {
                        leftTime = 0;
                        setTime(0);
                    }
                };
                countDownTimer.start();
            }
        }
    }



    @SuppressLint("SetTextI18n")
    public void setTime(final long millisUntilFinished){

        if (textView != null){
            // Only negative values are skipped; 0 is still written, which onFinish uses to show
            // 00:00:00.
            if (millisUntilFinished < 0){
                Log.d("DateManager", "小于等于零");
            } else {

                textView.post(new Runnable() {
                    @Override
                    public void run() {
                        // secondToTime expects seconds
                        textView.setText("剩余:" + secondToTime(millisUntilFinished / 1000));
                    }
                });
            }
        }

    }





    public String secondToTime(long second) {
        // Splits the seconds into days, hours, minutes and seconds by taking off the larger units;
        // e.g. 90061 gives 1, 1, 1, 1 and so "1天01:01:01", while 3725 gives "01:02:05".
        long day = second / 86400;
        long hour = (second / 3600) - day * 24;
        long min = ((second / 60) - day * 24 * 60) - hour * 60;
        long s = (second - day * 24 * 60 * 60) - hour * 60 * 60 - min * 60;

        String retStr = "";
        if (day == 0) {
            retStr = unitFormat(hour) + ":" + unitFormat(min) + ":" + unitFormat(s);
        } else {
            retStr = day + "天" + unitFormat(hour) + ":" + unitFormat(min) + ":" + unitFormat(s);
        }
        return retStr;
    }

    private String unitFormat(long i) {
        String retStr = null;
        // Pads 0 to 9 with one leading zero; other values are returned as they are, e.g. 5 gives
        // "05" and 12 gives "12".
        if (i >= 0 && i < 10){
            retStr = "0" + i;
        } else {
            retStr = "" + i;
        }
        return retStr;
    }

}
