package it.zenreno.libs.supportutils.materialviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewParent;

import com.google.android.material.button.MaterialButton;

import it.zenreno.appmanager.R;

import java.util.LinkedHashSet;

/**
 * MaterialButton for an AlternateMaterialButtonToggleGroup: its checked state is reported to the
 * group it sits in and to its own listeners, its pressed state to the group (which redraws), and
 * it knows how many grid columns it spans (app:layout_columnSpan, 1 when unset).
 */
public class AlternateMaterialButton extends MaterialButton {

    /**
     * Told when the button's pressed state changes.
     */
    public interface OnPressedChangeListener {
        void onPressedChanged(AlternateMaterialButton button, boolean isPressed);
    }

    /**
     * Listeners of the checked state (buttonlisteners.OnCheckedChangeListener is named in full
     * because MaterialButton's own OnCheckedChangeListener would shadow an import). Null while
     * MaterialButton's constructor runs (it may already set the checked state).
     */
    public final LinkedHashSet<buttonlisteners.OnCheckedChangeListener> checkedChangedListeners = new LinkedHashSet<>();
    public OnPressedChangeListener onPressedChangeListenerInternal;
    public final int alternateColumnSpan;
    /**
     * True while the listeners are told, so a listener that changes the state again is not
     * reported twice.
     */
    public boolean broadcasting = false;

    public AlternateMaterialButton(Context context) {
        this(context, null);
    }

    public AlternateMaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        alternateColumnSpan = readColumnSpan(context, attrs);
    }

    public AlternateMaterialButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        alternateColumnSpan = readColumnSpan(context, attrs);
    }

    /**
     * The column span the button asks of its grid layout. A span below 1 counts as 1.
     */
    private static int readColumnSpan(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GridLayout_Layout);
        try {
            return Math.max(1, a.getInt(R.styleable.GridLayout_Layout_layout_columnSpan, 1));
        } finally {
            a.recycle();
        }
    }

    public int getAlternateColumnSpan() {
        return alternateColumnSpan;
    }

    public void addOnCheckedChangedListener(buttonlisteners.OnCheckedChangeListener listener) {
        checkedChangedListeners.add(listener);
    }

    public void setOnPressedChangeListenerInternal(OnPressedChangeListener listener) {
        onPressedChangeListenerInternal = listener;
    }

    /**
     * A change of the checked state goes to the toggle group first (unless the group itself is
     * setting it), then to the listeners. The group may change the state again, e.g. keep the
     * last button checked when a selection is required; listeners get the resulting state.
     */
    @Override
    public void setChecked(boolean checked) {
        boolean wasChecked = isChecked();
        super.setChecked(checked);
        // MaterialButton ignores the call when the button is not checkable.
        if (checkedChangedListeners == null || wasChecked == isChecked()) {
            return;
        }
        ViewParent parent = getParent();
        if (parent instanceof AlternateMaterialButtonToggleGroup
                && !((AlternateMaterialButtonToggleGroup) parent).updatingChildren) {
            ((AlternateMaterialButtonToggleGroup) parent).updateCheckedState(getId(), isChecked());
        }
        if (broadcasting) {
            return;
        }
        broadcasting = true;
        for (buttonlisteners.OnCheckedChangeListener listener : checkedChangedListeners) {
            listener.onCheckedChanged(this, isChecked());
        }
        broadcasting = false;
    }

    @Override
    public void setPressed(boolean pressed) {
        if (onPressedChangeListenerInternal != null) {
            onPressedChangeListenerInternal.onPressedChanged(this, pressed);
        }
        super.setPressed(pressed);
    }
}
