/*
 * Ends an Entry's slide. On a normal end it marks the slide done, moves the entry to x = index ×
 * size through backToOriPos and clears the offset, so onDraw draws it with no shift.
 */
package hc.sdl.ads;

/**
 * Resets the Entry once its animation stops, passing along the index it was built with.
 */
class EntrySlideListener implements android.animation.Animator.AnimatorListener
{
	final Entry entry;
	final int index;
	
	EntrySlideListener(Entry entry, int index)	{
		this.entry = entry; this.index = index; }

	@Override
	public void onAnimationCancel(android.animation.Animator animation)	{
		// A cancelled run only clears the offset; animationFinished stays unset and the entry is
		// not moved back.
		entry.offset = 0F; }

	@Override
	public void onAnimationEnd(android.animation.Animator animator)	{
		// The flag is set before backToOriPos runs, so that call already sees the animation as
		// finished.
		entry.animationFinished = true;
		entry.backToOriPos(index);
		// Cleared last, after the redraw has been requested; onDraw no longer reads the offset
		// once animationFinished is true.
		entry.offset = 0F;
	}

	@Override
	public void onAnimationRepeat(android.animation.Animator animation) { }

	@Override
	public void onAnimationStart(android.animation.Animator animation) { }
}
