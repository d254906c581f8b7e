/*
 * Seek bar preference that, after the standard binding, gives the bound seek bar a tickmark
 * drawable loaded from the app's resources. The construction context is kept to load that drawable
 * on each bind. The tickmark is set only on API 24 and newer, where SeekBar supports it, and only
 * when the bound layout has a view with the seekbar id.
 */
package it.zenreno.appmanager.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.preference.PreferenceViewHolder;
import androidx.preference.SeekBarPreference;

import it.zenreno.appmanager.R;

public class AdvancedSeekBarPreference extends SeekBarPreference {

    /**
     * Context from construction, used on each bind to resolve the tickmark drawable.
     */
    private final Context mainContext;

    public AdvancedSeekBarPreference(Context context) {
        super(context, null);
        mainContext = context;
    }

    public AdvancedSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mainContext = context;
    }

    public AdvancedSeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
        mainContext = context;
    }

    public AdvancedSeekBarPreference(Context context, AttributeSet attrs, int defStyle,
                                     int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        mainContext = context;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder viewHolder) {
        // Standard binding runs first, so the tickmark is applied on top of the seek bar state it
        // has set up.
        super.onBindViewHolder(viewHolder);
        SeekBar seekbar = (SeekBar) viewHolder.findViewById(R.id.seekbar);
        if (seekbar != null && mainContext != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Drawable seekbarTickmark = AppCompatResources.getDrawable(mainContext,
                        R.drawable.seekbar_draw_bg_tickmark);
                // A missing drawable leaves the seek bar's existing tickmark as it is.
                if (seekbarTickmark != null) {
                    seekbar.setTickMark(seekbarTickmark);
                }
            }
        }
    }

}
