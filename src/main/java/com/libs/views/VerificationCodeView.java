package com.libs.views;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * "Send code" button with a 60 second countdown. Each start, by start(Activity) or by a tap while
 * idle, first asks the listener's beforeStart; only if that returns true does the countdown run,
 * reporting every second on the main thread and calling stop when it ends or is cut short.
 */
public class VerificationCodeView extends AppCompatTextView {
    private static final int COUNTDOWN_SECONDS = 60;

    public interface Countdown {
        /** Checks the input and sends the code; returns true to start counting down. */
        boolean beforeStart();

        /** Seconds left, from 60 down to 1. */
        void timeCountdown(int secondsLeft);

        /** The countdown ended or was stopped; the button can be used again. */
        void stop();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Countdown countdown;
    private Activity activity;
    private int secondsLeft;
    private boolean counting;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (activity != null && activity.isFinishing()) {
                counting = false;
                return;
            }
            secondsLeft--;
            if (secondsLeft <= 0) {
                stopCountDown();
                return;
            }
            if (countdown != null) {
                countdown.timeCountdown(secondsLeft);
            }
            handler.postDelayed(this, 1000);
        }
    };

    public VerificationCodeView(Context context) {
        this(context, null);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public VerificationCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setOnClickListener(v -> startCountDown());
    }

    public void setOnCountDownListener(Countdown countdown) {
        this.countdown = countdown;
    }

    /** Tries a start now, on behalf of this activity; later taps try again once idle. */
    public void start(Activity activity) {
        this.activity = activity;
        startCountDown();
    }

    private void startCountDown() {
        if (counting || countdown == null || !countdown.beforeStart()) {
            return;
        }
        counting = true;
        setEnabled(false);
        secondsLeft = COUNTDOWN_SECONDS;
        countdown.timeCountdown(secondsLeft);
        handler.postDelayed(tick, 1000);
    }

    /** Ends any countdown at once, makes the button usable and tells the listener. */
    public void stopCountDown() {
        handler.removeCallbacks(tick);
        counting = false;
        setEnabled(true);
        if (countdown != null) {
            countdown.stop();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tick);
        counting = false;
        setEnabled(true);
        super.onDetachedFromWindow();
    }
}
