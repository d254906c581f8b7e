/*
 * Finishes a fade-out on a FastScroller. When the animation ends or is cancelled, it sets the
 * target view to GONE and drops the scroller's reference to that animator. The mode picks the
 * target: 0 means the bubble view and bubbleAnimator, and any other value means the scrollbar view
 * and scrollbarAnimator. FastScrollerRunnable creates it with mode 1 for the scrollbar slide-out.
 */
package app.fastscroll;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import it.zenreno.libs.supportutils.fastscroller.FastScroller;

public final class FastScrollerAnimatorListener
extends AnimatorListenerAdapter {

    /**
     * Only 0 is matched, so 1 and every other value act on the scrollbar.
     */
    public final int mode;

    public final FastScroller scroller;

    public FastScrollerAnimatorListener(FastScroller scroller, int mode){
        this.mode = mode;
        this.scroller = scroller;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        // Cancel does the same as end, so an interrupted fade still leaves the view GONE
        // instead of half visible.
        switch (this.mode) {
            case 0:
                super.onAnimationCancel(animator);
                scroller.bubbleView.setVisibility(View.GONE);
                // Clearing the field means the scroller no longer holds the finished bubble
                // animator.
                scroller.bubbleAnimator = null;
                return;
            default:
                super.onAnimationCancel(animator);
                scroller.scrollbarView.setVisibility(View.GONE);
                scroller.scrollbarAnimator = null;
                return;
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (this.mode) {
            case 0:
                super.onAnimationEnd(animator);
                scroller.bubbleView.setVisibility(View.GONE);
                scroller.bubbleAnimator = null;
                return;
            default:
                super.onAnimationEnd(animator);
                // The same finish as a cancel, so a scrollbar faded to alpha 0 also stops taking
                // layout space.
                scroller.scrollbarView.setVisibility(View.GONE);
                scroller.scrollbarAnimator = null;
                return;
        }
    }
}
