/*
 * Builds its layout in code. A horizontal row holds the spinner, then a vertical column with a
 * bold title above the message, all padded by 16dp. The title view starts GONE and appears only
 * after setTitle, so a message-only dialog has no empty line above the text.
 */
package com.telsalor.player.Objects;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A cancelable dialog with a spinner beside its title and message. Dialog.dismiss posts itself to
 * the dialog's thread, so it may be called from any thread.
 */
public class CustomProgressDialog extends Dialog {

    private TextView tvTitle;
    private TextView tvMessage;

    public CustomProgressDialog(Context context) {
        super(context);
        // Has to come before setContentView, because a window feature requested after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16dp in pixels. At density 2.0 this is 32.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(padding, 0, 0, 0);
        tvTitle = new TextView(context);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tvTitle.setVisibility(View.GONE);
        tvMessage = new TextView(context);
        texts.addView(tvTitle);
        texts.addView(tvMessage);

        LinearLayout root = new LinearLayout(context);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        root.addView(new ProgressBar(context));
        root.addView(texts);
        setContentView(root);
        setCancelable(true);
    }

    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
        // Dialog.setTitle would set the window title, which FEATURE_NO_TITLE hides, so this sets
        // the in-layout title and reveals it instead.
        tvTitle.setVisibility(View.VISIBLE);
    }

    public void setMessage(CharSequence message) {
        tvMessage.setText(message);
    }
}
