/*
 * Extends LinearLayoutManager so that while scrolling forward RecyclerView's prefetcher prepares
 * more items past the visible edge than the single adjacent item the superclass registers. The
 * count is set through setPreloadItemCount and stored minus one, because the superclass already
 * supplies the first item. An OrientationHelper built at construction measures how far the edge
 * child reaches past the padded end, and that distance goes with each extra position.
 */
package it.zenreno.appmanager.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

public class PreloadLinearLayoutManager extends LinearLayoutManager {

    /**
     * Positions registered beyond the one the superclass adds; 0 by default, so the layout behaves
     * like a plain LinearLayoutManager until setPreloadItemCount is called.
     */
    private int mAdditionalAdjacentPrefetchItemCount = 0;

    private OrientationHelper mOrientationHelper;

    private void init()
    {
        mOrientationHelper = OrientationHelper.createOrientationHelper(this, getOrientation());
    }

    public PreloadLinearLayoutManager(Context context)
    {
        super(context);
        init();
    }

    public PreloadLinearLayoutManager(Context context, int orientation, boolean reverseLayout)
    {
        super(context, orientation, reverseLayout);
        init();
    }

    public PreloadLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, RecyclerView.LayoutManager.LayoutPrefetchRegistry layoutPrefetchRegistry) {
        // the adjacent item, as LinearLayoutManager registers it
        super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
        // Only the scroll delta along the layout axis counts; its sign gives the direction.
        int direction =  getOrientation() == HORIZONTAL ? dx : dy;

        // With no children there is no edge child to measure from, and a zero delta gives no
        // direction.
        if (getChildCount() == 0 || direction == 0) {
            return;
        }

        direction = direction > 0 ? 1 : -1;

        final View closestChild = getChildClosest(direction);
        final int closestPos = getPosition(closestChild);
        // This is the position just past the edge child, which super registered. The loop below
        // registers only positions after it.
        int start = closestPos + direction;
        // Extra items beyond the adjacent one are only prefetched when scrolling forward
        if (direction > 0) {
            // Pixels by which the edge child overhangs the usable end; negative when it ends
            // short, and clamped to 0 below.
            int distance = mOrientationHelper.getDecoratedEnd(closestChild) - mOrientationHelper.getEndAfterPadding();
            // With setPreloadItemCount(4) the extra count is 3; if the last visible child is at
            // 10, start is 11 (added by super) and this loop adds 12, 13 and 14.
            for (int i = start + 1; i < start + 1 + mAdditionalAdjacentPrefetchItemCount; i++) {
                // Positions below 0 or not below state.getItemCount() are skipped.
                if (i >= 0 && i < state.getItemCount()) {
                    layoutPrefetchRegistry.addPosition(i, Math.max(0, distance));
                }
            }
        }
    }

    private View getChildClosest(int direction) {
        // Index 0 for backward scrolling, the last child index for forward.
        int index = direction == -1 ? 0 : getChildCount() - 1;
        return getChildAt(index);
    }

    public void setPreloadItemCount(int adjacentPreloadItemCount) {
        // A count of 1 means only the adjacent item, which the superclass already covers, so it
        // stores 0 extras.
        if (adjacentPreloadItemCount < 1) {
            throw new IllegalArgumentException("adjacentPrefetchItemCount must not smaller than 1!");
        }
        mAdditionalAdjacentPrefetchItemCount = adjacentPreloadItemCount - 1;
    }
}
