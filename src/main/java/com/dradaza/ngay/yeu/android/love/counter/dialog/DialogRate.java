/*
 * Shows a rating dialog without a title bar whose two buttons both dismiss it and then call back
 * the listener given to the constructor.
 */
package com.dradaza.ngay.yeu.android.love.counter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.dradaza.ngay.yeu.android.love.counter.R;

/**
 * Asks for a rating. Later and rate close the dialog and report the choice to the listener.
 */
public class DialogRate extends Dialog implements View.OnClickListener {
    private final OnButtonClicked listener;

    public interface OnButtonClicked {
        void laterClicked();

        void rateClicked();
    }

    public DialogRate(Context context, OnButtonClicked listener) {
        super(context);
        this.listener = listener;
        // The no-title feature has to be requested before setContentView, which throws if the
        // order is reversed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rate);
        findViewById(R.id.later).setOnClickListener(this);
        findViewById(R.id.rate).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the callback closes the dialog whatever the listener then does.
        dismiss();
        if (v.getId() == R.id.later) {
            listener.laterClicked();
        } else {
            listener.rateClicked();
        }
    }
}
