package it.zenreno.libs.supportutils.preferencecolorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.TypedArrayUtils;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.util.AppUtils;

import alert.ColorChangeCallback;

import it.zenreno.appmanager.R;

import colorpicker.ColorPickerDialogBuilder;

/**
 * Widget per la scelta di un colore
 *
 * <p>
 * Una preference che consente di scegliere un colore personalizzato
 */
@SuppressWarnings("unused")
public class PreferenceColorPicker extends Preference implements Preference.OnPreferenceClickListener {

    public String dialogTitle = null;
    public View previewView = null;
    public int defaultColor = Color.BLACK; //Colore di default
    public int color = Color.BLACK; //Colore scelto
    public int borderWidth;
    public int borderColor;
    public int swatchSize;
    public int cornerRadius;
    public boolean hidePreview;
    public boolean showAlpha;

    public PreferenceColorPicker(Context context) {
        this(context, null);
    }

    public PreferenceColorPicker(Context c, AttributeSet attrs) {
        super(c, attrs);
        readAttributes(c, attrs);
    }

    /**
     * readAttributes passes 0 as the default style, so it does not read values from the style
     * given here. Only the superclass sees them.
     */
    public PreferenceColorPicker(Context c, AttributeSet attrs, int style) {
        super(c, attrs, style, 0);
        readAttributes(c, attrs);
    }

    public final void readAttributes(Context context, AttributeSet attrs) {
        // Density converts the dp defaults below: at density 2.0 a 1 dp border is 2 px and 10 dp
        // corners are 20 px.
        float d = getContext().getResources().getDisplayMetrics().density;

        /* Registra il listener per il click */
        setOnPreferenceClickListener(this);

        //Recupera gli attributi XML passati
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PreferenceColorPicker, 0, 0);

        // On any exception, fields not yet set keep their initial values (showAlpha false, sizes
        // 0) and singleLineTitle is not applied.
        try {
            dialogTitle = a.getString(R.styleable.PreferenceColorPicker_colorPickerDialogTitle);

            //Se non passato al preference, utilizza l'etichetta del preference stesso
            if (dialogTitle == null) dialogTitle = String.valueOf(getTitle());

            String swatchHexColor = a.getString(R.styleable.PreferenceColorPicker_colorPickerDefaultColor);
            if (swatchHexColor != null) {
                defaultColor = resolveColor(swatchHexColor, a, R.styleable.PreferenceColorPicker_colorPickerDefaultColor);

            } else {
                defaultColor = Color.BLACK;
            }

            borderWidth = a.getDimensionPixelSize(R.styleable.PreferenceColorPicker_colorPickerBorderWidth, (int) (1 * d));
            cornerRadius = a.getDimensionPixelSize(R.styleable.PreferenceColorPicker_colorPickerCornerRadius, (int) (10 * d));
            swatchSize = a.getDimensionPixelSize(R.styleable.PreferenceColorPicker_colorPickerSwatchSize, context.getResources().getDimensionPixelSize(R.dimen.color_swatch_size));

            //Miscellaneous
            hidePreview = a.getBoolean(R.styleable.PreferenceColorPicker_colorPickerHidePreview, false);
            showAlpha = a.getBoolean(R.styleable.PreferenceColorPicker_colorPickerShowAlpha, true);

            //Colore del bordo della miniatura
            String hexColor = a.getString(R.styleable.PreferenceColorPicker_colorPickerBorderColor);
            if (hexColor != null) {
                borderColor = resolveColor(hexColor, a, R.styleable.PreferenceColorPicker_colorPickerBorderColor);

            } else {
                borderColor = AppUtils.getSecondaryThemeColor(getContext());
            }

            // Attribute 5 is a minimum SDK level, where 0 or absent means no limit. It is checked
            // only when the preference is visible.
            if (isVisible()) {
                int targetVersion = a.getInt(5, 0);
                boolean canUse = (Build.VERSION.SDK_INT >= targetVersion || targetVersion == 0);
                setVisible(canUse);
            }

            // singleLineTitle belongs to the library's Preference styleable, not to this one.
            TypedArray preferenceAttrs = context.obtainStyledAttributes(attrs, R.styleable.Preference, 0, 0);
            final boolean singleLineTitle = TypedArrayUtils.getBoolean(preferenceAttrs, R.styleable.Preference_singleLineTitle,
                    R.styleable.Preference_android_singleLineTitle, false);
            preferenceAttrs.recycle();
            setSingleLineTitle(singleLineTitle);

        } catch (Exception e) {

        } finally {
            a.recycle();
        }
    }

    @Override
    public final Object onGetDefaultValue(TypedArray a, int index) {
        String swatchHexColor = a.getString(index);
        return resolveColor(swatchHexColor, a, index);
    }

    /**
     * A null value, or one not starting with '#', is read through the TypedArray as a color or
     * color resource, defaulting to 0. Only "#RRGGBB" (7 chars) and "#AARRGGBB" (9 chars) are
     * parsed. "#RGB" or a parse failure returns 0, transparent black.
     */
    public static int resolveColor(String swatchHexColor, TypedArray a, int index) {
        //Colore restituito se il valore esadecimale non è valido
        int color = 0;

        //Se il colore non è in forma esadecimale, lo legge come risorsa
        if (swatchHexColor == null || (!swatchHexColor.startsWith("#"))) {
            color = a.getColor(index, 0);

        } else {

            //Da hex a int.
            if (swatchHexColor.length() == 7 || swatchHexColor.length() == 9) {
                try {
                    color = Color.parseColor(swatchHexColor);

                } catch (Exception e) {
                }
            }
        }

        return color;
    }

    @Override
    public final void onSetInitialValue(Object defaultValue) {
        // A non-null default must be an Integer, otherwise the cast throws ClassCastException.
        updateColor((defaultValue == null) ? getPersistedInt(color) : (int) defaultValue);
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Context context = getContext();
        AlertDialog dialog = new ColorPickerDialogBuilder(
                getContext()
                , color
                , defaultColor
                , showAlpha
                , dialogTitle
                , new ColorChangeCallback(14, this)
        ).dialog;

        if (dialog != null) {
            dialog.show();
            AppUtils.setupDialogLayout(context, dialog);
        }

        // Always returns false, whether or not a dialog was built.
        return false;
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        //Aggiorna la view
        previewView = holder.itemView;
        updatePreview();
    }

    /**
     * Stores only when persistent, but color and the preview always change. Listener exceptions are
     * swallowed after the preview is already updated.
     */
    public final void updateColor(int newColor) {

        //Memorizza il valore
        if (isPersistent()) persistInt(newColor);

        color = newColor;

        updatePreview();

        //Notifica il listener della modifica
        try {
            OnPreferenceChangeListener listener = getOnPreferenceChangeListener();
            if (listener != null) listener.onPreferenceChange(this, newColor);

        } catch (Exception e) {
        }
    }

    /**
     * Mostra la miniatura del colore scelto
     */
    public final void updatePreview() {
        // Nothing is drawn before a view is bound. With hidePreview the widget frame is left as it
        // is.
        if (previewView != null) {
            if (!hidePreview) {
                ImageView preview = new ImageView(getContext());

                LinearLayout widgetFrame = previewView.findViewById(android.R.id.widget_frame);

                if (widgetFrame != null) {

                    /* Visibilità */
                    widgetFrame.setVisibility(View.VISIBLE);

                    widgetFrame.setPadding(
                            widgetFrame.getPaddingLeft()
                            , widgetFrame.getPaddingTop()
                            , widgetFrame.getPaddingRight()
                            , widgetFrame.getPaddingBottom()
                    );

                    /* Rimuove eventuali miniature precedenti */
                    int count = widgetFrame.getChildCount();

                    if (count > 0) {
                        // Clearing first keeps repeated binds from stacking swatches.
                        widgetFrame.removeViews(0, count);
                    }

                    //Aggiunge la miniatura
                    widgetFrame.addView(preview);

                    // The bitmap side below is swatchSize plus one border on each side: a 40 px
                    // swatch with a 2 px border gives 44 px. Both at 0 give size 0, which
                    // Bitmap.createBitmap rejects.
                    widgetFrame.setMinimumWidth(0);

                    /*
                     * Lato dell'immagine = dimensione della miniatura + due volte lo spessore del bordo
                     */
                    int length = (borderWidth * 2) + swatchSize;

                    //Crea una nuova immagine di queste dimensioni
                    Bitmap bitmap = Bitmap.createBitmap(length, length, Bitmap.Config.ARGB_8888);

                    //Dove verrà disegnata l'immagine
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawColor(0x00000000); //Colore trasparente

                    //Descrizione della swatch
                    Paint swatchPaint = new Paint();

                    //Descrizione del bordo della swatch
                    Paint swatchMaskPaint = new Paint();

                    int shortcolor = color;
                    setMask(swatchPaint, shortcolor, Paint.Style.FILL); //Configura la miniatura

                    //Configura il bordo
                    swatchMaskPaint.setAntiAlias(true);
                    swatchMaskPaint.setStyle(Paint.Style.STROKE);
                    swatchMaskPaint.setColor(borderColor);
                    // When disabled the border drops to alpha 20 of 255, matching the gray
                    // fill set in setMask.
                    if (!isEnabled()) swatchMaskPaint.setAlpha(20);

                    float strokeWidth = borderWidth;
                    swatchMaskPaint.setStrokeWidth(strokeWidth);

                    // A stroke is centred on its path, so insetting by the full width leaves half
                    // a border of transparent margin. A 4 px border draws its edge from 2 to 6 px.
                    RectF circle = new RectF(
                            strokeWidth, // RoundRect_Left
                            strokeWidth, // RoundRect_Top
                            canvas.getWidth() - strokeWidth, // RoundRect_Right
                            canvas.getHeight() - strokeWidth // RoundRect_Bottom
                    );

                    // Fill first, border second, so the border covers the edge of the fill.
                    canvas.drawRoundRect(
                            circle
                            , cornerRadius // X radius
                            , cornerRadius // Y radius
                            , swatchPaint
                    );

                    // Disegna il bordo
                    canvas.drawRoundRect(
                            circle
                            , cornerRadius
                            , cornerRadius
                            , swatchMaskPaint
                    );

                    //Miniatura
                    preview.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Configura lo stile di disegno della miniatura
     * @param paint Oggetto che riceve lo stile
     * @param swatchColor Colore
     * @param style Stile
     */
    private void setMask(Paint paint, int swatchColor, Paint.Style style) {
        paint.setAntiAlias(true);
        paint.setStyle(style);

        //Colore della miniatura
        if (isEnabled()) {
            paint.setColor(swatchColor);

        } else {
            paint.setColor(Color.GRAY); //Colore predefinito per la modalità disabilitata
            // setAlpha after setColor replaces the alpha of Color.GRAY. In the reverse order it
            // would be lost.
            paint.setAlpha(20);
        }
    }
}
