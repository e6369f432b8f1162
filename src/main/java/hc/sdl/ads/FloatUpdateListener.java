/*
 * Copies each float the animator produces into the shared Entry's animatedValue and then calls its
 * invalidate, so every animation frame leads to a redraw.
 */
package hc.sdl.ads;

import android.animation.ValueAnimator;

class FloatUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
	final Entry entry;
	
	FloatUpdateListener(Entry p1)
	{
		super();
		entry = p1;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation)
	{
		// The cast assumes the animator produces Float values; any other value type throws
		// ClassCastException.
		entry.animatedValue = ((Float)animation.getAnimatedValue()).floatValue();
		entry.invalidate();
	}
}
