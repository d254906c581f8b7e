package it.zenreno.libs.supportutils.fastscroller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.color.MaterialColors;

import it.zenreno.appmanager.R;

import app.fastscroll.EmptyAnimatorListener;
import app.fastscroll.FastScrollerAnimatorListener;
import app.fastscroll.FastScrollerRunnable;
import app.fastscroll.SectionTextProvider;

/**
 * Fast scroller for a vertical RecyclerView: a scrollbar at the end edge whose handle can be
 * dragged to scroll the list, and a bubble beside the handle with the section text of the row
 * under it while dragging. The scrollbar slides out after the list has been idle for a while.
 *
 * <p>Use: {@code FastScroller scroller = new FastScroller(context); scroller.attachRecyclerView(list);}.
 * A scroller that has no parent yet is put in the RecyclerView's overlay and covers the list; one
 * declared in a layout (over the list, same bounds) stays where it is.
 */
public class FastScroller extends FrameLayout {

    /** Scrollbar types, in the order of the app's scrollbar-type setting. */
    public static final int TYPE_HANDLE_BUBBLE = 0;
    public static final int TYPE_HANDLE_NOBUBBLE = 1;
    public static final int TYPE_NOHANDLE = 2;
    public static final int TYPE_NOSCROLLBAR = 3;

    /** When the scrollbar shows, in the order of the app's on-scrolling setting. */
    public static final int SHOW_WHILE_SCROLLING = 0;
    public static final int SHOW_ON_FAST_SCROLL = 1;
    public static final int SHOW_ALWAYS = 2;

    private static final long HIDE_DELAY = 1500L;
    private static final long BUBBLE_HIDE_DELAY = 600L;
    private static final long SHOW_DURATION = 150L;
    private static final long BUBBLE_FADE_DURATION = 200L;
    private static final int HANDLE_HEIGHT_DP = 48;
    private static final int NOHANDLE_WIDTH_DP = 3;
    private static final int EDGE_PADDING_DP = 4;
    private static final int TOUCH_EXTRA_DP = 16;
    private static final int BUBBLE_SIZE_DP = 64;
    private static final int FAST_SCROLL_DP = 48;

    /** The strip at the end edge that holds the track and the handle. */
    public View scrollbarView;
    public TextView bubbleView;
    /** The running hide animations; their listener clears them when they end or are cancelled. */
    public ViewPropertyAnimator scrollbarAnimator;
    public ViewPropertyAnimator bubbleAnimator;

    private final View trackView;
    private final View handleView;
    private final GradientDrawable handleDrawable;
    private final GradientDrawable trackDrawable;

    private RecyclerView recyclerView;
    private SectionTextProvider sectionTextProvider;
    private boolean inOverlay;
    private int scrollbarType = TYPE_HANDLE_BUBBLE;
    private int showMode = SHOW_WHILE_SCROLLING;
    private int handleSizeDp = 8;
    private int bubbleSeparatorDp = 8;

    private boolean dragging;
    private float dragOffset;
    private boolean updatePending;
    private boolean layoutPending;
    private boolean applyingLayout;

    private final Runnable hideRunnable = new FastScrollerRunnable(this, 0);
    private final Runnable hideBubbleRunnable = new FastScrollerRunnable(this, 1);
    private final Runnable updateRunnable = new FastScrollerRunnable(this, 2);
    private final Runnable layoutRunnable = new FastScrollerRunnable(this, 3);

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            if (dragging) {
                return;
            }
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                scheduleHide();
            } else {
                view.removeCallbacks(hideRunnable);
                if (newState == RecyclerView.SCROLL_STATE_SETTLING && showMode == SHOW_ON_FAST_SCROLL) {
                    showScrollbar();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            if (dragging) {
                return;
            }
            updateScrollbar();
            if (dy != 0 && (showMode != SHOW_ON_FAST_SCROLL || Math.abs(dy) >= dpToPx(FAST_SCROLL_DP))) {
                showScrollbar();
                if (view.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    // A scroll made by code ends at once, with no state change to start the timer.
                    scheduleHide();
                }
            }
        }
    };

    /** Routes the list's touches to the scroller while it sits in the list's overlay. */
    private final RecyclerView.OnItemTouchListener itemTouchListener = new RecyclerView.SimpleOnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                return handleTouch(event);
            }
            return dragging;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent event) {
            handleTouch(event);
        }
    };

    private final View.OnLayoutChangeListener layoutChangeListener =
            (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> requestPendingLayout();

    public FastScroller(Context context) {
        this(context, null);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        int primary = MaterialColors.getColor(context, com.google.android.material.R.attr.colorPrimary, Color.DKGRAY);
        int onSurface = MaterialColors.getColor(context, com.google.android.material.R.attr.colorOnSurface, Color.BLACK);
        int container = MaterialColors.getColor(context, com.google.android.material.R.attr.colorPrimaryContainer, primary);
        int onContainer = MaterialColors.getColor(context, com.google.android.material.R.attr.colorOnPrimaryContainer, Color.WHITE);

        FrameLayout scrollbar = new FrameLayout(context);
        trackDrawable = new GradientDrawable();
        trackDrawable.setColor(ColorUtils.setAlphaComponent(onSurface, 0x24));
        trackView = new View(context);
        trackView.setBackground(trackDrawable);
        scrollbar.addView(trackView, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL));
        handleDrawable = new GradientDrawable();
        handleDrawable.setColor(primary);
        handleView = new View(context);
        handleView.setBackground(handleDrawable);
        scrollbar.addView(handleView, new LayoutParams(0, dpToPx(HANDLE_HEIGHT_DP), Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        scrollbarView = scrollbar;
        addView(scrollbarView, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));

        int bubbleSize = dpToPx(BUBBLE_SIZE_DP);
        float radius = bubbleSize / 2f;
        GradientDrawable bubbleDrawable = new GradientDrawable();
        bubbleDrawable.setColor(container);
        // Round but for the corner that points at the handle.
        bubbleDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, dpToPx(4), dpToPx(4), radius, radius});
        bubbleView = new TextView(context);
        bubbleView.setBackground(bubbleDrawable);
        bubbleView.setTextColor(onContainer);
        bubbleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        bubbleView.setGravity(Gravity.CENTER);
        bubbleView.setSingleLine(true);
        bubbleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(bubbleView, new LayoutParams(bubbleSize, bubbleSize, Gravity.TOP | Gravity.END));

        // Both start hidden: the scrollbar out past the edge, the bubble faded.
        scrollbarView.setVisibility(View.GONE);
        scrollbarView.setAlpha(0f);
        scrollbarView.setTranslationX(getHiddenOffset());
        bubbleView.setVisibility(View.GONE);
        bubbleView.setAlpha(0f);
        applySizes();
    }

    /**
     * Joins the scroller to the list: it follows its scrolling and its layout from now on. A
     * scroller with no parent goes into the list's overlay.
     */
    public void attachRecyclerView(RecyclerView list) {
        if (recyclerView == list) {
            return;
        }
        detachRecyclerView();
        recyclerView = list;
        if (list == null) {
            return;
        }
        if (getParent() == null) {
            list.getOverlay().add(this);
            inOverlay = true;
            list.addOnItemTouchListener(itemTouchListener);
        }
        list.addOnScrollListener(scrollListener);
        list.addOnLayoutChangeListener(layoutChangeListener);
        requestPendingLayout();
    }

    /** Undoes attachRecyclerView. */
    public void detachRecyclerView() {
        RecyclerView list = recyclerView;
        if (list == null) {
            return;
        }
        list.removeOnScrollListener(scrollListener);
        list.removeOnLayoutChangeListener(layoutChangeListener);
        list.removeCallbacks(hideRunnable);
        list.removeCallbacks(hideBubbleRunnable);
        list.removeCallbacks(updateRunnable);
        list.removeCallbacks(layoutRunnable);
        updatePending = false;
        layoutPending = false;
        if (inOverlay) {
            list.removeOnItemTouchListener(itemTouchListener);
            list.getOverlay().remove(this);
            inOverlay = false;
        }
        dragging = false;
        recyclerView = null;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * The bubble text comes from this provider; without one, from the list's adapter when it is
     * a SectionTextProvider.
     */
    public void setSectionTextProvider(SectionTextProvider provider) {
        sectionTextProvider = provider;
    }

    /** One of the TYPE_ constants; any other value counts as TYPE_HANDLE_BUBBLE. */
    public void setScrollbarType(int type) {
        scrollbarType = type >= TYPE_HANDLE_BUBBLE && type <= TYPE_NOSCROLLBAR ? type : TYPE_HANDLE_BUBBLE;
        if (scrollbarType == TYPE_NOSCROLLBAR) {
            hideNow();
        }
        applySizes();
        requestPendingLayout();
    }

    /** One of the SHOW_ constants; any other value counts as SHOW_WHILE_SCROLLING. */
    public void setShowMode(int mode) {
        showMode = mode >= SHOW_WHILE_SCROLLING && mode <= SHOW_ALWAYS ? mode : SHOW_WHILE_SCROLLING;
        scheduleHide();
        requestPendingUpdate();
    }

    /** Width of the handle in dp. */
    public void setHandleSize(int sizeDp) {
        handleSizeDp = Math.max(1, sizeDp);
        applySizes();
        requestPendingLayout();
    }

    /** Gap in dp between the bubble and the scrollbar. */
    public void setBubbleSeparator(int separatorDp) {
        bubbleSeparatorDp = Math.max(0, separatorDp);
        applySizes();
        requestPendingLayout();
    }

    public boolean isDragging() {
        return dragging;
    }

    /** Slides the scrollbar in (when the list can scroll) and cancels a pending hide. */
    public void showScrollbar() {
        if (recyclerView == null || scrollbarType == TYPE_NOSCROLLBAR || !isListScrollable()) {
            return;
        }
        recyclerView.removeCallbacks(hideRunnable);
        if (scrollbarAnimator != null) {
            // The hide listener sets the strip GONE on cancel; it is made visible again below.
            scrollbarAnimator.cancel();
        }
        if (scrollbarView.getVisibility() != View.VISIBLE || scrollbarView.getAlpha() < 1f
                || scrollbarView.getTranslationX() != 0f) {
            scrollbarView.setVisibility(View.VISIBLE);
            scrollbarView.animate().translationX(0f).alpha(1f).setDuration(SHOW_DURATION)
                    .setListener(new EmptyAnimatorListener());
        }
    }

    /** Fades the bubble out, unless it is hidden or already fading. */
    public void hideBubble() {
        if (bubbleView.getVisibility() != View.VISIBLE || bubbleAnimator != null) {
            return;
        }
        bubbleAnimator = bubbleView.animate().alpha(0f).setDuration(BUBBLE_FADE_DURATION)
                .setListener(new FastScrollerAnimatorListener(this, 0));
    }

    /** Brings the handle and the visibility up to date with the list (runnable action 2). */
    public static void applyPendingUpdate(FastScroller scroller) {
        scroller.updatePending = false;
        scroller.updateScrollbar();
        if (scroller.showMode == SHOW_ALWAYS && !scroller.dragging) {
            scroller.showScrollbar();
        }
    }

    /**
     * Sizes the scroller to the list when it sits in the list's overlay, where nothing else lays
     * it out, then updates it (runnable action 3).
     */
    public static void applyPendingLayout(FastScroller scroller) {
        scroller.layoutPending = false;
        RecyclerView list = scroller.recyclerView;
        if (list == null) {
            return;
        }
        if (scroller.inOverlay) {
            scroller.applyingLayout = true;
            try {
                scroller.setPadding(0, list.getPaddingTop(), 0, list.getPaddingBottom());
                int width = list.getWidth();
                int height = list.getHeight();
                scroller.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                scroller.layout(0, 0, width, height);
            } finally {
                scroller.applyingLayout = false;
            }
        }
        applyPendingUpdate(scroller);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // In the overlay no parent lays the scroller out, so it does so itself.
        if (inOverlay && !applyingLayout) {
            requestPendingLayout();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached when the scroller is a view of the layout; in the overlay the list's touch
        // listener calls handleTouch.
        if (inOverlay) {
            return false;
        }
        return handleTouch(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (recyclerView != null) {
            recyclerView.removeCallbacks(hideRunnable);
            recyclerView.removeCallbacks(hideBubbleRunnable);
        }
        super.onDetachedFromWindow();
    }

    /** Touch coordinates are the scroller's own, which in the overlay are the list's. */
    private boolean handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!isOnScrollbar(event.getX(), event.getY())) {
                    return false;
                }
                beginDrag(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    dragTo(event.getY());
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    endDrag();
                    return true;
                }
                return false;
            default:
                return dragging;
        }
    }

    /** True on the visible scrollbar strip (widened for the finger) of a draggable type. */
    private boolean isOnScrollbar(float x, float y) {
        if (recyclerView == null || scrollbarView.getVisibility() != View.VISIBLE
                || (scrollbarType != TYPE_HANDLE_BUBBLE && scrollbarType != TYPE_HANDLE_NOBUBBLE)
                || !isListScrollable()) {
            return false;
        }
        if (y < scrollbarView.getTop() || y > scrollbarView.getBottom()) {
            return false;
        }
        int extra = dpToPx(TOUCH_EXTRA_DP);
        if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            return x <= scrollbarView.getRight() + extra;
        }
        return x >= scrollbarView.getLeft() - extra;
    }

    private void beginDrag(float y) {
        dragging = true;
        recyclerView.stopScroll();
        recyclerView.removeCallbacks(hideRunnable);
        recyclerView.removeCallbacks(hideBubbleRunnable);
        ViewGroup parent = (ViewGroup) recyclerView.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        showScrollbar();
        handleView.setPressed(true);
        float handleTop = scrollbarView.getTop() + handleView.getTranslationY();
        // Grabbing the handle keeps the finger where it took it; a touch on the track brings the
        // handle's middle under the finger.
        if (y >= handleTop && y <= handleTop + handleView.getHeight()) {
            dragOffset = y - handleTop;
        } else {
            dragOffset = handleView.getHeight() / 2f;
        }
        dragTo(y);
    }

    private void dragTo(float y) {
        float travel = scrollbarView.getHeight() - handleView.getHeight();
        float proportion = travel > 0 ? (y - scrollbarView.getTop() - dragOffset) / travel : 0f;
        proportion = Math.max(0f, Math.min(1f, proportion));
        setHandlePosition(proportion);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int itemCount = adapter != null ? adapter.getItemCount() : 0;
        if (itemCount == 0) {
            return;
        }
        int position = Math.min(itemCount - 1, (int) (proportion * itemCount));
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
        if (scrollbarType == TYPE_HANDLE_BUBBLE) {
            SectionTextProvider provider = getSectionTextProvider();
            CharSequence text = provider != null ? provider.getSectionText(position) : null;
            if (!TextUtils.isEmpty(text)) {
                bubbleView.setText(text);
                showBubble();
            } else {
                hideBubble();
            }
        }
    }

    private void endDrag() {
        dragging = false;
        handleView.setPressed(false);
        if (showMode == SHOW_ALWAYS) {
            recyclerView.postDelayed(hideBubbleRunnable, BUBBLE_HIDE_DELAY);
        } else {
            recyclerView.postDelayed(hideRunnable, HIDE_DELAY);
        }
    }

    private void showBubble() {
        if (bubbleAnimator != null) {
            // The fade listener sets the bubble GONE on cancel; it is made visible again below.
            bubbleAnimator.cancel();
        }
        bubbleView.setVisibility(View.VISIBLE);
        if (bubbleView.getAlpha() < 1f) {
            bubbleView.animate().alpha(1f).setDuration(SHOW_DURATION).setListener(new EmptyAnimatorListener());
        }
    }

    private void scheduleHide() {
        if (recyclerView == null || dragging || showMode == SHOW_ALWAYS) {
            return;
        }
        recyclerView.removeCallbacks(hideRunnable);
        recyclerView.postDelayed(hideRunnable, HIDE_DELAY);
    }

    /** Hides scrollbar and bubble at once, with no animation. */
    private void hideNow() {
        if (scrollbarAnimator != null) {
            scrollbarAnimator.cancel();
        }
        if (bubbleAnimator != null) {
            bubbleAnimator.cancel();
        }
        scrollbarView.animate().cancel();
        bubbleView.animate().cancel();
        scrollbarView.setVisibility(View.GONE);
        scrollbarView.setAlpha(0f);
        scrollbarView.setTranslationX(getHiddenOffset());
        bubbleView.setVisibility(View.GONE);
        bubbleView.setAlpha(0f);
    }

    /** Puts the handle where the list's scroll offset is; hides all when the list cannot scroll. */
    private void updateScrollbar() {
        if (recyclerView == null) {
            return;
        }
        if (scrollbarType == TYPE_NOSCROLLBAR || !isListScrollable()) {
            hideNow();
            return;
        }
        if (dragging) {
            return;
        }
        int range = recyclerView.computeVerticalScrollRange();
        int extent = recyclerView.computeVerticalScrollExtent();
        int offset = recyclerView.computeVerticalScrollOffset();
        setHandlePosition(offset / (float) (range - extent));
    }

    private void setHandlePosition(float proportion) {
        float proportionClamped = Math.max(0f, Math.min(1f, proportion));
        int handleHeight = dpToPx(HANDLE_HEIGHT_DP);
        float handleTop = proportionClamped * Math.max(0, scrollbarView.getHeight() - handleHeight);
        handleView.setTranslationY(handleTop);
        int bubbleSize = dpToPx(BUBBLE_SIZE_DP);
        // The bubble's lower end corner points at the handle's middle.
        float bubbleTop = scrollbarView.getTop() + handleTop + handleHeight / 2f - bubbleSize;
        float maxTop = getHeight() - getPaddingBottom() - bubbleSize;
        bubbleView.setTranslationY(Math.max(getPaddingTop(), Math.min(maxTop, bubbleTop)) - bubbleView.getTop());
    }

    private boolean isListScrollable() {
        return recyclerView != null
                && recyclerView.computeVerticalScrollRange() > recyclerView.computeVerticalScrollExtent();
    }

    private SectionTextProvider getSectionTextProvider() {
        if (sectionTextProvider != null) {
            return sectionTextProvider;
        }
        RecyclerView.Adapter adapter = recyclerView != null ? recyclerView.getAdapter() : null;
        return adapter instanceof SectionTextProvider ? (SectionTextProvider) adapter : null;
    }

    /** Widths from the handle size and the type; the bubble keeps the separator from the strip. */
    private void applySizes() {
        int handleWidth = scrollbarType == TYPE_NOHANDLE ? dpToPx(NOHANDLE_WIDTH_DP) : dpToPx(handleSizeDp);
        int stripWidth = handleWidth + 2 * dpToPx(EDGE_PADDING_DP);
        handleView.getLayoutParams().width = handleWidth;
        handleDrawable.setCornerRadius(handleWidth / 2f);
        int trackWidth = Math.max(dpToPx(2), handleWidth / 3);
        trackView.getLayoutParams().width = trackWidth;
        trackDrawable.setCornerRadius(trackWidth / 2f);
        // Without a handle the strip is a plain position indicator, with no track.
        trackView.setVisibility(scrollbarType == TYPE_NOHANDLE ? View.INVISIBLE : View.VISIBLE);
        scrollbarView.getLayoutParams().width = stripWidth;
        ((MarginLayoutParams) bubbleView.getLayoutParams()).setMarginEnd(stripWidth + dpToPx(bubbleSeparatorDp));
        handleView.requestLayout();
        trackView.requestLayout();
        scrollbarView.requestLayout();
        bubbleView.requestLayout();
    }

    private void requestPendingUpdate() {
        if (recyclerView != null && !updatePending) {
            updatePending = true;
            recyclerView.post(updateRunnable);
        }
    }

    private void requestPendingLayout() {
        if (recyclerView != null && !layoutPending) {
            layoutPending = true;
            recyclerView.post(layoutRunnable);
        }
    }

    private int getHiddenOffset() {
        // The same slide distance as the hide step of FastScrollerRunnable.
        return getResources().getDimensionPixelSize(R.dimen.fastscroll_hidden_offset);
    }

    private int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
