/*
 * Builds a title-less dialog in code with a spinner above one line of text. loading shows the
 * spinner and message; loadingToSuccess and loadingToFailed hide the spinner, put a tick or a
 * cross before the message and schedule a dismiss on a main-thread handler. Each method touches
 * views, so calls belong on the main thread. One object can be reused for several requests in a
 * row.
 */
package com.synolor.townhealth.Utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small dialog that shows a spinner with a message while a request runs, then the outcome,
 * closing by itself after the given time.
 */
public class ProcessingDialog {
    private final Dialog dialog;
    private final ProgressBar progressBar;
    private final TextView message;
    /**
     * Bound to the main looper so that the delayed dismiss runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ProcessingDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(60, 40, 60, 40);
        progressBar = new ProgressBar(context);
        message = new TextView(context);
        message.setTextSize(16);
        layout.addView(progressBar);
        layout.addView(message);
        dialog.setContentView(layout);
        // Taps outside do not close it, so the outcome stays up for the full delay.
        dialog.setCanceledOnTouchOutside(false);
    }

    public void loading(String msg) {
        // Drops any dismiss still pending from an earlier outcome, so a new spinner is not closed
        // before its own result arrives.
        handler.removeCallbacksAndMessages(null);
        progressBar.setVisibility(View.VISIBLE);
        message.setText(msg);
        dialog.show();
    }

    public Dialog loadingToSuccess(String msg, int ms) {
        return finish("✓ " + msg, ms);
    }

    public Dialog loadingToFailed(String msg, int ms) {
        return finish("✗ " + msg, ms);
    }

    private Dialog finish(String msg, int ms) {
        progressBar.setVisibility(View.GONE);
        message.setText(msg);
        dialog.show();
        // ms is in milliseconds: 1500 keeps the outcome on screen for one and a half seconds
        // before it closes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, ms);
        // The same dialog is returned, so the caller can work with it after the outcome is shown.
        return dialog;
    }
}
