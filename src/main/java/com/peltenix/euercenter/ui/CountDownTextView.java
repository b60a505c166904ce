/*
 * Text view that shows a countdown in seconds, such as "60s" then "59s". It runs an Android
 * CountDownTimer that rewrites its own text on each tick, then calls an optional listener when the
 * time is up. Only one timer is kept: starting again cancels the previous one, and cancelCountdown
 * stops it without firing the listener. The text is not reset on finish, so restoring it is up to
 * the listener.
 */
package com.peltenix.euercenter.ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

public class CountDownTextView extends AppCompatTextView {
    private CountDownTimer countDownTimer;

    public CountDownTextView(Context context) {
        this(context, null);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startCountdown(long millisInFuture, long countDownInterval, final CountdownFinishListener listener) {
        // Sets the text at once, before the timer starts; integer division truncates, so 60000 ms
        // shows "60s" and 1500 ms shows "1s".
        int time = (int) (millisInFuture / 1000);
        setText(String.format(Locale.CHINA, "%ds", time));
        // Cancels a running timer so that two timers never write to the text at the same time.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Truncates as well: with 59400 ms left, the text shows "59s".
                int time = (int) (millisUntilFinished / 1000);
                setText(String.format(Locale.CHINA, "%ds", time));
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
        countDownTimer.start();
    }

    public void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public interface CountdownFinishListener {
        void onFinish();
    }
}
