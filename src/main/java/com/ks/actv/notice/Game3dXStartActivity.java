/*
 * Works as a launch screen that shows a splash and then starts another activity, whose class name
 * is read from manifest metadata. If a class named in the string table can be loaded, the splash
 * is a full-screen GIF from assets; otherwise it is a drawable looked up by name. onCreate starts
 * the target at once only when DialogHelper.shouldShow returns true. Otherwise onPause sets the
 * paused flag, and the next onResume does the launch. launchTarget resolves the class by
 * reflection and finishes this activity on success; on any failure it shows an error toast and
 * keeps the splash on screen.
 */
package com.ks.actv.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import pl.droidsonroids.gif.GifDrawable;

import app.util.DialogHelper;
import app.util.ResourceUtils;

import top.niunaijun.pushnews.Newsoogm;

public class Game3dXStartActivity extends Activity {
    private String targetClassName;
    private boolean paused;

    // XOR-decodes the slice [i, i2) of the encoded table with key i3
    private static String osstring(int i, int i2, int i3) {
        char[] cArr = new char[i2 - i];
        for (int i4 = 0; i4 < i2 - i; i4++) {
            cArr[i4] = (char) (encoded[i + i4] ^ i3);
        }
        return new String(cArr);
    }

    /**
     * Class.forName uses the app's class loader and initialises the class. finish() comes after
     * startActivity inside the try, so if resolving or starting fails, this screen stays open and
     * the toast is shown instead.
     */
    private void launchTarget(Context context, String className) {
        try {
            Log.e(this.tag, osstring(73, 85, 392));
            Class<?> targetClass = Class.forName(className, true, getClassLoader());
            Intent intent = new Intent(context, targetClass);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            // The log uses the targetClassName field, not the className parameter; every call
            // shown here passes that same field.
            Log.e(osstring(85, 89, 8480), this.targetClassName);
            showErrorToast();
        }
    }

    /**
     * Static, so it is filled at class load, before the instance field tag below decodes from it
     * during construction.
     */
    private static short[] encoded = new short[]{(short) 9947, (short) 9947, (short) 9947, (short) 9947, (short) 9947, (short) 9947, (short) 9947, (short) 1304, (short) 1284, (short) 1350, (short) 1292, (short) 1306, (short) 1287, (short) 1281, (short) 1292, (short) 1307, (short) 1287, (short) 1286, (short) 1306, (short) 1287, (short) 1281, (short) 1292, (short) 1307, (short) 1350, (short) 1295, (short) 1281, (short) 1294, (short) 1350, (short) 1327, (short) 1281, (short) 1294, (short) 1324, (short) 1306, (short) 1289, (short) 1311, (short) 1289, (short) 1290, (short) 1284, (short) 1293, (short) 5634, (short) 5634, (short) 5695, (short) 5636, (short) 5641, (short) 5633, (short) 5644, (short) 5647, (short) 5639, (short) 5695, (short) 5651, (short) 5648, (short) 5695, (short) 5634, (short) 5639, (short) 5710, (short) 5639, (short) 5641, (short) 5638, (short) 5408, (short) 5408, (short) 5405, (short) 5414, (short) 5419, (short) 5411, (short) 5422, (short) 5421, (short) 5413, (short) 5405, (short) 5425, (short) 5426, (short) 5405, (short) 5408, (short) 5413, (short) 482, (short) 509, (short) 485, (short) 504, (short) 453, (short) 489, (short) 481, (short) 486, (short) 457, (short) 491, (short) 422, (short) 422, (short) 8513, (short) 8515, (short) 8532, (short) 8534, (short) 30476, (short) 18010, (short) 19037, (short) 19303, (short) 59987, (short) 40616, (short) 38155, (short) 27044, (short) 19039, (short) 18062, (short) 5489, (short) 51406, (short) 51397, (short) 51415, (short) 51427, (short) 51407, (short) 51406, (short) 51398, (short) 51401, (short) 51399, (short) 51354, (short) 31678, (short) 31679, (short) 31634, (short) 31651, (short) 31668, (short) 31664, (short) 31653, (short) 31668, (short) 31743, (short) 31743, (short) 29215, (short) 29209, (short) 29221, (short) 29213, (short) 29211, (short) 29207, (short) 29215, (short) 29221, (short) 29207, (short) 29211, (short) 29203, (short) 29204, (short) 29853, (short) 29852, (short) 29855, (short) 31780, (short) 29544, (short) 29545, (short) 29546, (short) 62834, (short) 62835, (short) 62797, (short) 62844, (short) 62824, (short) 62830, (short) 62840, (short) 62771, (short) 62771, (short) 36670, (short) 36671, (short) 36611, (short) 36660, (short) 36642, (short) 36644, (short) 36668, (short) 36660, (short) 36735, (short) 36735};
    private String tag = osstring(0, 7, 9871);

    protected void onPause() {
        super.onPause();
        Log.e(this.tag, osstring(139, 148, 62749));
        // onResume checks this flag, so a return to this screen after it was paused triggers the
        // launch that onCreate may have skipped.
        paused = true;
    }

    protected void onCreate(Bundle savedInstanceState) {
        // This is called before super.onCreate.
        Newsoogm.supoortsystem(this);
        Log.e(tag, osstring(110, 120, 31697));
        super.onCreate(savedInstanceState);
        NoticeHelper.applyOrientation(this);
        // The splash is set up before the target is resolved, so it is already on screen while the
        // launch decision is made.
        showSplash();
        this.targetClassName = NoticeHelper.readMetaData(this,
                osstring(120, 132, 29306), osstring(132, 135, 29945));

        // Names that start with this one-character prefix are treated as relative and get the
        // app's package name put in front. startsWith needs readMetaData to return a non-null
        // value.
        if (this.targetClassName.startsWith(osstring(135, 136, 31754))) {
            this.targetClassName = getPackageName() + this.targetClassName;
        }

        // A match with this fixed value only shows the toast; the code below still goes on to the
        // launch check.
        if (osstring(136, 139, 29452).equals(this.targetClassName)) {
            showErrorToast();
        }

        // When this returns false, no launch happens here; it waits for a pause and resume cycle.
        if (DialogHelper.shouldShow(this)) {
            launchTarget(this, this.targetClassName);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Logs the new orientation number, for example 1 for portrait or 2 for landscape, as
        // defined by Configuration.
        Log.e(this.tag, osstring(100, 110, 51360) + newConfig.orientation);
    }

    private void showSplash() {
        Class<?> targetClass = null;
        try {
            // Class.forName either returns a class or throws, so targetClass is non-null inside
            // this block. If creating the GIF throws after this succeeded, targetClass stays set
            // and the drawable fallback below is skipped.
            targetClass = Class.forName(osstring(7, 39, 1384));
            if (targetClass != null) {
                GifDrawable gifDrawable = new GifDrawable(getAssets(), osstring(39, 58, 5728));
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageDrawable(gifDrawable);
                // The GIF view sits in two nested RelativeLayouts that both match the parent, and
                // FIT_XY stretches the image to fill the screen without keeping its aspect ratio.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                RelativeLayout relativeLayout = new RelativeLayout(this);
                RelativeLayout.LayoutParams innerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                RelativeLayout imageContainer = new RelativeLayout(this);
                imageContainer.addView(imageView, innerParams);
                relativeLayout.addView(imageContainer, layoutParams);
                setContentView(relativeLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This fallback is used only when the class probe above failed; it shows a drawable
        // resolved by name, stretched to the screen.
        if (targetClass == null) {
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(ResourceUtils.getDrawableId(this, osstring(58, 73, 5442)));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            setContentView(imageView);
        }
    }

    protected void onResume() {
        super.onResume();
        Log.e(this.tag, osstring(148, 158, 36689));
        // The orientation is applied again on every resume, as well as in onCreate.
        NoticeHelper.applyOrientation(this);
        if (this.paused) {
            launchTarget(this, this.targetClassName);
        }
    }

    private void showErrorToast() {
        Toast.makeText(this, osstring(89, 100, 5471), Toast.LENGTH_LONG).show();
    }
}
