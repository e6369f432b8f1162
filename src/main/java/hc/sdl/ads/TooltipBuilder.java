/*
 * Collects tooltip settings through chained setters and turns them into a Tooltip in build. The
 * constructor first stores the resource id of every default into static fields of Tooltip. build
 * checks for a context and an anchor view and replaces each setting still at its unset value
 * (null, 0 or negative) with the matching resource value. It creates a TextView and an
 * ArrowDrawable when none were supplied, then passes the filled-in builder to the Tooltip
 * constructor. Every resource name is rebuilt by decode from the encoded table.
 */
package hc.sdl.ads;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * Tooltip的Builder.<br />
 *
 * Tooltip contentView 可以为复杂布局 <br />
 */
public class TooltipBuilder {

    /**
     * Final and set once. Every resource lookup and inflation in the builder goes through it.
     */
    final Context context;

    //Basic member
    View contentView;
    /**
     * Required: validate throws when it is still null at build time.
     */
    View anchorView;

    boolean visible = true;
    boolean cancelable = true;
    boolean fullscreen = false;
    /**
     * Id of the text view inside contentView. It defaults to android.R.id.text1, and
     * setLayoutResource and setContentTextView reset it to 0.
     */
    @IdRes
    int textViewId = android.R.id.text1;
    CharSequence text = "";
    /**
     * When build has to create the arrow itself, this must be exactly TOP, BOTTOM, START or END,
     * because gravityToArrowIndex throws for anything else.
     */
    int gravity = Gravity.BOTTOM;

    //Background member
    private Drawable background;
    /**
     * Stays 0 unless set; build gives it no resource default.
     */
    float radius ;
    private int textColor;

    //Shadow member
    boolean shadowEnabled = true;

    //Arrow member
    private int arrowColor;
    Drawable arrow;
    /**
     * -1 means unset. build replaces any negative width, height or offset with the resource
     * dimension, so a negative value passed to a setter is replaced too.
     */
    float arrowWidth = -1;
    float arrowHeight = -1;
    float arrowOffset = -1;


    //Offset member
    boolean offsetEnabled = true;
    /**
     * 0 means unset. Offsets are only filled from resources while offsetEnabled is true.
     */
    float offsetX;
    float offsetY;

    //Animation member
    boolean animationEnabled = false;
    /**
     * 0 means unset, and build then reads the integer resource.
     */
    long duration ;
    OnShowListener onShowListener;
    OnDismissListener onDismissListener;


    /**
     * 初始化默认配置.
     */
    public TooltipBuilder(Context context) {
        // applyDefaults has to run here because build reads the resource ids it stores. The ids
        // are static, so each new builder overwrites the previous builder's ids.
        this.context = context;
        applyDefaults(context);
    }

    /**
     * 通过给出的Layout布局来构建tooltip顶级父布局
     * <p>
     * root布局的parent为空
     *
     * @param layoutId layout id
     * @return Builder
     */
    public TooltipBuilder setLayoutResource(@LayoutRes int layoutId){
        // Looks up a system service by a decoded name and casts the result to LayoutInflater.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(decode(245, 260, 152));
        // A null root returns the inflated root view with no parent, and its layout_ attributes
        // produce no layout params.
        contentView = inflater.inflate(layoutId, null, false);
        // 0 records that no text view id comes with this layout.
        textViewId = 0;
        return this;
    }

    /**
     * 通过给出的Layout布局来构建tooltip顶级父布局
     * <p>
     *
     * @param layoutId layout id
     * @param textViewId textView id
     * @return Builder
     */
    public TooltipBuilder setLayoutWithId(@LayoutRes int layoutId,@IdRes int textViewId){
        // Same inflation as setLayoutResource, but keeps the given id for the text view inside the
        // layout.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(decode(260, 275, 4587));
        contentView = inflater.inflate(layoutId, null, false);
        this.textViewId = textViewId;
        return this;
    }

    /**
     * 仅仅构建textView的tooltip
     *
     *
     * @param contentView
     * @return Builder
     */
    public TooltipBuilder setContentTextView(TextView contentView){
        this.contentView = contentView;
        // The content view is itself the text view, so no id is kept.
        textViewId = 0;
        return this;
    }

    public TooltipBuilder setContentViewWithId(View contentView,@IdRes int textViewId){
        this.contentView = contentView;
        this.textViewId = textViewId;
        return this;

    }



    public TooltipBuilder setArrow(Drawable arrow) {
        this.arrow = arrow;
        return this;
    }


    /**
     * getDimension converts the dimen resource to pixels as a float.
     */
    public TooltipBuilder setRadiusRes(@DimenRes int radiusRes) {
        this.radius = context.getResources().getDimension(radiusRes);
        return this;
    }


    public TooltipBuilder setRadius(float radius) {
        this.radius = radius;
        return this;
    }

    public TooltipBuilder setArrowWidthRes(@DimenRes int arrowWidthRes) {
        this.arrowWidth = context.getResources().getDimension(arrowWidthRes);
        return this;
    }

    public TooltipBuilder setArrowWidth(float arrowWidth) {
        this.arrowWidth = arrowWidth;
        return this;
    }

    public TooltipBuilder setArrowHeightRes(@DimenRes int arrowHeightRes) {
        this.arrowHeight = context.getResources().getDimension(arrowHeightRes);
        return this;
    }

    public TooltipBuilder setArrowHeight(float arrowHeight) {
        this.arrowHeight = arrowHeight;
        return this;
    }

    @TargetApi(11)
    public TooltipBuilder setArrowOffsetRes(@DimenRes int arrowOffsetRes) {
        this.arrowOffset = context.getResources().getDimension(arrowOffsetRes);
        return this;
    }

    @TargetApi(11)
    public TooltipBuilder setArrowOffset(float arrowOffset) {
        this.arrowOffset = arrowOffset;
        return this;
    }

    @TargetApi(11)
    public TooltipBuilder setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public TooltipBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }


    public TooltipBuilder setShadowEnabled(boolean shadowEnabled) {
        this.shadowEnabled = shadowEnabled;
        return this;
    }

    public TooltipBuilder setOffsetEnabled(boolean offsetEnabled) {
        this.offsetEnabled = offsetEnabled;
        return this;
    }

    @TargetApi(11)
    public TooltipBuilder setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
        return this;
    }

    public TooltipBuilder setOffsetX(float offsetX) {
        this.offsetX = offsetX;
        return this;
    }

    public TooltipBuilder setOffsetY(float offsetY) {
        this.offsetY = offsetY;
        return this;
    }


    public TooltipBuilder setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    public TooltipBuilder setOnShowListener(OnShowListener onShowListener) {
        this.onShowListener = onShowListener;
        return this;
    }

    /**
     * 0 cannot be used as a color here, because build treats 0 as unset and substitutes the
     * default color.
     */
    public TooltipBuilder setArrowColor(@ColorInt int arrowColor) {
        this.arrowColor = arrowColor;
        return this;
    }

    public TooltipBuilder setAnchorView(View anchorView) {
        this.anchorView = anchorView;
        return this;
    }

    /**
     * As with the arrow color, 0 (fully transparent) is replaced by the default color in build.
     */
    public TooltipBuilder setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public TooltipBuilder setBackground(Drawable background) {
        this.background = background;
        return this;
    }

    public TooltipBuilder setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public TooltipBuilder setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public TooltipBuilder setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        return this;
    }

    public TooltipBuilder setArrowResource(@DrawableRes int arrowResource) {
        // The drawable is resolved immediately through the builder's context.
        this.arrow = ViewUtils.getDrawableCompat(context, arrowResource);
        return this;
    }

    public TooltipBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    /**
     * 检测参数及赋值
     */
    public Tooltip build(){
        // Runs first, so a missing context or anchor fails before any resource is read.
        validate();

        // background and textColor are resolved before the default TextView below, which applies
        // both of them.
        if (background == null) {
            background = ViewUtils.getDrawableCompat(context,Tooltip.backgroundRes);
        }

        if (textColor == 0 ) {
            textColor = ViewUtils.getColorCompat(context,Tooltip.textColorRes);
        }


        // Only the default TextView gets background and textColor here. A content view supplied by
        // the caller is kept as given.
        if (contentView == null) {
            TextView textView = new TextView(context);
            ViewUtils.setTextAppearanceCompat(textView,Tooltip.textAppearanceRes);
            textView.setBackgroundDrawable(background);
            textView.setTextColor(textColor);
            contentView = textView;
        }

        // arrowColor must be known before the default arrow is built from it.
        if (arrowColor == 0) {
            arrowColor = ViewUtils.getColorCompat(context,Tooltip.arrowColorRes);
        }

        if (arrow == null) {
            // Example: the default gravity BOTTOM maps to index 1, which is passed with the color
            // to the new ArrowDrawable.
            int index = ViewUtils.gravityToArrowIndex(gravity);
            arrow = new ArrowDrawable(arrowColor, index);
        }


        if (arrowWidth < 0) {
            arrowWidth = context.getResources().getDimension(Tooltip.arrowWidthRes);
        }

        if (arrowHeight < 0) {
            arrowHeight = context.getResources().getDimension(Tooltip.arrowHeightRes);
        }

        if (arrowOffset< 0){
            arrowOffset = context.getResources().getDimension(Tooltip.arrowOffsetRes);
        }

        // The integer resource is widened to long.
        if ( duration == 0) {
            duration = context.getResources().getInteger(Tooltip.durationRes);
        }

        // Below API 11 animation is forced off, even if setAnimationEnabled(true) was called.
        if (Build.VERSION.SDK_INT < 11) {
            animationEnabled = false;
        }

        // With offsets disabled, offsetX and offsetY stay at whatever the setters stored, which is
        // 0 by default.
        if (offsetEnabled) {
            if( offsetY == 0) {
                offsetY = context.getResources().getDimension(Tooltip.offsetYRes);
            }

            if (offsetX == 0) {
                offsetX = context.getResources().getDimension(Tooltip.offsetXRes);
            }
        }

        // Every field read by the Tooltip constructor now holds either the caller's value or a
        // resource default.
        return new Tooltip(this);
    }

    /**
     * Throws IllegalArgumentException with a decoded message for a null context or a null anchor
     * view.
     */
    private void validate() {
        if (context == null) {
            throw new IllegalArgumentException(decode(197, 219, 8816));
        }

        if (anchorView == null) {
            throw new IllegalArgumentException(decode(219, 245, 3408));
        }
    }

    /**
     * Each id is looked up by name through ResourceReader. The ids go into static Tooltip fields,
     * so all builders share the ids from the last construction.
     */
    private void applyDefaults(Context context) {
        Tooltip.textAppearanceRes = ResourceReader.getStyleId(context, decode(0, 21, 4352));
        Tooltip.backgroundRes = ResourceReader.getDrawableId(context, decode(21, 37, 4648));
        Tooltip.textColorRes = ResourceReader.getColorId(context, decode(37, 51, 3951));
        Tooltip.arrowColorRes = ResourceReader.getColorId(context, decode(51, 66, 4414));

        Tooltip.arrowWidthRes = ResourceReader.getDimenId(context, decode(66, 82, 3769));
        Tooltip.arrowHeightRes = ResourceReader.getDimenId(context, decode(82, 99, 8217));
        Tooltip.arrowOffsetRes = ResourceReader.getDimenId(context,decode(99, 126, 6372));
        Tooltip.durationRes = ResourceReader.getIntegerId(context, decode(126, 154, 1454));
        Tooltip.offsetYRes = ResourceReader.getDimenId(context, decode(154, 175, 1453));
        Tooltip.offsetXRes = ResourceReader.getDimenId(context, decode(175, 197, 5975));
    }

    /**
     * Decode slices for the resource names, the two validation messages and the service names,
     * laid out one after another.
     */
    private static short[] encoded = {4453,
            4451,
            4447,
            4452,
            4457,
            4449,
            4460,
            4463,
            4455,
            4447,
            4468,
            4457,
            4464,
            4447,
            4452,
            4453,
            4454,
            4449,
            4469,
            4460,
            4468,
            4685,
            4683,
            4727,
            4684,
            4673,
            4681,
            4676,
            4679,
            4687,
            4727,
            4700,
            4673,
            4696,
            4727,
            4682,
            4687,
            3850,
            3852,
            3888,
            3851,
            3846,
            3854,
            3843,
            3840,
            3848,
            3888,
            3867,
            3850,
            3863,
            3867,
            4443,
            4445,
            4449,
            4442,
            4439,
            4447,
            4434,
            4433,
            4441,
            4449,
            4447,
            4428,
            4428,
            4433,
            4425,
            3804,
            3802,
            3814,
            3805,
            3792,
            3800,
            3797,
            3798,
            3806,
            3814,
            3796,
            3800,
            3787,
            3806,
            3792,
            3799,
            8316,
            8314,
            8262,
            8317,
            8304,
            8312,
            8309,
            8310,
            8318,
            8262,
            8297,
            8312,
            8317,
            8317,
            8304,
            8311,
            8318,
            6273,
            6279,
            6331,
            6272,
            6285,
            6277,
            6280,
            6283,
            6275,
            6331,
            6277,
            6282,
            6285,
            6281,
            6277,
            6288,
            6285,
            6283,
            6282,
            6331,
            6292,
            6277,
            6272,
            6272,
            6285,
            6282,
            6275,
            1483,
            1485,
            1521,
            1482,
            1479,
            1487,
            1474,
            1473,
            1481,
            1521,
            1487,
            1472,
            1479,
            1475,
            1487,
            1498,
            1479,
            1473,
            1472,
            1521,
            1482,
            1499,
            1500,
            1487,
            1498,
            1479,
            1473,
            1472,
            1480,
            1486,
            1522,
            1481,
            1476,
            1484,
            1473,
            1474,
            1482,
            1522,
            1484,
            1503,
            1503,
            1474,
            1498,
            1522,
            1498,
            1476,
            1481,
            1497,
            1477,
            5938,
            5940,
            5896,
            5939,
            5950,
            5942,
            5947,
            5944,
            5936,
            5896,
            5942,
            5925,
            5925,
            5944,
            5920,
            5896,
            5951,
            5938,
            5950,
            5936,
            5951,
            5923,
            8755,
            8735,
            8734,
            8708,
            8725,
            8712,
            8708,
            8784,
            8734,
            8735,
            8708,
            8784,
            8707,
            8704,
            8725,
            8723,
            8729,
            8726,
            8729,
            8725,
            8724,
            8798,
            3345,
            3390,
            3379,
            3384,
            3391,
            3362,
            3440,
            3366,
            3385,
            3381,
            3367,
            3440,
            3390,
            3391,
            3364,
            3440,
            3363,
            3360,
            3381,
            3379,
            3385,
            3382,
            3385,
            3381,
            3380,
            3454,
            244,
            249,
            225,
            247,
            237,
            236,
            199,
            241,
            246,
            254,
            244,
            249,
            236,
            253,
            234,
            4487, 4490, 4498, 4484, 4510, 4511, 4532, 4482, 4485, 4493, 4487, 4490, 4511, 4494, 4505};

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
