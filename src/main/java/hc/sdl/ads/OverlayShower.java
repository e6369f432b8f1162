/*
 * Places an image copy of the overlay icon over the activity at the overlay's position and slides
 * it toward the banner menu, whenever the overlay's builder invokes its show callback. The offsets
 * come from OverlayGeometry and the movement from PromoLauncher.slideView. SlideEndAction then
 * removes the copy and adds a matching entry to the menu. Everything depends on PromoLauncher's
 * shared statics: the activity, overlayController for the start position and size, and
 * interstitialController for the target.
 */
package hc.sdl.ads;

import android.app.Activity;
import android.graphics.Point;
import android.widget.ImageView;
import android.widget.RelativeLayout;

final class OverlayShower implements ShowCallback {
    final Activity activity;
    /**
     * This is the size given to showOverlay. snapToGrid maps it to the drawable suffix, so 10
     * picks the 8 variant and 5 picks the 12 variant.
     */
    final int sizeIndex;

    @Override
    public void show() {
        // Nothing is shown until the banner menu exists and has layout params. An overlay whose
        // callback fires before showAdBanners has built the menu, or when no banner was enabled,
        // therefore never slides.
        if (PromoLauncher.activity != null && PromoLauncher.interstitialController != null
                && PromoLauncher.interstitialController.getLayoutParams() != null) {
            ImageView adView = new ImageView(PromoLauncher.activity);
            adView.setBackgroundResource(ResUtil.getDrawableId(activity, decodeString(0, 9, 1990) + PromoLauncher.snapToGrid(sizeIndex)));
            adView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The copy takes the overlay view's width and height. topMargin subtracts the status
            // bar height from the overlay's y so the copy lines up inside the content view.
            RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(PromoLauncher.overlayController.getLayoutParams().width, PromoLauncher.overlayController.getLayoutParams().height);
            localLayoutParams.topMargin = PromoLauncher.overlayController.getY() - DisplayUtil.getStatusBarHeight(PromoLauncher.activity);
            // 11 and 9 are RelativeLayout's ALIGN_PARENT_RIGHT and ALIGN_PARENT_LEFT, which keep
            // the copy on the same side as the overlay.
            if (PromoLauncher.overlayController.isOnRight()) {
                localLayoutParams.addRule(11);
            } else {
                localLayoutParams.addRule(9);
            }
            // A full-screen wrapper; SlideEndAction removes it, with the image, after the slide.
            RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
            RelativeLayout rootLayout = new RelativeLayout(PromoLauncher.activity);
            rootLayout.addView(adView, localLayoutParams);

            PromoLauncher.activity.addContentView(rootLayout, rootLayoutParams);

            if (PromoLauncher.interstitialController != null) {
                // Both offsets use the overlay as the start and the menu as the target. Each call
                // gets fresh Point objects because OverlayGeometry may clamp their x in place.
                double actualX = OverlayGeometry.calcOffsetX(PromoLauncher.activity, new Point(PromoLauncher.overlayController
                                .getX(), PromoLauncher.overlayController.getY()),
                        new Point(PromoLauncher.interstitialController.getX(), PromoLauncher.interstitialController.getY()),
                        PromoLauncher.overlayController.getSize(), PromoLauncher.interstitialController.getSize());

                double actualY = OverlayGeometry.calcOffsetY(PromoLauncher.activity, new Point(PromoLauncher.overlayController.getX(), PromoLauncher.overlayController.getY()), new Point(PromoLauncher.interstitialController
                        .getX(), PromoLauncher.interstitialController.getY()), PromoLauncher.overlayController.getSize(), PromoLauncher.interstitialController.getSize());
                PromoLauncher.slideView(adView, (float) actualX, (float) actualY, new SlideEndAction(this, rootLayout, adView));
            }
        }
    }

    OverlayShower(Activity activity, int index) {
        this.activity = activity;
        this.sizeIndex = index;
    }

    private static short[] encodedChars = new short[]{1955, 1957, 1945, 1953, 1959, 1963, 1955, 1945, 1963};
    /**
     * Uses the same slice-and-XOR routine as the other classes here, applied to this class's
     * nine-entry table.
     */
    private static String decodeString(int index, int endIndex, int mask) {
        char[] decoded = new char[endIndex - index];
        for (int i = 0; i < endIndex - index; i++) {
            decoded[i] = (char) (encodedChars[index + i] ^ mask);
        }
        return new String(decoded);
    }
}
