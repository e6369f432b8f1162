/*
 * Draws a dimmed layer over its whole area, with a transparent oval cut out around the anchor view
 * and enlarged by a padding on every side. The layer is rendered once into an off-screen bitmap
 * and reused on each draw. The dirty flag forces a rebuild after a layout pass or an anchor
 * change. loadStyle looks up resource ids by name into static fields, so all instances share the
 * ids loaded most recently.
 */
package hc.sdl.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

/**
 * 半透明遮罩,在anchorView处挖出椭圆形高亮区域
 */
public class SpotlightView extends View {

    /**
     * Despite its name, holds a dimension resource id, and the constructor reads it as the
     * padding.
     */
    private static int overlayColor;
    /**
     * Integer resource id whose value is passed to Paint.setAlpha, which expects 0 to 255, to set
     * the opacity of the dim layer.
     */
    private static int overlayAlpha;

    private View anchorView;
    private float padding = 0;

    /**
     * Starts true so the first draw builds the bitmap. redraw clears it only after a bitmap is
     * actually produced.
     */
    private boolean dirty = true;

    private Bitmap buffer;

    private void redraw() {
        int vWidth = getMeasuredWidth();
        int vHeight = getMeasuredHeight();
        // Nothing is drawn before measurement gives a non-zero size, and dirty stays true so a
        // later draw tries again.
        if (vWidth > 0 && vHeight > 0) {
            // The previous bitmap is recycled before being replaced, which frees its pixel memory
            // instead of waiting for collection.
            if (buffer != null && !buffer.isRecycled()) {
                buffer.recycle();
            }
            buffer = Bitmap.createBitmap(vWidth, vHeight, Bitmap.Config.ARGB_8888);
            Canvas bufferCanvas = new Canvas(buffer);
            RectF drawRect = new RectF(0, 0, vWidth, vHeight);
            Paint dimPainter = new Paint(Paint.ANTI_ALIAS_FLAG);
            dimPainter.setColor(Color.BLACK);
            dimPainter.setAntiAlias(true);
            dimPainter.setAlpha(getResources().getInteger(overlayAlpha));
            bufferCanvas.drawRect(drawRect, dimPainter);

            dimPainter.setColor(Color.TRANSPARENT);
            // SRC_OUT keeps source times (1 - destination alpha). The source here is fully
            // transparent, so every pixel under the oval ends up with alpha 0, whatever the dim
            // alpha was, and that opens a clear hole.
            dimPainter.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

            RectF anchorRect = ViewUtils.getWindowRect(anchorView);

            RectF parentRect = ViewUtils.getWindowRect(SpotlightView.this);

            // Despite their names, centerX and centerY are the anchor's top-left corner relative
            // to this view. Both rects come from window coordinates, so subtracting the parent's
            // origin cancels the shared offset.
            float centerX = anchorRect.left - parentRect.left;
            float centerY = anchorRect.top - parentRect.top;

            // Example: anchor at window (100, 300), this view at (0, 50), anchor size 80x40 and
            // padding 10. centerX is 100 and centerY is 250, so the oval rect is (90, 240, 190,
            // 300).
            RectF dstRect = new RectF(
                    centerX - padding,
                    centerY - padding,
                    centerX + anchorView.getMeasuredWidth() + padding,
                    centerY + anchorView.getMeasuredHeight() + padding
            );

            bufferCanvas.drawOval(dstRect, dimPainter);

            dirty = false;
        }
    }

    SpotlightView(Context context, View anchorView) {
        super(context);
        // loadStyle must run before the padding lookup. Until then overlayColor is not yet loaded.
        loadStyle(context);
        this.anchorView = anchorView;
        this.padding = context.getResources().getDimension(overlayColor);
    }

    public View getAnchorView() {
        return anchorView;
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
        // Marks the cached bitmap as stale so the next draw cuts the hole at the new anchor.
        dirty = true;
        invalidate();
    }

    private void loadStyle(Context context) {
        overlayColor = ResourceReader.getDimenId(context, decode(0, 31, 5841));
        overlayAlpha = ResourceReader.getIntegerId(context, decode(31, 54, 2608));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (dirty) {
            redraw();
        }
        canvas.drawBitmap(buffer, 0, 0, null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layout can change this view's size or position relative to the anchor, so the bitmap is
        // rebuilt on the next draw.
        dirty = true;
    }

    @Override
    public boolean isInEditMode() {
        return true;
    }

    /**
     * Decode slices for the two resource names that loadStyle looks up.
     */
    private static short[] encoded = {5812,
            5810,
            5774,
            5813,
            5816,
            5808,
            5821,
            5822,
            5814,
            5774,
            5822,
            5799,
            5812,
            5795,
            5821,
            5808,
            5800,
            5774,
            5810,
            5816,
            5795,
            5810,
            5821,
            5812,
            5774,
            5822,
            5815,
            5815,
            5794,
            5812,
            5797,
            2645,
            2643,
            2671,
            2644,
            2649,
            2641,
            2652,
            2655,
            2647,
            2671,
            2655,
            2630,
            2645,
            2626,
            2652,
            2641,
            2633,
            2671,
            2641,
            2652,
            2624,
            2648,
            2641};

    /**
     * Rebuilds one string by XOR-ing each entry in [start, end) with xor.
     */
    private static String decode(int start, int end, int xor) {
        char[] b = new char[end - start];

        for (int i = 0; i < end - start; i++) {
            b[i] = (char) (encoded[start + i] ^ xor);
        }

        return new String(b);
    }
}
