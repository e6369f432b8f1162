/*
 * An ImageView that clips its drawing to a rounded rectangle the size of the view and can paint a
 * solid colour inside that shape before the image is drawn. The corner radii come from
 * setRoundRadius or setRadius, the colour from setBackgroundColor, and setClip switches clipping
 * on or off. Changes are not followed by an invalidate call here, so they show at the next onDraw.
 */
package com.ss.android.downloadlib.guide.install;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ClipImageView extends ImageView {

    private boolean clipEnabled = true;
    private Path clipPath;
    private Paint fillPaint;
    private RectF clipBounds;
    /**
     * Eight values as Path.addRoundRect expects: an x and a y radius for each corner. Stays null
     * until a valid array is set.
     */
    private float[] radii;


    public ClipImageView(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
        initPaths(context);
    }

    public ClipImageView(Context context,
                         AttributeSet attrs) {
        super(context, attrs);
        initPaths(context);
    }

    public ClipImageView(Context context) {
        super(context);
        initPaths(context);
    }

    protected void initPaths(Context context) {
        clipPath = new Path();
        clipBounds = new RectF();
    }


    /**
     * Zero or negative radii are ignored and leave any earlier radii in place.
     */
    public void setRoundRadius(int radius){
        if (radius > 0){
            //topLeftRx,topLeftRy,topRightRx, topRightRy,bottomRightRx,bottomRightRy,
            // bottomLeftRx,bottomLeftRy,
            setRadius(new float[]{radius, radius,radius,radius,radius,radius,radius,radius});
        }
    }

    /**
     * Arrays that are null or not exactly eight long are ignored. The caller's array is kept by
     * reference, so later edits to it change the next draw.
     */
    public void setRadius(float[] radii){
        if (radii != null && radii.length == 8){
            this.radii = radii;
        }
    }


    /**
     * The colour is not passed to ImageView. It is kept only in fillPaint, so it fills the clipped
     * shape and nothing outside it.
     */
    @java.lang.Override
    public void setBackgroundColor(int color) {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(color);
    }

    @java.lang.Override
    protected void onDraw(Canvas canvas) {

        if (clipEnabled) {
            // The path is rebuilt on every draw so that it follows the current width and height.
            clipPath.reset();
            clipBounds.set(0, 0, getWidth(), getHeight());
            if (radii != null){
                clipPath.addRoundRect(clipBounds, radii, Path.Direction.CW);
            }


            // The filter turns on anti-aliasing and bitmap filtering for every paint used on this
            // canvas, which smooths the clipped edges.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.clipPath(clipPath);

            if (fillPaint != null) {
                canvas.drawPath(clipPath, fillPaint);
            }
        }
        // The image is drawn last, inside the clip and on top of the fill.
        super.onDraw(canvas);
    }

    public void setClip(boolean clipEnabled){
        this.clipEnabled = clipEnabled;
    }
}
