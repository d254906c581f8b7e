/*
 * Runs one of four deferred FastScroller tasks chosen by action. 0 hides the bubble and slides the
 * scrollbar out, 1 only hides the bubble, 2 applies a pending update, and any other value applies
 * a pending layout.
 */
package app.fastscroll;

import it.zenreno.appmanager.R;
import it.zenreno.libs.supportutils.fastscroller.FastScroller;

public final class FastScrollerRunnable implements Runnable {

    public final int action;

    public final FastScroller scroller;

    public FastScrollerRunnable(FastScroller scroller, int action) {
        this.action = action;
        this.scroller = scroller;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                // Hides the bubble, then slides the scrollbar out while fading it
                scroller.hideBubble();
                // The offset is read in whole pixels, and the scrollbar moves that far along X
                // while fading to alpha 0 over 300 ms.
                float hiddenOffset = scroller.getResources().getDimensionPixelSize(R.dimen.fastscroll_hidden_offset);
                // The mode 1 listener sets the scrollbar GONE and nulls scrollbarAnimator when
                // this fade ends or is cancelled.
                scroller.scrollbarAnimator = scroller.scrollbarView.animate().translationX(hiddenOffset).alpha(0.0F)
                        .setDuration(300L).setListener(new FastScrollerAnimatorListener(scroller, 1));
                return;
            }
            case 1:
                scroller.hideBubble();
                return;
            case 2:
                FastScroller.applyPendingUpdate(scroller);
                return;
            default:
                FastScroller.applyPendingLayout(scroller);
                return;
        }
    }
}
