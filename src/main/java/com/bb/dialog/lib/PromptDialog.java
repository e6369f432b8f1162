package com.bb.dialog.lib;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A prompt with a title, a subtitle, a scrollable text and up to three buttons (cancel, action,
 * confirm), built in code. A line or button shows only when its text is set; cancel closes the
 * dialog.
 */
public class PromptDialog extends Dialog implements View.OnClickListener {
    private final Context activity;
    /**
     * The dialog's column (title, text, button row) and its button row, for dialogs built on
     * this one.
     */
    protected final LinearLayout root;
    protected final LinearLayout buttons;
    private final TextView titleView;
    private final TextView subTitleView;
    private final TextView contentView;
    private final Button cancelButton;
    private final Button actionButton;
    private final Button confirmButton;
    private OnPromptClickListener confirmListener;
    private OnPromptClickListener actionListener;
    private boolean restartApp;

    /**
     * The title, subtitle and text start empty and so hidden, and every button stays hidden until
     * its text is set.
     */
    public PromptDialog(Context activity, int type) {
        super(activity);
        this.activity = activity;
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(32, 32, 32, 32);
        titleView = new TextView(activity);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        subTitleView = new TextView(activity);
        subTitleView.setTextColor(Color.DKGRAY);
        subTitleView.setGravity(Gravity.CENTER);
        contentView = new TextView(activity);
        contentView.setTextColor(Color.DKGRAY);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(contentView);
        buttons = new LinearLayout(activity);
        // Added in this order, so the row reads cancel, action, confirm from left to right.
        cancelButton = button(buttons, Color.LTGRAY, Color.BLACK);
        actionButton = button(buttons, Color.rgb(204, 51, 51), Color.WHITE);
        confirmButton = button(buttons, Color.rgb(51, 102, 204), Color.WHITE);
        root.addView(titleView);
        root.addView(subTitleView);
        // Width -1 (match parent), height -2 (wrap content), weight 1: the scrolling text takes
        // the space left over, so the buttons stay on screen.
        root.addView(scroll, new LinearLayout.LayoutParams(-1, -2, 1));
        root.addView(buttons);
        setContentView(root);
        setTitleText(null);
        setSubTitleText(null);
        setContentText(null);
    }

    private Button button(LinearLayout row, int background, int textColor) {
        Button button = new Button(activity);
        button.setBackgroundColor(background);
        button.setTextColor(textColor);
        button.setVisibility(View.GONE);
        button.setOnClickListener(this);
        // Width 0 with weight 1 splits the row evenly among visible buttons; GONE ones take no
        // space.
        row.addView(button, new LinearLayout.LayoutParams(0, -2, 1));
        return button;
    }

    private static void show(TextView view, String text) {
        view.setText(text);
        // Null or empty text hides the view, so passing null removes a line or button again.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public PromptDialog setTitleText(String text) {
        show(titleView, text);
        return this;
    }

    public PromptDialog setSubTitleText(String text) {
        show(subTitleView, text);
        return this;
    }

    /**
     * The text may carry HTML markup.
     */
    public PromptDialog setContentText(String text) {
        show(contentView, text);
        // The view's text is set a second time, as parsed HTML; show() only decides visibility
        // from the raw string.
        contentView.setText(text == null ? null : Html.fromHtml(text));
        return this;
    }

    public PromptDialog setConfirmText(String text) {
        show(confirmButton, text);
        return this;
    }

    public PromptDialog setCancelText(String text) {
        show(cancelButton, text);
        return this;
    }

    public PromptDialog setActionText(String text) {
        show(actionButton, text);
        return this;
    }

    public PromptDialog setRestartApp(boolean restartApp) {
        this.restartApp = restartApp;
        return this;
    }

    public PromptDialog setConfirmClickListener(OnPromptClickListener listener) {
        confirmListener = listener;
        return this;
    }

    public PromptDialog setActionClickListener(OnPromptClickListener listener) {
        actionListener = listener;
        return this;
    }

    /**
     * Dismisses the dialog; with restartApp set, the app's launch screen is started again.
     */
    public void closeDialog() {
        dismiss();
        if (restartApp) {
            // With no launch intent for the package, nothing starts, but the dialog is already
            // dismissed.
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
            if (intent != null) {
                // CLEAR_TOP finishes the activities above the launch screen when it is already in
                // the task.
                activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Cancel always maps to null and so closes; confirm and action close only while they have
        // no listener.
        OnPromptClickListener listener = view == confirmButton ? confirmListener
                : view == actionButton ? actionListener : null;
        if (listener != null) {
            listener.onClick(this);
        } else {
            closeDialog();
        }
    }
}
