/*
 * Lays out visible children as a grid of equal cells. onMeasure measures each non-GONE child and
 * picks a cell width from the widest child plus a small spacing, or from the column width
 * attribute. It then derives the row and column counts and stores them in itemWidth, maxRows and
 * maxColumns. onLayout reads only those fields, so it places nothing until a measure pass with a
 * nonzero width and at least one child has run. Cells are filled row by row with equal gaps, and
 * inside each cell the first nested view is stretched to fill it and its text views are centered.
 */
package it.zenreno.appmanager.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.zenreno.appmanager.MyDebug;
import it.zenreno.appmanager.R;

public class AdvancedAutoGridLayout extends ViewGroup {
	
	/**
	 * Column count from the last full measure pass; 0 until then.
	 */
	private int maxColumns;
	private int columnWidth;
	/**
	 * Cell width used by onLayout: the column width attribute if set, else the larger of the
	 * measured cell width and the available width split by the column count.
	 */
	private int itemWidth;
	/**
	 * Tallest visible child's measured height, which is also the height given to every cell.
	 */
	private int mMaxHeight;
	/**
	 * Widest visible child plus spacing, then replaced by columnWidth when that is set and capped
	 * at the available width.
	 */
	private int mMaxWidth;
	/**
	 * Row count from the last full measure pass; 0 until then.
	 */
	private int maxRows;

	public AdvancedAutoGridLayout(Context context) {
		super(context);
		init(null, 0);
	}
	
	public AdvancedAutoGridLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init(attrs, 0);
	}

    public AdvancedAutoGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
		init(attrs, defStyle);
    }
	
	/**
	 * Zeroes the grid state and reads the column width attribute; the attribute array is recycled
	 * in finally so it is released even if the read throws.
	 */
	@SuppressLint("ResourceType")
	private void init(AttributeSet attrs, int defStyle) {
		mMaxHeight = 0;
		mMaxWidth = 0;
		itemWidth = 0;
		maxRows = 0;
		maxColumns = 0;

		// Load attributes
		final TypedArray a = getContext().obtainStyledAttributes(
				attrs, R.styleable.AdvancedAutoGridLayout, 0, defStyle);

		try {
			// The column width attribute: a negative value is clamped to 0, and 0 means
			// the cell width comes from the widest child.
			columnWidth = a.getDimensionPixelSize(R.styleable.AdvancedAutoGridLayout_advancedGridColumnWidth, 0);
			if (columnWidth < 0) columnWidth = 0;
		} finally {
			a.recycle();
		}
    }

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		int totalChildCount = getChildCount();
		// A zero in any stored field means no usable measure pass yet, so nothing is placed.
		if (totalChildCount == 0 || itemWidth == 0 || maxColumns == 0
				|| maxRows == 0){
			return;
		}
		// Both edges are counted, so l = 0 and r = 999 give a width of 1000.
		float pxWidth = r - l + 1;
		float pxHeight = b + 1 - t;
		MyDebug.Log_d("___onLayout1___", "pxWidth = " + pxWidth + " - pxHeight = " + pxHeight +
				" - totalChildCount = " + totalChildCount);

		final int childWidth = itemWidth;
		final int nColumns = maxColumns;
		final int nRows = maxRows;
		// Spare space is split into nColumns + 1 equal gaps, one at each edge and one between
		// cells: width 1000 with 2 cells of 300 gives (1000 - 600) / 3 = 133. If the cells
		// overflow, the gap is clamped to 0.
		int xMargin = (int) Math.max(0, (pxWidth - (nColumns * childWidth)) / (nColumns + 1));
		int yMargin = (int) Math.max(0, (pxHeight - (mMaxHeight * nRows)) / (nRows + 1));
		MyDebug.Log_d("___onLayout3___","xSpace = " + xMargin + " -> ySpace = " + yMargin);
		int validChildCount = 0;
		for (int i = 0; i < totalChildCount; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				if (nColumns > 0) {
					// Only visible children are counted, so GONE ones leave no hole; index 5 in 2
					// columns lands in column 1, row 2.
					int tmpLeft = xMargin + ((childWidth + xMargin) * (validChildCount % nColumns));
					int tmpRight = tmpLeft + childWidth;
					int tmpTop = yMargin + ((mMaxHeight + yMargin) * (validChildCount / nColumns));
					int tmpBottom = tmpTop + mMaxHeight;
					child.layout(tmpLeft, tmpTop, tmpRight, tmpBottom);
					MyDebug.Log_d("___child.layout___","left = " + tmpLeft + " - top = " + tmpTop +
							" - right = " + tmpRight + " - bottom = " + tmpBottom + " - Child = " + child);

					// Each cell child is cast to ViewGroup; its first child is resized to fill the
					// whole cell in the cell's own coordinates.
					final View linearLayout = ((ViewGroup) child).getChildAt(0);

					if (linearLayout != null) {
						MyDebug.Log_d("___linearLayout1___", "child is = " + linearLayout);
						// Read before the relayout below, so this is the inner container's
						// previous left edge.
						final int tmpLeftText = linearLayout.getLeft();
						final int tmpRightText = tmpRight - tmpLeft;
						final int tmpBottomText = tmpBottom - tmpTop;
						linearLayout.layout(0, 0, tmpRightText, tmpBottomText);
						MyDebug.Log_d("___linearLayout2___", "child is = " + linearLayout);
						// Stretch the text views to the cell width and center their text
						for (int j = 0; j < ((ViewGroup) linearLayout).getChildCount(); j++) {
							final View insideChild = ((ViewGroup) linearLayout).getChildAt(j);
							if (insideChild instanceof TextView) {
								// Each text view keeps its offset from that previous left edge and
								// gets the same inset on the right, so it spans the cell
								// symmetrically and centered gravity centers the text within it.
								final int newLeft = insideChild.getLeft() - tmpLeftText;
								((TextView) insideChild).setGravity(Gravity.CENTER);
								final String text = (String) ((TextView) insideChild).getText();
								MyDebug.Log_d("___textChild1___", insideChild + " -> text is = " + text);
								insideChild.layout(newLeft, insideChild.getTop(), tmpRightText - newLeft, insideChild.getBottom());
								((TextView) insideChild).setGravity(Gravity.CENTER);
								MyDebug.Log_d("___textChild2___", insideChild + " -> text is = " + text);
							}
						}
					}
					validChildCount++;
				}
			}
		}
	}

	/**
	 * Pressed state on children is shown without the delay used for scrolling containers.
	 */
	@Override
	public boolean shouldDelayChildPressedState() {
		return false;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int totalChildCount = getChildCount();
		if (widthSize != 0 && totalChildCount != 0) {
			final int widthWithoutPadding = widthSize -
					getPaddingRight() - getPaddingLeft();
			MyDebug.Log_d("___onMeasure___", "width = " + widthWithoutPadding +
					" -->> totalChildCount = " + totalChildCount);

			// Measure Sizes
			int validChildCount = 0;
			// Spacing added to each child's width is one density-scaled pixel rounded, times two:
			// density 2.0 gives (int) 2.5 = 2, so 4 px.
			final int minSpacing = (int) (1 * getResources().getDisplayMetrics().density
					+ 0.5f) * 2;
			mMaxWidth = 0;
			mMaxHeight = 0;
			for (int i = 0; i < totalChildCount; i++) {
				final View child = getChildAt(i);
				if (child.getVisibility() != GONE) {
					validChildCount++;
					measureChild(child, widthMeasureSpec, heightMeasureSpec);
					// mMaxWidth and mMaxHeight start from 0 in each pass.
					mMaxWidth = Math.max(mMaxWidth,
							child.getMeasuredWidth() + minSpacing);
					mMaxHeight = Math.max(mMaxHeight,
							child.getMeasuredHeight());
					MyDebug.Log_d("___setMeasuredDimensionChild___", mMaxWidth + " x " +
							mMaxHeight + " -->> child = " + child.getMeasuredWidth() + " x " +
							child.getMeasuredHeight() + " - " + child);
					// Walks two levels into each child for logging only; it casts the child and
					// each of its children to ViewGroup.
					for (int j = 0; j < ((ViewGroup) child).getChildCount(); j++) {
						View nextChild = ((ViewGroup) child).getChildAt(j);
						MyDebug.Log_d("___nextChild___", child + " -> child is = " + nextChild);
						for (int k = 0; k < ((ViewGroup) nextChild).getChildCount(); k++) {
							View finalChild = ((ViewGroup) nextChild).getChildAt(k);
							if (finalChild instanceof TextView) {
								String text = (String) ((TextView) finalChild).getText();
								MyDebug.Log_d("___textChild___", finalChild.getId() + " -> text is = " + text);
							}
						}
					}
				}
			}

			MyDebug.Log_d("___columnWidth___", "columnWidth = " + columnWidth +
					" - mMaxWidth = " + mMaxWidth + " - count = " + validChildCount);
			// A positive column width overrides the measured width, and the result is capped at
			// the available width so at least one column fits.
			if (columnWidth > 0) mMaxWidth = columnWidth;
			if (mMaxWidth > widthWithoutPadding) mMaxWidth = widthWithoutPadding;
			// Falls back to default measuring without touching the stored grid fields, so onLayout
			// keeps the previous values.
			if (mMaxWidth == 0 || validChildCount == 0) {
				// no reported size yet
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				return;
			}

			// Columns are first packed as tightly as fit, then reduced by the empty slots per row:
			// width 1000 and cell 300 give 3 columns, 4 children give 2 rows with 2 empty slots,
			// and 3 - 2 / 2 = 2 columns.
			final int maxPossibleColumns = Math.max(1, widthWithoutPadding /
					mMaxWidth);
			final int rows = (int) Math.ceil((float) validChildCount /
					maxPossibleColumns);
			final int voidsAtTheLastRow = (rows * maxPossibleColumns)
					- validChildCount;
			final int nColumns = maxPossibleColumns
					- (voidsAtTheLastRow / rows);
			MyDebug.Log_d("___Rows*Columns___", "minSpacing = 0 -> "
					+ "maxPossibleColumns = " + maxPossibleColumns + " -> rows = " + rows +
					" -> voidsAtLastRow = " + voidsAtTheLastRow + " -> nColumns = " + nColumns);

			// Height is exactly one tallest cell per row, leaving no room for vertical gaps; the
			// width is the spec size minus padding.
			setMeasuredDimension(widthWithoutPadding, mMaxHeight * rows);

			if (columnWidth > 0)
				itemWidth = columnWidth;
			else {
				// Without a fixed column width, cells widen to share the full width: 1000 / 2 =
				// 500 beats 300, so each cell is 500 px.
				int oldCW = widthWithoutPadding / nColumns;
				itemWidth = Math.max(mMaxWidth, oldCW);
			}
			maxRows = rows;
			maxColumns = nColumns;
		} else {
			// no reported size yet
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

}
