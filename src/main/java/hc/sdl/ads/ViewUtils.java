/*
 * Static helpers for view work: converting between dp and px, resizing and positioning views,
 * building window and screen rectangles, mapping a gravity to an arrow index, and version checks
 * that pick the newer framework call when the running API level has it. SpotlightView subtracts
 * the getWindowRect results of two views to get one's position relative to the other. On API
 * levels before Honeycomb, positioning falls back to margins prepared by getMarginParams.
 */
package hc.sdl.ads;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public final class ViewUtils {

    /**
     * dp转px
     *
     * @param value dp
     * @return px
     */
    public static float dpToPx(float value) {
        // Uses the system display density, not any per-context override. Example: density 2.0
        // turns 16 dp into 32 px.
        float scaleFactor = Resources.getSystem().getDisplayMetrics().density;
        return value * scaleFactor;
    }

    public static float pxToDp(float value) {
        float scaleFactor = Resources.getSystem().getDisplayMetrics().density;
        // Inverse of dpToPx: with density 2.0, 32 px gives 16 dp.
        return value / scaleFactor;
    }


    /**
     * 修改view的宽度
     *
     * @param v view
     * @param width width
     */
    public static void setViewWidth(View v, float width) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        if (params == null) {
            // Without existing params, new ones take the current height, which is 0 before the
            // view has been laid out.
            params = new ViewGroup.LayoutParams((int) width, v.getHeight());
        } else {
            // The cast truncates, so a width of 10.7 becomes 10.
            params.width = (int) width;
        }

        v.setLayoutParams(params);
    }


    /**
     * 将gravity转换为arrow索引
     *
     * @param gravity gravity
     * @return arrow索引
     */
    public static int gravityToArrowIndex(int gravity) {
        // Only the four exact constants match. Combined values such as TOP | CENTER_HORIZONTAL,
        // and the absolute LEFT and RIGHT, which differ from the relative START and END, fall to
        // the default branch and throw.
        switch (gravity) {

            case Gravity.TOP:
                return 3;
            case Gravity.BOTTOM:
                return 1;
            case Gravity.START:
                return 2;
            case Gravity.END:
                return 0;
            default:
                throw new IllegalArgumentException(decode(0, 47, 2572));
        }
    }

    /**
     * @param v target view
     * @return view在window中的矩形
     */
    public static RectF getWindowRect(View v) {
        int[] position = new int[2];
        v.getLocationInWindow(position);
        float x = position[0];
        float y = position[1];
        // Width and height come from the last measure pass, not from the layout bounds.
        return new RectF(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
    }

    public static RectF getScreenRect(View v) {
        int[] position = new int[2];
        // Same rect as getWindowRect, but based on the view's location on the whole screen.
        v.getLocationOnScreen(position);
        float x = position[0];
        float y = position[1];
        return new RectF(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
    }


    public static void removeGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Jelly Bean renamed the removal method, and the older name is used below that level.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        }
    }

    public static void setViewX(View view, int x) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // setX positions the view through translation, leaving layout params alone.
            view.setX(x);
        } else {
            ViewGroup.MarginLayoutParams params = getMarginParams(view);
            // The margin is the distance from the current left edge. Example: x 120 and left 100
            // give a leftMargin of 20.
            params.leftMargin = x - view.getLeft();
            view.setLayoutParams(params);
        }
    }

    public static void setViewY(View view, int y) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.setY(y);
        } else {
            ViewGroup.MarginLayoutParams params = getMarginParams(view);
            // Same idea as setViewX, applied to the top edge and topMargin.
            params.topMargin = y - view.getTop();
            view.setLayoutParams(params);
        }
    }

    public static int getColorCompat(Context context, @ColorRes int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Marshmallow the context form is used, which applies the context's theme; older
            // levels use the Resources call.
            return context.getColor(color);
        } else {
            return context.getResources().getColor(color);
        }
    }

    public static Drawable getDrawableCompat(Context context, @DrawableRes int res) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getDrawable(res);
        } else {
            return context.getResources().getDrawable(res);
        }
    }

    public static void setTextAppearanceCompat(TextView textView, @StyleRes int res) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAppearance(res);
        } else {
            textView.setTextAppearance(textView.getContext(), res);
        }
    }

    /**
     * Existing MarginLayoutParams are returned as is, so changes apply to them directly. Plain
     * params are copied into new margin params. Without params, new ones take the view's current
     * width and height.
     */
    private static ViewGroup.MarginLayoutParams getMarginParams(View view) {
        ViewGroup.MarginLayoutParams params;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                params = (ViewGroup.MarginLayoutParams) layoutParams;
            } else {
                params = new ViewGroup.MarginLayoutParams(layoutParams);
            }
        } else {
            params = new ViewGroup.MarginLayoutParams(view.getWidth(), view.getHeight());
        }

        return params;
    }

    /**
     * A private constructor, so the class cannot be instantiated.
     */
    private ViewUtils() {
    }

    /**
     * Decode slice for the gravityToArrowIndex error message.
     */
    private static short[] encoded = {2635,
            2686,
            2669,
            2682,
            2661,
            2680,
            2677,
            2604,
            2657,
            2681,
            2687,
            2680,
            2604,
            2660,
            2669,
            2682,
            2665,
            2604,
            2670,
            2665,
            2604,
            2655,
            2648,
            2637,
            2654,
            2648,
            2592,
            2604,
            2633,
            2626,
            2632,
            2592,
            2604,
            2648,
            2627,
            2652,
            2604,
            2659,
            2686,
            2604,
            2638,
            2627,
            2648,
            2648,
            2627,
            2625,
            2594};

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
