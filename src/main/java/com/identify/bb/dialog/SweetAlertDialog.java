/*
 * Extends PromptDialog by inserting extra views into its root layout around the existing buttons
 * row and switching their visibility by type. The constructor builds every view once for all
 * types, so changeAlertType can switch between looks without rebuilding anything. The confirm
 * button always goes through confirm(), which chooses the edit listener, the confirm listener or
 * closing, based on the current type. The setters return this so calls can be chained.
 */
package com.identify.bb.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bb.dialog.lib.OnPromptClickListener;
import com.bb.dialog.lib.PromptDialog;

import li.xue.verify.EditTextFilters;

/**
 * The identity check's dialog, built on the app's PromptDialog: a title, a text, a cancel and a
 * confirm button, and hints of the name and ID fields. Its type sets its look:
 * 1 error, 2 success, 3 warning (a coloured mark above the title), 5 progress (a spinner, no
 * buttons), 6 input (a name field and an 18-character ID field; confirm hands both to the edit
 * listener). The confirm button reads OK until setConfirmButtonText sets it; without a listener, a
 * button closes the dialog; the cancel button shows only in the input type.
 */
public class SweetAlertDialog extends PromptDialog {
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;
    public static final int PROGRESS_TYPE = 5;
    public static final int INPUT_TYPE = 6;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    public interface OnSweetEditListener {
        void onEdit(SweetAlertDialog sweetAlertDialog, String name, String idNumber);
    }

    private final View mark;
    private final ProgressBar progress;
    private final LinearLayout inputs;
    private final EditText nameInput;
    private final EditText idInput;
    private int type;
    private OnSweetClickListener confirmListener;
    private OnSweetEditListener editListener;

    public SweetAlertDialog(Context context, int type) {
        // root and buttons, used below, belong to the superclass and are read as soon as super
        // returns.
        super(context, type);
        mark = new View(context);
        // 48 by 48 is in raw pixels, not dp, so the mark's size varies with screen density.
        LinearLayout.LayoutParams markParams = new LinearLayout.LayoutParams(48, 48);
        markParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Index 0 places the mark first in root, ahead of every view the superclass added.
        root.addView(mark, 0, markParams);
        progress = new ProgressBar(context);
        // Inserting at the buttons' index puts the progress bar just before the buttons row.
        // inputs is added the same way next, so it ends up between the progress bar and the
        // buttons.
        root.addView(progress, root.indexOfChild(buttons));
        inputs = new LinearLayout(context);
        inputs.setOrientation(LinearLayout.VERTICAL);
        nameInput = new EditText(context);
        nameInput.setSingleLine();
        idInput = new EditText(context);
        idInput.setSingleLine();
        // setFilters replaces any filters the EditText already had with those from
        // EditTextFilters.
        idInput.setFilters(EditTextFilters.createFilters(idInput));
        inputs.addView(nameInput);
        inputs.addView(idInput);
        root.addView(inputs, root.indexOfChild(buttons));
        setConfirmText(context.getString(android.R.string.ok));
        // The superclass only ever sees this fixed listener. The caller's listeners live in fields
        // and confirm picks among them at click time, so a later type change also changes what the
        // button does.
        setConfirmClickListener(new OnPromptClickListener() {
            @Override
            public void onClick(PromptDialog dialog) {
                confirm();
            }
        });
        // Runs last because it touches mark, progress, inputs and buttons, all of which must
        // already exist.
        changeAlertType(type);
    }

    private void confirm() {
        // In the input type without an edit listener, the confirm listener is used instead; if
        // neither is set, the dialog closes.
        if (type == INPUT_TYPE && editListener != null) {
            editListener.onEdit(this, getEnteredName(), getEnteredIdNumber());
        } else if (confirmListener != null) {
            confirmListener.onClick(this);
        } else {
            closeDialog();
        }
    }

    /**
     * Changes the dialog's type in place.
     */
    public SweetAlertDialog changeAlertType(int type) {
        this.type = type;
        // Every type other than error or success gets the amber colour. The mark is only visible
        // for types 1 to 3, so that colour is only seen on the warning type.
        int color = type == ERROR_TYPE ? Color.rgb(204, 51, 51)
                : type == SUCCESS_TYPE ? Color.rgb(51, 153, 51) : Color.rgb(230, 153, 0);
        mark.setBackgroundColor(color);
        mark.setVisibility(type == ERROR_TYPE || type == SUCCESS_TYPE || type == WARNING_TYPE
                ? View.VISIBLE : View.GONE);
        progress.setVisibility(type == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
        // The progress type hides the whole buttons row, so a progress dialog cannot be dismissed
        // through its buttons.
        buttons.setVisibility(type == PROGRESS_TYPE ? View.GONE : View.VISIBLE);
        inputs.setVisibility(type == INPUT_TYPE ? View.VISIBLE : View.GONE);
        if (type != INPUT_TYPE) {
            // Leaving the input type clears any cancel text. Switching back to input does not
            // restore it, so setCancelButtonText has to be called again.
            setActionText(null);
        }
        return this;
    }

    public SweetAlertDialog setAlertTitle(String title) {
        setTitleText(title);
        return this;
    }

    public SweetAlertDialog setAlertContent(String text) {
        setContentText(text);
        return this;
    }

    public SweetAlertDialog setCancelButtonText(String cancelText) {
        setActionText(cancelText);
        return this;
    }

    public SweetAlertDialog setConfirmButtonText(String confirmText) {
        setConfirmText(confirmText);
        return this;
    }

    public SweetAlertDialog setNameHint(String nameHint) {
        nameInput.setHint(nameHint);
        return this;
    }

    public SweetAlertDialog setIdHint(String idHint) {
        idInput.setHint(idHint);
        return this;
    }

    /**
     * The cancel button's listener.
     */
    public SweetAlertDialog setCancelButtonListener(OnSweetClickListener listener) {
        // A null listener clears the superclass listener instead of wrapping null. The wrapper
        // passes SweetAlertDialog.this, the same object as dialog but typed as this class.
        setActionClickListener(listener == null ? null : new OnPromptClickListener() {
            @Override
            public void onClick(PromptDialog dialog) {
                listener.onClick(SweetAlertDialog.this);
            }
        });
        return this;
    }

    /**
     * The confirm button's listener.
     */
    public SweetAlertDialog setConfirmButtonListener(OnSweetClickListener listener) {
        // Only stored here; confirm reads it on every click, so setting it after the dialog is
        // shown still takes effect.
        confirmListener = listener;
        return this;
    }

    public SweetAlertDialog setEditListener(OnSweetEditListener listener) {
        editListener = listener;
        return this;
    }

    /**
     * The entered name.
     */
    public String getEnteredName() {
        // Read live from the field, so it returns whatever has been typed when called, possibly an
        // empty string.
        return nameInput.getText().toString();
    }

    /**
     * The entered ID number.
     */
    public String getEnteredIdNumber() {
        // Returns the text as the filters left it; nothing here checks that it is complete, and it
        // may be empty.
        return idInput.getText().toString();
    }
}
