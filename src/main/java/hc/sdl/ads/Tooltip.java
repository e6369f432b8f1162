package hc.sdl.ads;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A bubble with the builder's text (or content view) and an arrow, shown on its anchor's window on
 * the side of the anchor that the builder's gravity names, with the arrow towards the anchor. It
 * shows as soon as it is built, unless the builder made it invisible. A touch anywhere dismisses a
 * cancelable tooltip. A fullscreen one dims the window but for an oval around the anchor
 * (SpotlightView) and keeps touches from the views below.
 */
public class Tooltip implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Default resources, looked up by TooltipBuilder.
     */
    static int textAppearanceRes;
    static int backgroundRes;
    static int textColorRes;
    static int arrowColorRes;
    static int arrowWidthRes;
    static int arrowHeightRes;
    static int arrowOffsetRes;
    static int durationRes;
    static int offsetYRes;
    static int offsetXRes;

    private final TooltipBuilder builder;
    private final boolean vertical;
    private final FrameLayout layer;
    private final LinearLayout bubble;
    private final ImageView arrowView;

    Tooltip(TooltipBuilder builder) {
        this.builder = builder;
        // A textViewId of 0, or one not found, makes the content view itself the text view.
        View textView = builder.textViewId == 0 ? null : builder.contentView.findViewById(builder.textViewId);
        if (textView == null) {
            textView = builder.contentView;
        }
        // Empty text leaves the view's own text.
        if (textView instanceof TextView && !TextUtils.isEmpty(builder.text)) {
            ((TextView) textView).setText(builder.text);
        }
        Drawable background = builder.contentView.getBackground();
        if (builder.radius > 0 && background instanceof GradientDrawable) {
            ((GradientDrawable) background.mutate()).setCornerRadius(builder.radius);
        }
        if (builder.shadowEnabled) {
            builder.contentView.setElevation(ViewUtils.dpToPx(2));
        }

        // Only TOP and BOTTOM are vertical; in onGlobalLayout every gravity other than TOP, BOTTOM
        // and START places the bubble to the right of the anchor.
        vertical = builder.gravity == Gravity.TOP || builder.gravity == Gravity.BOTTOM;
        arrowView = new ImageView(builder.context);
        arrowView.setImageDrawable(builder.arrow);
        arrowView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Sideways the width and height swap, so the arrow's width always runs along the bubble's
        // edge: 12 by 8 becomes 8 by 12.
        LinearLayout.LayoutParams arrowParams = vertical
                ? new LinearLayout.LayoutParams((int) builder.arrowWidth, (int) builder.arrowHeight)
                : new LinearLayout.LayoutParams((int) builder.arrowHeight, (int) builder.arrowWidth);
        arrowParams.gravity = Gravity.CENTER;
        bubble = new LinearLayout(builder.context);
        bubble.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        // Below or after the anchor the arrow comes first, above or before it last.
        boolean arrowFirst = builder.gravity == Gravity.BOTTOM || builder.gravity == Gravity.END;
        // -2 is WRAP_CONTENT and -1 is MATCH_PARENT.
        bubble.addView(builder.contentView, new LinearLayout.LayoutParams(-2, -2));
        bubble.addView(arrowView, arrowFirst ? 0 : 1, arrowParams);

        layer = new FrameLayout(builder.context);
        if (builder.fullscreen) {
            // Added before the bubble so the dimming draws under it.
            layer.addView(new SpotlightView(builder.context, builder.anchorView));
        }
        layer.addView(bubble, new FrameLayout.LayoutParams(-2, -2));
        layer.setOnTouchListener(this);
        // The listener is added before the layer is attached, so the first layout places the
        // bubble; an invisible tooltip is never attached or placed.
        if (builder.visible) {
            bubble.getViewTreeObserver().addOnGlobalLayoutListener(this);
            ((ViewGroup) builder.anchorView.getRootView()).addView(layer, new ViewGroup.LayoutParams(-1, -1));
        }
    }

    /**
     * Places the bubble beside the anchor, offsetX or offsetY away from it, inside the window.
     */
    @Override
    public void onGlobalLayout() {
        // Removed first so placing runs once; later layouts do not move the bubble.
        ViewUtils.removeGlobalLayoutListener(bubble, this);
        RectF anchor = ViewUtils.getWindowRect(builder.anchorView);
        RectF window = ViewUtils.getWindowRect(layer);
        // Both rects are in window coordinates, so this makes the anchor relative to the layer.
        anchor.offset(-window.left, -window.top);
        int width = bubble.getWidth();
        int height = bubble.getHeight();
        // Centred on the anchor across the side it sits on; the branches below set the other axis.
        float x = anchor.centerX() - width / 2f;
        float y = anchor.centerY() - height / 2f;
        if (builder.gravity == Gravity.TOP) {
            y = anchor.top - height - builder.offsetY;
        } else if (builder.gravity == Gravity.BOTTOM) {
            y = anchor.bottom + builder.offsetY;
        } else if (builder.gravity == Gravity.START) {
            x = anchor.left - width - builder.offsetX;
        } else {
            x = anchor.right + builder.offsetX;
        }
        // Kept inside the layer: for a layer 1080 wide and a bubble 400 wide, x stays within 0 to
        // 680, and a bubble wider than the layer goes to 0.
        x = Math.max(0, Math.min(x, layer.getWidth() - width));
        y = Math.max(0, Math.min(y, layer.getHeight() - height));
        bubble.setX(x);
        bubble.setY(y);
        // The arrow, centred on its edge, moves to face the anchor's centre, then arrowOffset on.
        if (vertical) {
            // Clamping can move the bubble off centre, so the arrow follows the anchor: anchor
            // centre 100, x 0, width 400 gives 100 - 0 - 200 = -100.
            arrowView.setTranslationX(anchor.centerX() - x - width / 2f + builder.arrowOffset);
        } else {
            arrowView.setTranslationY(anchor.centerY() - y - height / 2f + builder.arrowOffset);
        }
        if (builder.animationEnabled) {
            bubble.setAlpha(0f);
            // A negative duration is taken as 0.
            bubble.animate().alpha(1f).setDuration(Math.max(0, builder.duration));
        }
        if (builder.onShowListener != null) {
            builder.onShowListener.onShow(this);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The parent check makes a second touch after dismissal do nothing.
        if (builder.cancelable && event.getAction() == MotionEvent.ACTION_DOWN && layer.getParent() != null) {
            ((ViewGroup) layer.getParent()).removeView(layer);
            if (builder.onDismissListener != null) {
                builder.onDismissListener.onDismiss(this);
            }
        }
        // Consuming the touch keeps it from the views below; a layer that is neither cancelable
        // nor fullscreen lets touches pass through.
        return builder.cancelable || builder.fullscreen;
    }
}
