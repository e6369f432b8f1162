/*
 * Passes an Animation's end event on to a SlideCallback and ignores start and repeat events.
 * PromoLauncher.slideView attaches it so that SlideEndAction runs once the slide finishes.
 */
package hc.sdl.ads;

import android.view.animation.Animation;

final class AnimationEndListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // A null callback is allowed; the end of the animation then does nothing.
        if (callback != null)
            callback.onSlideFinished();
    }

    final SlideCallback callback;

    AnimationEndListener(SlideCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
