/*
 * A menu item view that draws a filled circle of its item's colour with the item's image inset
 * inside it, and slides sideways into place over 200 ms. slideIn starts a ValueAnimator:
 * FloatUpdateListener drives animatedValue, and EntrySlideListener ends the slide by calling
 * backToOriPos. onDraw reads animatedValue and offset on every frame.
 */
package hc.sdl.ads;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * One item of an AdController menu: the item's image over a round spot of its background colour.
 * Its place is its index times its size along the menu row; when the menu opens, it slides there
 * from the menu's icon.
 */
final class Entry extends View {
    final ImageEntry item;
    final int size;
    /**
     * Runs from 0 to 1 while the item slides to its place.
     */
    float animatedValue = 1f;
    /**
     * Where the slide starts, in pixels from the item's place along the row.
     */
    float offset;
    boolean animationFinished = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect imageBounds = new Rect();

    Entry(Context context, ImageEntry item, int size) {
        super(context);
        this.item = item;
        this.size = size;
    }

    void slideIn(int index, float offset) {
        this.offset = offset;
        animationFinished = false;
        animatedValue = 0f;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(200);
        animator.addUpdateListener(new FloatUpdateListener(this));
        animator.addListener(new EntrySlideListener(this, index));
        animator.start();
    }

    /**
     * Puts the item at its place in the row.
     */
    void backToOriPos(int index) {
        setX(index * size);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!animationFinished) {
            // The shift shrinks linearly to zero: with offset 120 and animatedValue 0.25 the item
            // is drawn 90 pixels from its place, and at 1 it sits at its place.
            canvas.translate(offset * (1f - animatedValue), 0f);
        }
        paint.setColor(item.backgroundColor);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        if (item.image != null) {
            // For size 64 the inset is 8, so the image is scaled into the square 8..56 inside the
            // 64-pixel circle.
            int inset = size / 8;
            imageBounds.set(inset, inset, size - inset, size - inset);
            canvas.drawBitmap(item.image, null, imageBounds, null);
        }
    }
}
