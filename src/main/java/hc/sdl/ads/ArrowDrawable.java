package hc.sdl.ads;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A filled triangle over the whole bounds, in one colour, pointing left (index 0), up (1), right
 * (2) or down (3), the indexes of ViewUtils.gravityToArrowIndex.
 */
final class ArrowDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int arrowIndex;

    ArrowDrawable(int color, int arrowIndex) {
        paint.setColor(color);
        this.arrowIndex = arrowIndex;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        Path path = new Path();
        // Index 0 has its tip at the left edge's middle and its base along the right edge; the
        // other sides follow the same way.
        if (arrowIndex == 0) {
            path.moveTo(b.left, b.exactCenterY());
            path.lineTo(b.right, b.top);
            path.lineTo(b.right, b.bottom);
        } else if (arrowIndex == 1) {
            path.moveTo(b.exactCenterX(), b.top);
            path.lineTo(b.right, b.bottom);
            path.lineTo(b.left, b.bottom);
        } else if (arrowIndex == 2) {
            path.moveTo(b.right, b.exactCenterY());
            path.lineTo(b.left, b.bottom);
            path.lineTo(b.left, b.top);
        } else {
            path.moveTo(b.exactCenterX(), b.bottom);
            path.lineTo(b.left, b.top);
            path.lineTo(b.right, b.top);
        }
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        // This replaces the alpha of the colour given to the constructor.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent, since the triangle leaves the rest of the bounds clear.
        return PixelFormat.TRANSLUCENT;
    }
}
