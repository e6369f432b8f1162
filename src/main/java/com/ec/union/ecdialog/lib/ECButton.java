/*
 * A Button that always reports itself as focused and passes only focus gains on to the framework,
 * so any focus-dependent behaviour keeps acting as if the button still had focus.
 */
package com.ec.union.ecdialog.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.Button;

@SuppressLint("AppCompatCustomView")
public  class ECButton extends Button {

    @Override
    public boolean isFocused() {
        // Returns true whatever the real focus state is.
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Losses of window focus are dropped, so the view never handles losing window focus.
        if (hasWindowFocus)
            super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Losses of view focus are dropped in the same way; only gains reach Button.
        if (focused)
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    public ECButton(Context context) {
        super( context);
    }

    public ECButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ECButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
