/*
 * A grid of AlternateMaterialButton children that act as one toggle group, holding the checked
 * buttons as a set of view ids in single or multiple selection. addView sets up each button, saves
 * its original corner sizes in cornerData by child index and merges its checked state into the
 * set. setCheckedIds is the only writer of checkedIds; it pushes the new states to the children
 * and tells listeners about each id whose membership changed. Before each measure,
 * updateChildShapes squares inner corners and adjustChildMargins overlaps neighbouring strokes,
 * both counting grid cells by column span. Before each draw, sortChildren reorders drawing with
 * the comparator, and any press or checked change invalidates so this runs again.
 */
package it.zenreno.libs.supportutils.materialviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.gridlayout.widget.GridLayout;

import buttonlisteners.OnButtonCheckedListener;

import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.internal.ViewUtils;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

import it.zenreno.appmanager.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class AlternateMaterialButtonToggleGroup extends GridLayout {
    public static final int DEFAULT_CHILD_INDEX = 0;
    /**
     * One entry per child, in child order, holding the corner sizes the button had when it was
     * added; addView appends, onViewRemoved removes by index, and updateChildShapes reads entry l
     * for child l.
     */
    public final ArrayList<CornerData> cornerData = new ArrayList<>();
    /**
     * Child indexes in the order they are drawn, rebuilt by sortChildren on every dispatchDraw; it
     * is null before the first draw, and getChildDrawingOrder then returns indexes unchanged.
     */
    public Integer[] childDrawingOrder;
    public boolean singleSelection;
    // A press changes the drawing order, so the group redraws.
    public final AlternateMaterialButton.OnPressedChangeListener pressedChangeListener = (button, isPressed) -> invalidate();
    /**
     * Listeners are called in the order they were added, and adding the same listener again has no
     * effect.
     */
    public final LinkedHashSet<OnButtonCheckedListener> checkedChangeListeners = new LinkedHashSet<>();
    public final ChildOrderComparator childOrderComparator = new ChildOrderComparator(this);
    /**
     * Read from the checkedButton attribute, but applied only in onFinishInflate, once the
     * inflated children exist.
     */
    public final int initialCheckedId;
    /**
     * Checked only in updateCheckedState, where it stops the last remaining checked id from being
     * removed.
     */
    public boolean selectionRequired;
    /**
     * True only while setCheckedIds calls setChecked on a child; nothing in this class reads it.
     */
    public boolean updatingChildren = false;
    /**
     * Replaced by a fresh copy in setCheckedIds rather than changed in place.
     */
    public HashSet<Integer> checkedIds = new HashSet<>();

    public AlternateMaterialButtonToggleGroup(Context context, AttributeSet attrs) {
        // The context is wrapped in the material theme overlay so the group's default style
        // applies to it and to its inflated children.
        super(MaterialThemeOverlay.wrap(context, attrs, R.attr.materialButtonToggleGroupStyle, R.style.Widget_AppManager_MaterialButtonToggleGroup), attrs, R.attr.materialButtonToggleGroupStyle);

        TypedArray a =
                ThemeEnforcement.obtainStyledAttributes(
                        getContext(),
                        attrs,
                        R.styleable.MaterialButtonToggleGroup,
                        R.attr.materialButtonToggleGroupStyle,
                        R.style.Widget_AppManager_MaterialButtonToggleGroup);
        // Runs before any child exists, so the child loop in setSingleSelection does nothing; if
        // the attribute is true the mode changes from the field's default false and the empty set
        // is stored.
        setSingleSelection(a.getBoolean(R.styleable.MaterialButtonToggleGroup_singleSelection, false));
        initialCheckedId = a.getResourceId(R.styleable.MaterialButtonToggleGroup_checkedButton, View.NO_ID);
        selectionRequired = a.getBoolean(R.styleable.MaterialButtonToggleGroup_selectionRequired, false);
        // By default the group's children are drawn by the order they are added to the group.
        // To draw the checked viewed on top of the other views we need to set this to true. Then the
        // order will be determined by comparing the checked with a non checked state.
        setChildrenDrawingOrderEnabled(true);

        // No children exist yet here; buttons added later pick up the state in addView.
        setEnabled(a.getBoolean(R.styleable.MaterialButtonToggleGroup_android_enabled, true));
        a.recycle();

        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    public void setSingleSelection(int singleSelectionId) {
        // Takes a boolean resource id and resolves it before delegating.
        setSingleSelection(getResources().getBoolean(singleSelectionId));
    }

    /**
     * Changing the mode empties the checked set through setCheckedIds, so listeners hear an
     * unchecked event for each button that was checked. The accessibility class of every child is
     * reset on each call, even when the mode is unchanged.
     */
    public void setSingleSelection(boolean singleSelection) {
        if (this.singleSelection != singleSelection) {
            this.singleSelection = singleSelection;
            setCheckedIds(new HashSet<>());
        }

        for (int i = 0; i < getChildCount(); i++) {
            AlternateMaterialButton button = (AlternateMaterialButton) getChildAt(i);
            String childClassName = singleSelection ? RadioButton.class.getName() : ToggleButton.class.getName();
            button.setA11yClassName(childClassName);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Every child is cast to AlternateMaterialButton, which holds because addView refuses
        // other views.
        for (int i = 0; i < getChildCount(); i++) {
            AlternateMaterialButton child = (AlternateMaterialButton) getChildAt(i);
            child.setEnabled(enabled);
        }
    }

    public void setSelectionRequired(boolean selectionRequired) {
        this.selectionRequired = selectionRequired;
    }

    /**
     * The listener is told of every button that becomes checked or unchecked.
     */
    public void addOnButtonCheckedListener(OnButtonCheckedListener listener) {
        checkedChangeListeners.add(listener);
    }

    @Override
    public final void onFinishInflate() {
        // The initial id goes straight to setCheckedIds, bypassing updateCheckedState, so the set
        // becomes exactly that id and any button checked in XML is unchecked.
        super.onFinishInflate();
        if (initialCheckedId != View.NO_ID) {
            setCheckedIds(Collections.singleton(initialCheckedId));
        }

    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Reports one row with a column per visible button, not hierarchical; selection mode 1 is
        // single and 2 is multiple in CollectionInfoCompat.
        AccessibilityNodeInfoCompat.wrap(info).setCollectionInfo(
                AccessibilityNodeInfoCompat.CollectionInfoCompat.obtain(
                        1,
                        getVisibleButtonCount(),
                        false,
                        singleSelection ? 1 : 2));
    }

    /**
     * Counts every child that is not GONE, so INVISIBLE buttons are still counted.
     */
    private int getVisibleButtonCount() {
        int visibleButtonCount = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((child instanceof AlternateMaterialButton) && isChildVisible(i)) {
                visibleButtonCount++;
            }
        }
        return visibleButtonCount;
    }

    /**
     * Returns -1 when the group is empty or every child is GONE; getLastVisibleChildIndex does the
     * same from the other end.
     */
    private int getFirstVisibleChildIndex() {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (isChildVisible(i)) {
                return i;
            }
        }
        return -1;
    }

    private int getLastVisibleChildIndex() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (isChildVisible(i)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Any other view is logged and dropped, never added to the group.
        if (!(child instanceof AlternateMaterialButton)) {
            Log.e("MButtonToggleGroup", "Child views must be of type MaterialButton.");
            return;
        }
        super.addView(child, index, params);
        AlternateMaterialButton button = (AlternateMaterialButton) child;

        // The id must exist before updateCheckedState, which rejects -1, the value of View.NO_ID.
        setGeneratedIdIfNeeded(button);
        setupButtonChild(button);

        final boolean isChecked = button.isChecked();
        updateCheckedState(button.getId(), isChecked);

        // The corner sizes are captured here, before updateChildShapes first overwrites them, so
        // the original radii stay available for the outer corners.
        ShapeAppearanceModel shapeAppearanceModel = button.getShapeAppearanceModel();
        cornerData.add(
                new CornerData(
                        shapeAppearanceModel.getTopLeftCornerSize(),
                        shapeAppearanceModel.getBottomLeftCornerSize(),
                        shapeAppearanceModel.getTopRightCornerSize(),
                        shapeAppearanceModel.getBottomRightCornerSize()));

        button.setEnabled(isEnabled());

        ViewCompat.setAccessibilityDelegate(button, new ButtonAccessibilityDelegate(this));
    }

    /**
     * Returns -1 in multiple-selection mode even when buttons are checked; in single mode the set
     * holds at most one id from the shown paths, so the first element is the one.
     */
    public int getCheckedButtonId() {
        return singleSelection && !checkedIds.isEmpty()
                ? checkedIds.iterator().next()
                : -1;
    }

    /**
     * Walks the children rather than the set, so the ids come out in child order; ids in the set
     * with no matching child are left out.
     */
    public List<Integer> getCheckedButtonIds() {
        ArrayList<Integer> checkedButtonIds = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            final AlternateMaterialButton button = (AlternateMaterialButton) getChildAt(i);
            final int id = button.getId();
            if (checkedIds.contains(id)) {
                checkedButtonIds.add(id);
            }
        }
        return checkedButtonIds;
    }

    /**
     * Update the checked state of the given button.
     *
     * @param buttonId  The ID of the checked button.
     * @param isChecked {@code true} if the button is checked, {@code false} otherwise.
     */
    public final void updateCheckedState(int buttonId, boolean isChecked) {
        // -1 is View.NO_ID, the value of a button without an id.
        if (buttonId == -1) {
            Log.e("MButtonToggleGroup", "Button ID is not valid: " + buttonId);
            return;
        }

        // Works on a copy so setCheckedIds can compare the old and new sets. For example, with {A}
        // checked, checking B gives {B} in single mode and {A, B} in multiple mode.
        Set<Integer> newCheckedIds = new HashSet<>(checkedIds);

        if (isChecked && !newCheckedIds.contains(buttonId)) {
            if (singleSelection && !newCheckedIds.isEmpty()) {
                newCheckedIds.clear();
            }
            newCheckedIds.add(buttonId);
        } else if (!isChecked && newCheckedIds.contains(buttonId)) {
            // When selection is required the last checked button stays checked.
            if (!selectionRequired || newCheckedIds.size() > 1) {
                newCheckedIds.remove(buttonId);
            }
        } else {
            // The requested state already holds, so nothing is stored and no listener fires.
            return;
        }

        // When selectionRequired kept the last id, the set is unchanged but still stored, and that
        // call sets the unchecked button back to checked.
        setCheckedIds(newCheckedIds);
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        // Sorting must come before super.dispatchDraw, which asks getChildDrawingOrder for each
        // position.
        sortChildren();
        super.dispatchDraw(canvas);
    }

    private void sortChildren() {
        // A TreeMap keyed by the comparator yields its values in key order, so the array lists
        // child indexes from the first drawn to the last.
        Map<AlternateMaterialButton, Integer> buttonToIndexMap = new TreeMap<>(childOrderComparator);
        for (int i = 0; i < getChildCount(); i++) {
            buttonToIndexMap.put((AlternateMaterialButton) getChildAt(i), i);
        }
        childDrawingOrder = buttonToIndexMap.values().toArray(new Integer[0]);
    }

    @Override
    public final int getChildDrawingOrder(int childCount, int i) {
        // Falls back to drawing order equal to child order when no sorted order exists or it holds
        // fewer entries than asked for.
        if (childDrawingOrder == null || i >= childDrawingOrder.length) {
            Log.w("MButtonToggleGroup", "Child order wasn't updated");
            return i;
        } else {
            return childDrawingOrder[i];
        }
    }

    /**
     * Adjust margins of child buttons to create an overlapping effect between adjacent buttons.
     */
    public final void adjustChildMargins() {
        // cInd below is the grid cell of the current child; it starts at the first visible child's
        // index plus its span. For example, with 3 columns and child 0 spanning 2, child 1 sits in
        // cell 2 (row 0, column 2) and gets a negative start margin, while child 2 sits in cell 3
        // (row 1, column 0) and gets a negative top margin.
        int firstVisibleIndex = getFirstVisibleChildIndex();
        if (firstVisibleIndex == -1) {
            return;
        }
        int lastVisibleIndex = getLastVisibleChildIndex();
        int columnCount = getColumnCount();
        // A single row is laid out like a plain horizontal or vertical group.
        if (lastVisibleIndex / columnCount == 0) {
            columnCount = 0;
        }
        int cInd = ((AlternateMaterialButton) getChildAt(firstVisibleIndex)).getAlternateColumnSpan()
                + firstVisibleIndex;
        for (int l = firstVisibleIndex + 1; l < getChildCount(); l++) {
            final AlternateMaterialButton child = (AlternateMaterialButton) getChildAt(l);
            AlternateMaterialButton prev = (AlternateMaterialButton) getChildAt(l - 1);
            // The overlap is the thinner of the two strokes, so neither button loses more than its
            // own border.
            int strokeOffset = Math.min(child.getStrokeWidth(), prev.getStrokeWidth());
            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
            // Layout params of another type are converted so the grid margins can be set.
            GridLayout.LayoutParams toggleGroupLayoutParams =
                    layoutParams instanceof GridLayout.LayoutParams
                            ? (GridLayout.LayoutParams) layoutParams
                            : new GridLayout.LayoutParams(layoutParams);
            // A column count of 1 also goes to the line branch, which then follows the grid's
            // orientation.
            if (columnCount > 1) {
                // Grid: overlap the stroke with the cell above and the cell at the start.
                int row = cInd / columnCount;
                int column = cInd - row * columnCount;
                toggleGroupLayoutParams.setMarginEnd(0);
                if (row > 0) {
                    toggleGroupLayoutParams.topMargin = -strokeOffset;
                }
                if (column > 0) {
                    toggleGroupLayoutParams.setMarginStart(-strokeOffset);
                }
            } else {
                if (getOrientation() == LinearLayout.HORIZONTAL) {
                    toggleGroupLayoutParams.setMarginEnd(0);
                    toggleGroupLayoutParams.setMarginStart(-strokeOffset);
                    toggleGroupLayoutParams.topMargin = 0;
                } else {
                    toggleGroupLayoutParams.bottomMargin = 0;
                    toggleGroupLayoutParams.topMargin = -strokeOffset;
                    toggleGroupLayoutParams.setMarginStart(0);
                }
            }
            child.setLayoutParams(toggleGroupLayoutParams);
            cInd += child.getAlternateColumnSpan();
        }
        // Reset the margins of the first visible child.
        if (getChildCount() == 0 || firstVisibleIndex == -1) {
            return;
        }
        final AlternateMaterialButton firstChild = (AlternateMaterialButton) getChildAt(firstVisibleIndex);
        // In a vertical group only the vertical margins are reset; in every other case all
        // horizontal margins are reset.
        GridLayout.LayoutParams firstChildParams = (GridLayout.LayoutParams) firstChild.getLayoutParams();
        if (getOrientation() == LinearLayout.VERTICAL) {
            firstChildParams.topMargin = 0;
            firstChildParams.bottomMargin = 0;
            return;
        }
        firstChildParams.setMarginEnd(0);
        firstChildParams.setMarginStart(0);
        firstChildParams.leftMargin = 0;
        firstChildParams.rightMargin = 0;
    }

    public final void updateChildShapes() {
        final int childCount = getChildCount();
        // Both indexes start as child indexes and are turned into cell indexes inside the loop.
        int firstVisibleIndex = getFirstVisibleChildIndex();
        int lastVisibleIndex = getLastVisibleChildIndex();

        // Cell index of the current child, counting column spans.
        int cInd = 0;
        for (int l = 0; l < childCount; l++) {
            AlternateMaterialButton child = (AlternateMaterialButton) getChildAt(l);
            if (child.getVisibility() == View.GONE) {
                // A gone child takes no cell, so the first and last cells come one earlier.
                firstVisibleIndex--;
                lastVisibleIndex--;
                continue;
            }
            int cSpan = child.getAlternateColumnSpan();
            // Turns the last visible child index into a cell index by adding the extra span of
            // each visible child before it. For example, children at 0..2 with spans 1, 2, 1 give
            // a last cell of 2 + 1 = 3.
            if (l != getLastVisibleChildIndex()) lastVisibleIndex += (cSpan - 1);
            ShapeAppearanceModel.Builder builder = child.getShapeAppearanceModel().toBuilder();
            // Starts from the corner sizes saved in addView, not the current shape, which may
            // already have been squared by an earlier pass.
            CornerData data = cornerData.get(l);

            // With more than one visible cell only the outer corners of the group stay rounded;
            // a single cell keeps its own corners.
            if (firstVisibleIndex != lastVisibleIndex) {
                int columnCount = getColumnCount();
                int row = cInd / columnCount;
                // nextRow differs from row when the next cell wraps, meaning this cell ends its
                // row. With 3 columns, cell 2 has row 0, nextRow 1 and column 2, so it keeps only
                // its top-right corner.
                int nextRow = (cInd + 1) / columnCount;
                int column = cInd - row * columnCount;
                int lastRow = lastVisibleIndex / columnCount;
                // All visible children fit in the first row, so the group is shaped as a line.
                if (lastRow == 0) {
                    columnCount = 0;
                }
                CornerSize noCorner = CornerData.noCorner;
                if (columnCount > 1) {
                    if (cInd == firstVisibleIndex) {
                        // A first cell spanning more than one column also keeps its top-right
                        // corner.
                        data = (cSpan == 1) ? new CornerData(data.topLeft, noCorner, noCorner, noCorner) : new CornerData(data.topLeft, noCorner, data.topRight, noCorner);
                    } else if (cInd == lastVisibleIndex) {
                        // The last cell keeps only its bottom-right corner, while the first cell
                        // of the last row keeps only its bottom-left.
                        data = new CornerData(noCorner, noCorner, noCorner, data.bottomRight);
                    } else if (row == lastRow && column == 0) {
                        data = new CornerData(noCorner, data.bottomLeft, noCorner, noCorner);
                    } else if (row == 0 && row != nextRow) {
                        data = new CornerData(noCorner, noCorner, data.topRight, noCorner);
                    } else {
                        // An inner cell keeps no corner data and is squared by
                        // builder.setAllCornerSizes(0.0F) below.
                        data = null;
                    }
                } else {
                    // In a vertical line the first child keeps its top corners and the last child
                    // its bottom corners.
                    boolean h = getOrientation() == LinearLayout.HORIZONTAL;
                    if (cInd == firstVisibleIndex) {
                        // Update radii so that the first child has leading corners rounded RTL supported.
                        if (h) {
                            // In right-to-left layout the first child sits on the right, so it
                            // keeps the right-hand corners.
                            if (ViewUtils.isLayoutRtl(this)) {
                                data = new CornerData(noCorner, noCorner, data.topRight, data.bottomRight);
                            } else {
                                data = new CornerData(data.topLeft, data.bottomLeft, noCorner, noCorner);
                            }
                        } else {
                            data = new CornerData(data.topLeft, noCorner, data.topRight, noCorner);
                        }
                    } else if (cInd == lastVisibleIndex) {
                        // Update radii so that the last child has trailing corners rounded RTL supported.
                        if (h) {
                            if (ViewUtils.isLayoutRtl(this)) {
                                data = new CornerData(data.topLeft, data.bottomLeft, noCorner, noCorner);
                            } else {
                                data = new CornerData(noCorner, noCorner, data.topRight, data.bottomRight);
                            }
                        } else {
                            data = new CornerData(noCorner, data.bottomLeft, noCorner, data.bottomRight);
                        }
                    } else {
                        data = null;
                    }
                }
            }
            if (data == null) {
                builder.setAllCornerSizes(0.0F);
            } else {
                builder.setTopLeftCornerSize(data.topLeft);
                builder.setBottomLeftCornerSize(data.bottomLeft);
                builder.setTopRightCornerSize(data.topRight);
                builder.setBottomRightCornerSize(data.bottomRight);
            }
            // Moves the cell index past every column the child spans, so the next child starts at
            // the right cell.
            cInd += (cSpan - 1);
            cInd++;
            child.setShapeAppearanceModel(builder.build());
        }

    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shapes and margins are set before measuring so the grid measures with the current
        // margins.
        updateChildShapes();
        adjustChildMargins();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public final boolean isChildVisible(int index) {
        // Only GONE counts as hidden here; an INVISIBLE child still takes its place in shapes and
        // margins.
        return getChildAt(index).getVisibility() != View.GONE;
    }

    @Override
    public final void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (child instanceof AlternateMaterialButton) {
            AlternateMaterialButton button = (AlternateMaterialButton) child;
            // Detaches the press listener so the removed button no longer invalidates this group.
            button.setOnPressedChangeListenerInternal(null);
        }
        final int childIndex = indexOfChild(child);
        // The cornerData entry is removed only when indexOfChild still finds the child in the
        // group.
        if (childIndex >= 0) {
            cornerData.remove(childIndex);
        }
        updateChildShapes();
        adjustChildMargins();
    }

    private void setupButtonChild(AlternateMaterialButton button) {
        // Allows up to two lines, cut with an ellipsis at the end, and makes the button checkable
        // so the group can set its state.
        button.setMaxLines(2);
        button.setSingleLine(false);
        button.setEllipsize(TextUtils.TruncateAt.END);
        button.setCheckable(true);
        button.setOnPressedChangeListenerInternal(pressedChangeListener);
    }

    private void setGeneratedIdIfNeeded(AlternateMaterialButton child) {
        if (child.getId() == View.NO_ID) {
            // Gives the button a fresh id so it can be tracked in checkedIds and found again with
            // findViewById.
            child.setId(View.generateViewId());
        }
    }

    public final void setCheckedIds(Set<Integer> newCheckedIds) {
        Set<Integer> previousCheckedIds = checkedIds;
        // The incoming set is copied, so later changes by the caller do not reach the group; the
        // old set is kept only for the comparison below.
        checkedIds = new HashSet<>(newCheckedIds);

        for (int i = 0; i < getChildCount(); i++) {
            // Ids in the new set that match no child are still stored but produce no callback.
            final int buttonId = ((AlternateMaterialButton) getChildAt(i)).getId();
            final boolean newIsChecked = newCheckedIds.contains(buttonId);

            // Set checked status of each child.
            View button = findViewById(buttonId);
            if (button instanceof AlternateMaterialButton) {
                // Prevent calling button's onCheckedChanged listener.
                updatingChildren = true;
                ((AlternateMaterialButton) button).setChecked(newIsChecked);
                updatingChildren = false;
            }

            // Dispatch checked state changes to the listeners.
            if (previousCheckedIds.contains(buttonId) != newCheckedIds.contains(buttonId)) {
                boolean isChecked = newCheckedIds.contains(buttonId);
                for (OnButtonCheckedListener listener : checkedChangeListeners) {
                    listener.onButtonChecked(this, buttonId, isChecked);
                }
            }
        }
        // Redraws so the drawing order is re-sorted with the new checked states.
        invalidate();
    }
}
