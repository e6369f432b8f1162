/*
 * Copies each animation frame's float value into the owning Entry, then invalidates it so it
 * redraws with that value.
 */
package hc.sdl.ads;

import android.animation.ValueAnimator;

/**
 * Updates entry after an animation step.
 */
class AnimationUpdater implements ValueAnimator.AnimatorUpdateListener {

    final Entry owner;

    AnimationUpdater(Entry owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast only works when the animator yields Float values.
        owner.animatedValue = (float) animation.getAnimatedValue();
        owner.invalidate();
    }
}
