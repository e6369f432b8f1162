/*
 * Adapts the platform AlertDialog.Builder to the DialogBuilder interface. Each setter forwards to
 * the wrapped builder and returns this, so calls can be chained. build() creates the dialog and
 * shows it right away, then returns a handle whose show() and isShowing() act on that dialog.
 */
package com.ss.android.socialbase.appdownloader.impls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ss.android.socialbase.appdownloader.interfaces.DialogBuilder;
import com.ss.android.socialbase.appdownloader.interfaces.DialogHandle;

public class AlertDialogBuilder extends DialogBuilder {
    /**
     * This is only assigned in the constructor. The null checks in the setters make a call a
     * silent no-op if it were ever missing.
     */
    private AlertDialog.Builder builder;
    
	@Override
	public DialogBuilder setMessage(String message) {
	    if(builder != null) builder.setMessage(message);
		return this;
	}

	@Override
	public DialogBuilder setNegativeButton(int textId,
			DialogInterface.OnClickListener onClickListener) {
	    if(builder != null) builder.setNegativeButton(textId, onClickListener);
		return this;
	}

	@Override
	public DialogBuilder setPositiveButton(int textId,
			DialogInterface.OnClickListener onClickListener) {
	    if(builder != null) builder.setPositiveButton(textId, onClickListener);
		return this;
	}

	@Override
	public DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
	    if(builder != null) builder.setOnCancelListener(onCancelListener);
		return this;	
	}

	@Override
	public DialogBuilder setCancelable(boolean cancelable) {
	    if(builder != null) builder.setCancelable(cancelable);
		return this;
	}

	@Override
	public DialogHandle build() {
		// build() already puts the dialog on screen, because ShownDialog's constructor calls
		// builder.show(). A later show() only shows it again.
		return new ShownDialog(builder);
	}
	
	public AlertDialogBuilder(Context context) {
	    builder = new AlertDialog.Builder(context);
	}

	@Override
	public DialogBuilder setTitle(int titleId) {
		if(builder != null) builder.setTitle(titleId);
		return this;
	}

	/**
	 * Wraps the AlertDialog returned by builder.show(). With a null builder the dialog stays null,
	 * so show() does nothing and isShowing() reports false.
	 */
	private static class ShownDialog implements DialogHandle{
	    private AlertDialog dialog;
	    
	    public ShownDialog(AlertDialog.Builder builder) {
	        if(builder != null) dialog = builder.show();
	    }
	    
		@Override
		public void show() {
			if(dialog != null) dialog.show();
		}
		
		@Override
		public boolean isShowing() {
			return dialog != null ? dialog.isShowing(): false;
		}
	}
}
