/*
 * Lays children out in a grid whose column count either stays at the XML columnCount or is
 * recomputed on every measure from the available width. The constructor reads the sizing flags
 * once. onMeasure lets GridLayout measure, works out a new count from either a fixed minimum
 * column width or the widest child, and sets it. The columnCount field mirrors whatever was last
 * passed to setColumnCount.
 */
package it.zenreno.libs.supportutils.autogridlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.gridlayout.widget.GridLayout;

import it.zenreno.appmanager.R;

public class AutoGridLayout extends GridLayout {

  /**
   * Not final because setColumnCount rewrites it; it holds the XML value until an automatic count
   * replaces it.
   */
  public int columnCount;
  /**
   * Pixel width per column; 0 means no minimum was given, and measure then sizes columns from the
   * children.
   */
  public final int minColumnWidth;
  public final boolean fixedColumns;
  public final boolean measureChildren;
  public final boolean includeGone;

  public AutoGridLayout(Context context, AttributeSet attrs) {
    super(context, attrs, 0);

    TypedArray styledAttrs = null;
    try {
      styledAttrs = getContext()
          .obtainStyledAttributes(attrs, R.styleable.AutoGridLayout,0,0);
      minColumnWidth = styledAttrs.getDimensionPixelSize(R.styleable.AutoGridLayout_autoGridMinColumnWidth, 0);
      fixedColumns = styledAttrs.getBoolean(R.styleable.AutoGridLayout_autoGridFixedColumns,false);
      measureChildren = styledAttrs.getBoolean(R.styleable.AutoGridLayout_autoGridMeasureChildren,false);
      includeGone = styledAttrs.getBoolean(R.styleable.AutoGridLayout_autoGridIncludeGone,false);

      int[] attrsArray = {
        android.R.attr.columnCount
      };
      styledAttrs.recycle();
      styledAttrs = getContext()
          .obtainStyledAttributes(attrs, attrsArray,0,0);
      // Falls back to 10 when the XML sets no columnCount.
      columnCount = styledAttrs.getInt(0, 10);
    } finally {
      if (styledAttrs != null) {
        styledAttrs.recycle();
      }
    }
    // The override below also stores the count in columnCount: fixed columns keep the XML value
    // read above, the others start from 1 and are counted at measure.
    setColumnCount(fixedColumns ? columnCount : 1);
  }

  /**
   * super measures with the column count from before this call, and again once the count has
   * been worked out below.
   */
  @Override public final void onMeasure(int widthMeasureSpec,
      int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec,
      heightMeasureSpec);

    int availableWidth = MeasureSpec.getSize(widthMeasureSpec);

    /* If column count is fixed, just measure */
    if (!fixedColumns) {

      // A width of 0, as with an unspecified spec, gives no basis for a count, so the current
      // count is set again.
      if (availableWidth > 0) {

        int originalColumnsCount = 1;

        /* Default sizing behaviour */
        if (!measureChildren && minColumnWidth != 0) {

          // Example: 1000 px wide with 20 px padding on each side and a 200 px minimum gives 960 /
          // 200 = 4 columns; a result of 0 is raised to 1.
          availableWidth -= getPaddingRight()+getPaddingLeft();

        /* Calculate the number of columns using the given column width  */
          int columnsCount = Math.max(originalColumnsCount, availableWidth / minColumnWidth);
          // If setting the count throws, the exception is dropped and the previous count stays in
          // force.
          try {
            setColumnCount(columnsCount);
          } catch (Exception ex) {
          }
        } else {

        /* Size to fit content sizing behaviour */
          int maxChildWidth    = 0;
          int maxChildHeight   = 0;
          for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            int childWidth = 0;
            int childHeight = 0;
            // Gone children are skipped unless includeGone is set, so hidden views do not widen
            // the columns.
            if (child.getVisibility() != View.GONE || includeGone) {
              measureChild(child, widthMeasureSpec, heightMeasureSpec);

              int leftMargin = 0;
              int rightMargin = 0;
              int topMargin = 0;
              int bottomMargin = 0;
              // If the layout params are not MarginLayoutParams, the cast throws and all margins
              // stay 0.
              try {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                if (lp != null) {
                  leftMargin = lp.leftMargin;
                  rightMargin = lp.rightMargin;
                  topMargin = lp.topMargin;
                  bottomMargin = lp.bottomMargin;
                }
              } catch (Exception ex) {
              }
              childWidth = leftMargin + rightMargin + child.getMeasuredWidth();
              childHeight = topMargin + bottomMargin + child.getMeasuredHeight();

              maxChildWidth = Math.max(maxChildWidth, childWidth);
              maxChildHeight = Math.max(maxChildHeight, childHeight);
            }
          }

          // Example: 960 px after padding and a widest child of 300 px including margins gives 3
          // columns; with no measured width the count stays 1.
          availableWidth -= getPaddingRight()+getPaddingLeft();
          if (maxChildWidth > 0)
            originalColumnsCount = Math.max(originalColumnsCount, availableWidth / maxChildWidth);

        /* Calculate the number of columns using the max column width */
          try {
            setColumnCount(originalColumnsCount);
          } catch (Exception ex) {
          }
        }
      } else {
        setColumnCount(columnCount);
      }
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }

  /**
   * Every count change, including those from the constructor and onMeasure, goes through here, so
   * the field and the grid agree.
   */
  @Override
  public void setColumnCount(int count)
  {
    super.setColumnCount(count);
    columnCount = count;
  }
}
