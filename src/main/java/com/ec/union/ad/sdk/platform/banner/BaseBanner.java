/*
 * Abstract banner base for the ad platform's IECAd, with no-op defaults: isReady always reports
 * true, and entryAdScenario and load do nothing unless a subclass overrides them. Its main shared
 * helper, genLayoutParams, builds layout params that match the parent container's type and picks
 * top or bottom placement from an option in extrasObj. Every string constant is rebuilt at run
 * time from one encoded short table by decodeString, so the table must be initialised before
 * anything that calls it.
 */
package com.ec.union.ad.sdk.platform.banner;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ec.union.ad.sdk.platform.IECAd;
import com.ec.union.ad.sdk.platform.IECAdListener;

import org.json.JSONObject;

abstract public class BaseBanner implements IECAd {
    /**
     * Each string is a contiguous slice of this table with its own XOR key. It must stay declared
     * above the static fields below, since static initialisers run in textual order and
     * decodeString would otherwise read a null array.
     */
    private static short[] encodedValues = {-10223, -10222, -10211, -10211, -10218, -10239, -10205, -10212, -10240, -15873, -15876, -15885, -15885, -15880, -15889, -15934, -15895, -15886, -15891, -7961, -7964, -7957, -7957, -7968, -7945, -7979, -7958, -7946, -12585, -12588, -12581, -12581, -12592, -12601, -12566, -12607, -12582, -12603, -8896, -8893, -8884, -8884, -8889, -8880, -8846, -8883, -8879, -15656, -15653, -15660, -15660, -15649, -15672, -15643, -15666, -15659, -15670, 11977, 11978, 11973, 11973, 11982, 11993, 12020, 11977, 11972, 11999, 11999, 11972, 11974, 26115, 26112, 26127, 26127, 26116, 26131, 26161, 26126, 26130, -25275, -25274, -25271, -25271, -25278, -25259, -25224, -25261, -25272, -25257};

    /**
     * These static fields are public and non-final, so any code can reassign them after class
     * loading.
     */
    public static String BANNER_POS_KEY = decodeString(70, 79, 26209);

    public static String BANNER_POS_BOTTOM = decodeString(57, 70, 11947);

    public static String BANNER_POS_TOP = decodeString(79, 89, -25305);

    @Override
    public boolean isReady() {
        // Readiness is unconditional here, so a subclass must override this if loading can fail or
        // take time.
        return true;
    }

    @Override
    public void entryAdScenario(String adScenario) {

    }

    @Override
    public void load(Activity activity, ViewGroup parent, String placementId, JSONObject extrasObj,
                     IECAdListener l) {

    }

    /**
     * Returns null when parent or extrasObj is null, or when the parent is not a FrameLayout,
     * LinearLayout or RelativeLayout, so callers must handle null. Any subclass of FrameLayout
     * also takes the first branch.
     */
    protected ViewGroup.LayoutParams genLayoutParams(ViewGroup parent, JSONObject extrasObj) {
        ViewGroup.LayoutParams lp = null;
        if (null != parent && null != extrasObj) {
            String pos;
            if (parent instanceof FrameLayout) {
                lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lp;
                // A missing key makes optString return an empty string, which cannot equal the
                // ten-character comparison string, so bottom placement is the default.
                pos = extrasObj.optString(decodeString(0, 9, -10125));
                if (decodeString(9, 19, -15971).equals(pos)) {
                    params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                } else {
                    params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                }
            } else if (parent instanceof LinearLayout) {
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lp;
                // Each branch decodes its own copy of the option key and comparison string, taken
                // from a different slice with a different key.
                pos = extrasObj.optString(decodeString(19, 28, -8059));
                if (decodeString(28, 38, -12619).equals(pos)) {
                    params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                } else {
                    params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                }
            } else if (parent instanceof RelativeLayout) {
                // The parent's own layout params are only adjusted when the parent itself sits in a
                // RelativeLayout; this branch then also changes how the parent is placed, not just
                // the banner.
                ViewGroup.LayoutParams ownParams = parent.getLayoutParams();
                RelativeLayout.LayoutParams parentParams = ownParams instanceof RelativeLayout.LayoutParams
                        ? (RelativeLayout.LayoutParams) ownParams : new RelativeLayout.LayoutParams(0, 0);
                // addRule changes the parent's existing params object in place, with no new params
                // set on the parent.
                parentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lp;
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                pos = extrasObj.optString(decodeString(38, 47, -8926));
                if (decodeString(47, 57, -15686).equals(pos)) {
                    // Parent and banner are pinned to the same edge, so the banner stays at that
                    // edge of the screen area the parent occupies.
                    parentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    parentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
            }
        }
        return lp;
    }

    // XORs the slice [start, end) of encodedValues with key to rebuild a string
    private static String decodeString(int start, int end, int key) {
        // The result length is end minus start; for example, slice (0, 9) yields nine chars. The
        // char cast keeps the low 16 bits, so 0x0041 XOR 0x0003 gives 0x0042.
        char[] buffer = new char[end - start];
        for (int i = 0; i < (end - start); i++) {
            buffer[i] = (char) (encodedValues[start + i] ^ key);
        }
        return new String(buffer);
    }
}
