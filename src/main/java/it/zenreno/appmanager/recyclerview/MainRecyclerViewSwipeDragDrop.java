/*
 * Draws a coloured background, an icon and a label under a RecyclerView row while it is swiped
 * left or right, and attaches an ItemTouchHelper that runs the action chosen in the settings for
 * each direction. setupAdditionalFeatures first calls init, which reads the swipe preferences and
 * resources into static fields (colours, padding, corner radii, labels, resized white icons), and
 * then attaches the touch helper. During a swipe the callback's onChildDraw goes through drawSwipe
 * to onSwipeDraw, which only reads those fields, so they are shared by every caller and hold
 * whatever the latest init stored. When a swipe completes, the stored action string for that
 * direction is passed to DisplayContextMenu.executeActions and the main list is refreshed.
 */
package it.zenreno.appmanager.recyclerview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.VectorDrawable;
import android.text.TextPaint;
import android.util.TypedValue;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import it.zenreno.appmanager.MyDebug;
import it.zenreno.appmanager.R;
import it.zenreno.appmanager.SettingsUtils;
import it.zenreno.appmanager.model.CustomAppDataModel;
import it.zenreno.appmanager.ui.DisplayContextMenu;

/**
 * All state is static, so one configuration serves every list set up through this class, and each
 * call to setupAdditionalFeatures overwrites it.
 */
public final class MainRecyclerViewSwipeDragDrop {

    /**
     * Throwing, rather than only being private, also stops instantiation through reflection.
     */
    private MainRecyclerViewSwipeDragDrop() { throw new RuntimeException("Utility Class");}

    /**
     * These sizes are in dp and are converted to pixels with the display density in init and
     * resizeDrawableFromDP; for example, 36 dp at density 2.0 becomes 72 px.
     */
    private static final int SWIPE_ICON_SIZE = 36;
    private static final int SWIPE_PADDING_TOP = 2;
    private static final int SWIPE_PADDING_BOTTOM = 2;
    private static final int SWIPE_PADDING_LEFT_RIGHT = 2;
    private static final int SWIPE_CORNER_RADIUS = 8;

    /**
     * These are colour resource ids, not colours; init resolves them to ARGB values through
     * ContextCompat.getColor.
     */
    private static final int SWIPE_BACKGROUND_COLOR_LEFT = R.color.colorSwipeLeft_main;
    private static final int SWIPE_BACKGROUND_COLOR_RIGHT = R.color.colorSwipeRight_main;
    private static final int SWIPE_TEXT_SIZE_RES = R.dimen.colorSwipeTextDimension;
    private static final int SWIPE_ICON_TINT_RIGHT = Color.WHITE;
    private static final int SWIPE_ICON_TINT_LEFT = Color.WHITE;
    /**
     * Left-swipe drawing settings, all filled by init; the text size comes from a dimension
     * resource that is already in pixels, which is why init switches the unit to PX.
     */
    @NonNull
    private static String mSwipeLeftText;
    private static int mSwipeLeftTextColor = Color.DKGRAY;
    private static float mSwipeLeftTextSize = 14;
    private static int mSwipeLeftTextUnit = TypedValue.COMPLEX_UNIT_SP;
    private static Typeface mSwipeLeftTypeface = Typeface.SANS_SERIF;
    private static float mSwipeLeftCornerRadius;
    private static int swipeLeftBackgroundColor;
    /**
     * Index 0 is the top inset, index 1 the horizontal inset on the row's outer edge and index 2
     * the bottom inset, in the order init builds them.
     */
    private static int[] mSwipeLeftPadding;
    private static int swipeLeftActionIconId;
    private static @Nullable Drawable leftIcon;
    /**
     * Right-swipe drawing settings, the mirror of the left-swipe group and filled by init in the
     * same way.
     */
    @NonNull
    private static String mSwipeRightText;
    private static float mSwipeRightTextSize = 14;
    private static int mSwipeRightTextUnit = TypedValue.COMPLEX_UNIT_SP;
    private static int mSwipeRightTextColor = Color.DKGRAY;
    private static Typeface mSwipeRightTypeface = Typeface.SANS_SERIF;
    private static float mSwipeRightCornerRadius;
    private static int swipeRightBackgroundColor;
    private static int[] mSwipeRightPadding;
    private static int swipeRightActionIconId;
    private static @Nullable Drawable rightIcon;

    /**
     * This is the 16 dp gap between the row edge and the icon; onSwipeDraw also uses it as the
     * minimum swipe distance before it draws the icon.
     */
    private static int iconHorizontalMargin;

    public static void drawSwipe(
            @NonNull final Canvas canvasInput,
            @NonNull final RecyclerView recyclerView,
            @NonNull final RecyclerView.ViewHolder viewHolderInput,
            final float dXOut,
            final int actionStateOut
    ) {
        // The public entry point passes its arguments unchanged to onSwipeDraw.
        onSwipeDraw(canvasInput, recyclerView, viewHolderInput, dXOut, actionStateOut);
    }

    /**
     * Maps the current swipe preference to an icon resource id by position.
     * MainWindowSwipeFunctionsIcons must line up entry by entry with
     * MainWindowSwipeFunctionsEntryValues. The result is 0 when the preference has no match, the
     * index is past the icon array, or any exception occurs, and resizeDrawableFromDP turns 0 into
     * a null icon.
     */
    @DrawableRes
    private static int getCurrentSwipeDrawableInteger(
            @NonNull final Context contextInput,
            final boolean rightSwipeIn
    ) {
        int toReturn = 0;
        // The typed array is closed automatically when the try block ends.
        try (final TypedArray typedArray = contextInput.getResources().obtainTypedArray(R.array.MainWindowSwipeFunctionsIcons)) {
            final int currentSwipePosition = getCurrentSwipePosition(contextInput, rightSwipeIn);
            // The range check covers the -1 that means no match; getResourceId falls back to 0 if
            // that entry is not a resource.
            if(currentSwipePosition >=0 && currentSwipePosition < typedArray.length()) toReturn = typedArray.getResourceId(currentSwipePosition, 0);
        } catch (Exception exc){
            MyDebug.printStackTrace(exc);
        }
        return toReturn;
    }

    /**
     * Searches the entry values linearly and case-insensitively, and returns the first matching
     * index or -1. The preference must be non-null, because equalsIgnoreCase is called on it. For
     * example, a preference equal to the third entry value returns 2.
     */
    private static int getCurrentSwipePosition(
            @NonNull final Context contextInput,
            final boolean rightSwipeIn
    ) {
        final String mSwipePreference = (rightSwipeIn) ? SettingsUtils.getPreferenceMainWindowSwipeRightFunction(contextInput) : SettingsUtils.getPreferenceMainWindowSwipeLeftFunction(contextInput);
        final String[] array = contextInput.getResources().getStringArray(R.array.MainWindowSwipeFunctionsEntryValues);
        for(int i =0; i < array.length; i++){
            if(mSwipePreference.equalsIgnoreCase(array[i])){
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the display label at the same index in MainWindowSwipeFunctions, or an empty string
     * when there is no match, which onSwipeDraw treats as no text.
     */
    @Nullable
    private static String getCurrentSwipeString(
            @NonNull final Context contextInput,
            final boolean rightSwipeIn
    ) {
        String toReturn = "";
        final String[] array = contextInput.getResources().getStringArray(R.array.MainWindowSwipeFunctions);
        final int currentSwipePosition = getCurrentSwipePosition(contextInput, rightSwipeIn);
        if(currentSwipePosition >=0 && currentSwipePosition < array.length) toReturn = array[currentSwipePosition];
        return toReturn;
    }

    /**
     * Gives the text baseline that centres the text vertically in the row. Ascent is negative and
     * descent is positive. For top 100, bottom 200, ascent -30 and descent 8, the result is 100 +
     * 50 - (-22 / 2) = 161.
     */
    private static float getTextTop(
            @NonNull final RecyclerView.ViewHolder viewHolderInput,
            @NonNull final TextPaint textPaintInput
    ) {
        return viewHolderInput.itemView.getTop() + (viewHolderInput.itemView.getBottom() - viewHolderInput.itemView.getTop()) / 2f - (textPaintInput.ascent() + textPaintInput.descent()) / 2f;
    }

    /**
     * Loads every static drawing field from resources and the current preferences. It must run
     * before the first swipe frame is drawn, and it reads the preferences only when it is called.
     */
    private static void init(
            @NonNull final RecyclerView recyclerViewInput,
            @NonNull final Activity activityInput
    ) {
        if(recyclerViewInput!=null && activityInput!=null) {

            // Zeroing first means that if a lookup below throws, the fields hold zeros instead of
            // values left from an earlier call.
            swipeLeftBackgroundColor = 0;
            swipeLeftActionIconId = 0;
            mSwipeLeftCornerRadius = 0;
            mSwipeLeftPadding =  new int[] { 0, 0, 0 };

            swipeRightBackgroundColor = 0;
            swipeRightActionIconId = 0;
            mSwipeRightCornerRadius = 0;
            mSwipeRightPadding =  new int[] { 0, 0, 0 };

            // additional padding
            iconHorizontalMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, recyclerViewInput.getContext().getResources().getDisplayMetrics());

            // Left-swipe values: the resolved colour, the icon id for the current left preference,
            // an 8 dp corner radius and the paddings converted to pixels.
            swipeLeftBackgroundColor = ContextCompat.getColor(activityInput, SWIPE_BACKGROUND_COLOR_LEFT);
            swipeLeftActionIconId = getCurrentSwipeDrawableInteger(activityInput, false);
            mSwipeLeftCornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SWIPE_CORNER_RADIUS, recyclerViewInput.getContext().getResources().getDisplayMetrics());
            // The padding array is in top, horizontal, bottom order; at density 2.0 every entry is
            // 4 px.
            mSwipeLeftPadding =  new int[] {
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SWIPE_PADDING_TOP, recyclerViewInput.getContext().getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SWIPE_PADDING_LEFT_RIGHT, recyclerViewInput.getContext().getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SWIPE_PADDING_BOTTOM, recyclerViewInput.getContext().getResources().getDisplayMetrics())
            };
            mSwipeLeftText = getCurrentSwipeString(activityInput, false);
            mSwipeLeftTextColor = Color.WHITE;
            // getDimension already returns pixels, so the unit is set to PX and applyDimension in
            // onSwipeDraw returns the size unchanged; the int cast drops any fractional pixel.
            mSwipeLeftTextSize = (int) activityInput.getResources().getDimension(SWIPE_TEXT_SIZE_RES);
            mSwipeLeftTextUnit = TypedValue.COMPLEX_UNIT_PX;
            if(mSwipeLeftTypeface!=null) mSwipeLeftTypeface = Typeface.SANS_SERIF;

            // Right-swipe values, built in the same way as the left-swipe ones but from the right
            // preference.
            swipeRightBackgroundColor= ContextCompat.getColor(activityInput,SWIPE_BACKGROUND_COLOR_RIGHT);
            swipeRightActionIconId = getCurrentSwipeDrawableInteger(activityInput, true);
            mSwipeRightCornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SWIPE_CORNER_RADIUS, recyclerViewInput.getContext().getResources().getDisplayMetrics());
            mSwipeRightPadding =  new int[] {
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SWIPE_PADDING_TOP, recyclerViewInput.getContext().getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SWIPE_PADDING_LEFT_RIGHT, recyclerViewInput.getContext().getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SWIPE_PADDING_BOTTOM, recyclerViewInput.getContext().getResources().getDisplayMetrics())
            };
            mSwipeRightText = getCurrentSwipeString(activityInput, true);
            mSwipeRightTextColor = Color.WHITE;
            mSwipeRightTextSize = (int) activityInput.getResources().getDimension(SWIPE_TEXT_SIZE_RES);
            mSwipeRightTextUnit = TypedValue.COMPLEX_UNIT_PX;
            if(mSwipeRightTypeface!=null) mSwipeRightTypeface = Typeface.SANS_SERIF;

            // Both icons are made 36 dp square; an icon is null when its resource id is 0 or the
            // drawable cannot be loaded.
            leftIcon =  resizeDrawableFromDP(recyclerViewInput.getContext(), swipeLeftActionIconId, SWIPE_ICON_SIZE, SWIPE_ICON_SIZE);
            rightIcon =  resizeDrawableFromDP(recyclerViewInput.getContext(), swipeRightActionIconId, SWIPE_ICON_SIZE, SWIPE_ICON_SIZE);

            // SRC_IN keeps the icon's alpha shape but fills it with white, whatever its original
            // colours were.
            if(leftIcon != null)
                leftIcon.setColorFilter(SWIPE_ICON_TINT_LEFT, PorterDuff.Mode.SRC_IN);

            if(rightIcon != null)
                rightIcon.setColorFilter(SWIPE_ICON_TINT_RIGHT, PorterDuff.Mode.SRC_IN);
        }

    }

    /**
     * Paints the strip revealed by a swipe. A positive dX is a right swipe and fills from the
     * row's left edge; a negative dX is a left swipe and fills from the right edge. Each branch
     * first clips the canvas to the revealed strip, so the background, icon and text cannot spread
     * past it. Any exception is logged and swallowed, so a failure only drops the decoration for
     * that frame.
     */
    private static void onSwipeDraw(
            @NonNull final Canvas canvasInput,
            @NonNull final RecyclerView recyclerViewInput,
            @NonNull final RecyclerView.ViewHolder viewHolderInput,
            final float dXout,
            final int actionStateOut
    ) {
        // Drag and idle states draw nothing.
        if(actionStateOut!=ItemTouchHelper.ACTION_STATE_SWIPE) {
            return;
        }
        try {

            // The revealed strip runs from the row's left edge to left + dX; for left 0 and dX
            // 120.7, the clip spans 0 to 120.
            if (dXout > 0) {

                // Set left clipping
                canvasInput.clipRect(viewHolderInput.itemView.getLeft(), viewHolderInput.itemView.getTop(), viewHolderInput.itemView.getLeft() + (int)dXout, viewHolderInput.itemView.getBottom());

                // Set background
                if(swipeRightBackgroundColor!=0) {
                    // A rounded GradientDrawable is used when a radius is set. The corner radii
                    // are x/y pairs for top-left, top-right, bottom-right and bottom-left, so only
                    // the two left corners are rounded.
                    if (mSwipeRightCornerRadius != 0) {
                        final GradientDrawable background = new GradientDrawable();
                        background.setColor(swipeRightBackgroundColor);
                        // The bounds are inset by the horizontal padding on the left and by the
                        // top and bottom padding, while the right edge follows the finger.
                        background.setBounds(viewHolderInput.itemView.getLeft() + mSwipeRightPadding[1], viewHolderInput.itemView.getTop() + mSwipeRightPadding[0], viewHolderInput.itemView.getLeft() + (int) dXout, viewHolderInput.itemView.getBottom() - mSwipeRightPadding[2]);
                        background.setCornerRadii(new float[]{mSwipeLeftCornerRadius, mSwipeLeftCornerRadius, 0, 0, 0, 0, mSwipeLeftCornerRadius, mSwipeLeftCornerRadius});
                        background.draw(canvasInput);
                    } else {
                        // With no radius, a plain square ColorDrawable fills the same bounds.
                        final ColorDrawable background = new ColorDrawable(swipeRightBackgroundColor);
                        background.setBounds(viewHolderInput.itemView.getLeft() + mSwipeRightPadding[1], viewHolderInput.itemView.getTop() + mSwipeRightPadding[0], viewHolderInput.itemView.getLeft() + (int) dXout, viewHolderInput.itemView.getBottom() - mSwipeRightPadding[2]);
                        background.draw(canvasInput);
                    }
                }

                // Set Swipe icon
                int rightIconTotalWidth = 0;
                // The icon appears only once dX passes the margin; with a 32 px margin, a 20 px
                // swipe shows the background alone.
                if(swipeRightActionIconId!=0 && dXout>iconHorizontalMargin && rightIcon != null) {
                    MyDebug.Log_d("____rightIcon____", rightIcon.getIntrinsicWidth() + " -> " + rightIcon.getIntrinsicHeight());
                    // The icon's intrinsic height is used both to centre it vertically and as the
                    // horizontal space reserved before the text.
                    rightIconTotalWidth = rightIcon.getIntrinsicHeight();
                    // For top 100, bottom 200 and a 72 px icon, the icon top is 100 + 50 - 36 =
                    // 114.
                    int rightIconTop = viewHolderInput.itemView.getTop() + (viewHolderInput.itemView.getBottom() - viewHolderInput.itemView.getTop())/2 - rightIconTotalWidth /2;

                    // The icon is placed margin plus padding in from the left edge, at its
                    // intrinsic size.
                    rightIcon.setBounds(viewHolderInput.itemView.getLeft() + iconHorizontalMargin + mSwipeRightPadding[1], rightIconTop, viewHolderInput.itemView.getLeft() + iconHorizontalMargin + mSwipeRightPadding[1] + rightIcon.getIntrinsicWidth(), rightIconTop + rightIcon.getIntrinsicHeight());

                    rightIcon.draw(canvasInput);
                }

                // Set swipe text
                if( mSwipeRightText!=null && !mSwipeRightText.isEmpty() && dXout > iconHorizontalMargin + rightIconTotalWidth) {

                    // Text is drawn only when the swipe passes the margin plus the icon space, and
                    // the paint is rebuilt each frame from the stored size, unit, colour and
                    // typeface.
                    final TextPaint measureTextPaint = new TextPaint();
                    measureTextPaint.setAntiAlias(true);
                    measureTextPaint.setTextSize(TypedValue.applyDimension(mSwipeRightTextUnit, mSwipeRightTextSize, recyclerViewInput.getContext().getResources().getDisplayMetrics()));
                    measureTextPaint.setColor(mSwipeRightTextColor);
                    measureTextPaint.setTypeface(mSwipeRightTypeface);

                    final float textTop = getTextTop(viewHolderInput, measureTextPaint);
                    // The x position is left + margin + padding + icon size, plus half a margin of
                    // gap when an icon is present; for example, 0 + 32 + 4 + 72 + 16 = 124.
                    canvasInput.drawText(
                            mSwipeRightText,
                            viewHolderInput.itemView.getLeft() + iconHorizontalMargin + mSwipeRightPadding[1] + rightIconTotalWidth + ((rightIconTotalWidth > 0) ? iconHorizontalMargin / 2f : 0),
                            textTop,
                            measureTextPaint
                    );

                }

            } else if (dXout < 0) {

                // Set right clipping
                canvasInput.clipRect(viewHolderInput.itemView.getRight() + (int)dXout, viewHolderInput.itemView.getTop(), viewHolderInput.itemView.getRight(), viewHolderInput.itemView.getBottom());

                // Set background
                if(swipeLeftBackgroundColor!=0) {
                    // Left swipe: the strip runs from right + dX to the row's right edge, and only
                    // the top-right and bottom-right corners are rounded. The outer edge is inset
                    // by the horizontal padding.
                    if (mSwipeLeftCornerRadius != 0) {
                        final GradientDrawable background = new GradientDrawable();
                        background.setColor(swipeLeftBackgroundColor);
                        // The left edge follows the finger, and the top, right and bottom edges
                        // are inset by the padding.
                        background.setBounds(viewHolderInput.itemView.getRight() + (int) dXout, viewHolderInput.itemView.getTop() + mSwipeLeftPadding[0], viewHolderInput.itemView.getRight() - mSwipeLeftPadding[1], viewHolderInput.itemView.getBottom() - mSwipeLeftPadding[2]);
                        background.setCornerRadii(new float[]{0, 0, mSwipeLeftCornerRadius, mSwipeLeftCornerRadius, mSwipeLeftCornerRadius, mSwipeLeftCornerRadius, 0, 0});
                        background.draw(canvasInput);
                    } else {
                        final ColorDrawable background = new ColorDrawable(swipeLeftBackgroundColor);
                        background.setBounds(viewHolderInput.itemView.getRight() + (int) dXout, viewHolderInput.itemView.getTop() + mSwipeLeftPadding[0], viewHolderInput.itemView.getRight() - mSwipeLeftPadding[1], viewHolderInput.itemView.getBottom() - mSwipeLeftPadding[2]);
                        background.draw(canvasInput);
                    }
                }

                // Set Swipe icon
                int leftIconTotalWidth = 0;
                // This starts at the row's right edge and moves only when an icon is drawn; the
                // text placement below compares it with the right edge to tell whether an icon is
                // present.
                int leftIconCurrentPosition = viewHolderInput.itemView.getRight();
                // The icon needs the swipe to pass the margin in the negative direction, for
                // example dX below -32 for a 32 px margin.
                if(swipeLeftActionIconId!=0 && dXout<-iconHorizontalMargin && leftIcon != null) {
                    leftIconTotalWidth = leftIcon.getIntrinsicHeight();
                    final int leftIconTop = viewHolderInput.itemView.getTop() + (viewHolderInput.itemView.getBottom() - viewHolderInput.itemView.getTop())/2 - leftIconTotalWidth /2;

                    // The icon's left edge is right - margin - padding - size, where (h / 2) * 2
                    // rounds an odd size down to even. For right 1080, margin 32, padding 4 and
                    // size 72, the icon spans 972 to 1044.
                    leftIconCurrentPosition = viewHolderInput.itemView.getRight() - iconHorizontalMargin - mSwipeLeftPadding[1] - (leftIconTotalWidth / 2) * 2;
                    leftIcon.setBounds(leftIconCurrentPosition, leftIconTop, viewHolderInput.itemView.getRight() - iconHorizontalMargin - mSwipeLeftPadding[1], leftIconTop + leftIcon.getIntrinsicHeight());

                    leftIcon.draw(canvasInput);
                }

                // Set swipe text
                if( mSwipeLeftText!=null && !mSwipeLeftText.isEmpty() && dXout < -(iconHorizontalMargin + mSwipeLeftPadding[1] + leftIconTotalWidth)) {

                    // The text threshold is the margin, padding and icon size together; with 32 +
                    // 4 + 72 = 108, a swipe of -100 shows the icon but no text.
                    final TextPaint measureTextPaint = new TextPaint();
                    measureTextPaint.setAntiAlias(true);
                    measureTextPaint.setTextSize(TypedValue.applyDimension(mSwipeLeftTextUnit, mSwipeLeftTextSize, recyclerViewInput.getContext().getResources().getDisplayMetrics()));
                    measureTextPaint.setColor(mSwipeLeftTextColor);
                    measureTextPaint.setTypeface(mSwipeLeftTypeface);

                    // The text is right-aligned so that it ends half a margin before the icon, or
                    // a full margin before the row edge when there is no icon. With the icon at
                    // 972, text 150 wide and a 16 px half margin, x is 806; without the icon it is
                    // 1080 - 150 - 32 = 898.
                    final float measureTextLeftWidth = measureTextPaint.measureText(mSwipeLeftText);
                    final float textTop = getTextTop(viewHolderInput, measureTextPaint);
                    canvasInput.drawText(
                            mSwipeLeftText,
                            leftIconCurrentPosition - measureTextLeftWidth - ((leftIconCurrentPosition == viewHolderInput.itemView.getRight()) ? iconHorizontalMargin : iconHorizontalMargin / 2f),
                            textTop,
                            measureTextPaint
                    );

                }

            }

        } catch (Exception exc){
            // Only the exception message is logged, so the stack trace is lost.
            MyDebug.Log_d("__onSwipeDraw__", exc.getMessage());
        }
    }

    /**
     * Returns the drawable sized to the given dp dimensions. A bitmap is rescaled; a framework
     * vector is rendered into a bitmap of the target size; a compat vector only has its bounds
     * set. Any other drawable type comes back unchanged, and the result is null for id 0 or a
     * drawable that cannot be loaded.
     */
    @Nullable
    private static Drawable resizeDrawableFromDP(
            @NonNull final Context contextInput,
            @DrawableRes final int drawableResIdInput,
            @SuppressWarnings("SameParameterValue") final int widthInDPInput,
            @SuppressWarnings("SameParameterValue") final int heightInDPInput
    ) {
        if(drawableResIdInput == 0) return null;
        Drawable toReturn = ContextCompat.getDrawable(contextInput, drawableResIdInput);
        if (toReturn == null) return null;
        // The int cast truncates, so 36 dp at density 2.625 gives 94 px, not 94.5.
        final int dpWidthInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthInDPInput, contextInput.getResources().getDisplayMetrics());
        final int dpHeightInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightInDPInput, contextInput.getResources().getDisplayMetrics());
        MyDebug.Log_d("____originalDrawable____", "originalDrawable = " + toReturn + " -> targetPx = " + dpWidthInPx + " x " + dpHeightInPx);
        if (toReturn instanceof BitmapDrawable) {
            //This is the original bitmap
            MyDebug.Log_d("____BitmapDrawable____", toReturn.getIntrinsicWidth() + " -> " + toReturn.getIntrinsicHeight() + " -> " + toReturn);
            final Bitmap bitmapOrg = ((BitmapDrawable) toReturn).getBitmap();
            // Filtering is enabled for smoother scaling, and the scaled bitmap is wrapped in a new
            // BitmapDrawable for the app's resources.
            final Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmapOrg, dpWidthInPx, dpHeightInPx, true);
            toReturn = new BitmapDrawable(contextInput.getResources(), bitmapResized);
        } else if (toReturn instanceof VectorDrawable) {
            MyDebug.Log_d("____VectorDrawable____", toReturn.getIntrinsicWidth() + " -> " + toReturn.getIntrinsicHeight());
            // A blank bitmap is created and scaled to the target size, and then the vector is
            // drawn across the whole canvas, so the vector is rasterised directly at the target
            // resolution instead of being stretched.
            Drawable resizeBitmapOrg = DrawableCompat.wrap(toReturn);
            Bitmap bitmapOrg = Bitmap.createBitmap(resizeBitmapOrg.getIntrinsicHeight(), resizeBitmapOrg.getIntrinsicWidth(), Bitmap.Config.ARGB_8888);
            bitmapOrg = Bitmap.createScaledBitmap(bitmapOrg, dpWidthInPx, dpHeightInPx, true);
            final Canvas canvas = new Canvas(bitmapOrg);
            resizeBitmapOrg.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            resizeBitmapOrg.draw(canvas);
            Drawable newImage = new BitmapDrawable(contextInput.getResources(), bitmapOrg);
            MyDebug.Log_d("____VectorDrawable2____", resizeBitmapOrg.getIntrinsicWidth() + " x " + resizeBitmapOrg.getIntrinsicHeight() + " -> bitmapDrawable = " + newImage.getIntrinsicWidth() + " x " + newImage.getIntrinsicHeight());
            toReturn = newImage;
        } else if (toReturn instanceof VectorDrawableCompat) {
            VectorDrawableCompat resizeBitmapOrg = (VectorDrawableCompat) toReturn;
            MyDebug.Log_d("____VectorDrawableCompat____", resizeBitmapOrg.getIntrinsicWidth() + " -> " + resizeBitmapOrg.getIntrinsicHeight());
            resizeBitmapOrg.setBounds(0, 0, dpWidthInPx, dpHeightInPx);
            toReturn = resizeBitmapOrg;
        }
        return toReturn;
    }

    /**
     * Builds a swipe-only callback: drag flags are always 0 and onMove refuses every move. The
     * callback then attaches itself to the list.
     */
    private static void setUpItemTouchHelper(
            @NonNull final RecyclerView recyclerViewInput,
            @NonNull final Activity activityInput
    ) {

        @SuppressWarnings("Convert2Lambda") final ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {

            // Enables a direction unless its preference equals the NoAction1 string, compared
            // case-insensitively. Both set gives LEFT | RIGHT; both set to no action gives 0,
            // which disables swiping.
            private int getSwipeFlags(@NonNull final Context contextInput) {
                int intFlags = 0;
                // Swipe left function
                if (!SettingsUtils.getPreferenceMainWindowSwipeLeftFunction(contextInput).equalsIgnoreCase(contextInput.getString(R.string.NoAction1))) {
                    intFlags |= ItemTouchHelper.LEFT;
                }

                // Swipe right function
                if (!SettingsUtils.getPreferenceMainWindowSwipeRightFunction(contextInput).equalsIgnoreCase(contextInput.getString(R.string.NoAction1))) {
                    intFlags |= ItemTouchHelper.RIGHT;
                }

                return intFlags;
            }


            // Swipe directions follow the current preferences on every touch, while the icons and
            // labels that are drawn stay as init loaded them.
            @Override
            public int getMovementFlags(
                    @NonNull final RecyclerView recyclerViewInput,
                    @NonNull final RecyclerView.ViewHolder viewHolderInput
            ) {
                // A row whose package name equals this app's own package gets no movement flags,
                // so it cannot be swiped; if no item comes back, the preference flags still apply.
                final int swipedPosition = viewHolderInput.getBindingAdapterPosition();
                final CustomAppDataModel appDataModel = MainRecyclerViewAdapter.getAdapterItem(swipedPosition);

                if (appDataModel != null) {
                    MyDebug.Log_d("___getMovementFlags___", "swipedPosition = " + swipedPosition + " -> getPackageName = " + appDataModel.getPackageName());
                    if (appDataModel.getPackageName().equalsIgnoreCase(activityInput.getPackageName())) {
                        return makeMovementFlags(0, 0);
                    }
                }
                return makeMovementFlags(0, getSwipeFlags(activityInput));
            }

            @Override
            public void onChildDraw(Canvas canvasInput, RecyclerView recyclerViewInput, RecyclerView.ViewHolder viewHolderInput, float dXOut, float dYOut,
                                    int actionStateOut, boolean isCurrentlyActiveOut) {
                // For a row with no adapter position, the method returns before super, so that
                // frame gets neither the decoration nor the default translation.
                final int swipedPosition = viewHolderInput.getBindingAdapterPosition();
                if (swipedPosition == RecyclerView.NO_POSITION) return;


                MyDebug.Log_d("___onChildDraw___",
                        "dX = " + dXOut + " -> dY = " + dYOut +
                                " -> actionState = " + actionStateOut +
                                " -> isCurrentlyActive = " + isCurrentlyActiveOut
                );
                // If the viewholder is being swiped (visible), show our "attention" stuff.
                drawSwipe(canvasInput, recyclerViewInput, viewHolderInput, dXOut, actionStateOut);

                // super applies the default horizontal translation of the row that ItemTouchHelper
                // performs for a swipe.
                super.onChildDraw(canvasInput, recyclerViewInput, viewHolderInput, dXOut, dYOut, actionStateOut, isCurrentlyActiveOut);
            }

            // Returning false means no move is ever accepted; the positions are only logged.
            @Override
            public boolean onMove(
                    @NonNull final RecyclerView recyclerViewInput,
                    @NonNull final RecyclerView.ViewHolder viewHolderInput,
                    @NonNull final RecyclerView.ViewHolder targetViewHolderInput
            ) {
                // this method is called
                // when we move our item.

                MyDebug.Log_d(
                        "____onMove____",
                    "fromPos = " + viewHolderInput.getBindingAdapterPosition() +
                        " -> toPos = " + targetViewHolderInput.getBindingAdapterPosition()
                );
                return false;
            }

            // Runs the action string stored for the swipe direction on the item at the swiped
            // position, then refreshes the list through notifyMainList after every swipe,
            // including any direction the switch ignores.
            @Override
            public void onSwiped(@NonNull final RecyclerView.ViewHolder viewHolderInput, final int directionOut) {

                final int swipedPosition = viewHolderInput.getBindingAdapterPosition();
                // Only LEFT and RIGHT carry actions, matching the flags built in getSwipeFlags.
                switch (directionOut) {
                    case ItemTouchHelper.LEFT: {
                        final String leftSwipe = SettingsUtils.getPreferenceMainWindowSwipeLeftFunction(activityInput);
                        final CustomAppDataModel appDataModel = MainRecyclerViewAdapter.getAdapterItem(swipedPosition);
                        MyDebug.Log_d("___leftSwipe___","leftSwipe = " + leftSwipe + " -> swipedPosition = " + swipedPosition);
                        DisplayContextMenu.executeActions(leftSwipe, appDataModel, activityInput);
                        break;
                    }
                    case ItemTouchHelper.RIGHT: {
                        final String rightSwipe = SettingsUtils.getPreferenceMainWindowSwipeRightFunction(activityInput);
                        final CustomAppDataModel appDataModel = MainRecyclerViewAdapter.getAdapterItem(swipedPosition);
                        MyDebug.Log_d("___rightSwipe___","rightSwipe = " + rightSwipe + " -> swipedPosition = " + swipedPosition);
                        DisplayContextMenu.executeActions(rightSwipe, appDataModel, activityInput);
                        break;
                    }
                    default:
                        break;
                }
                MainRecyclerViewAdapter.notifyMainList();
            }
        };

        // attaching the touch helper to the recyclerview.
        new ItemTouchHelper(callback).attachToRecyclerView(recyclerViewInput);
    }

    /**
     * Entry point. It does nothing when either argument is null, and it runs init before attaching
     * the helper so that the drawing fields are set before the first swipe frame.
     */
    public static void setupAdditionalFeatures(
            @Nullable final RecyclerView recyclerViewInput,
            @Nullable final Activity activityInput) {
        if(recyclerViewInput!=null && activityInput!=null) {
            init(recyclerViewInput, activityInput);
            setUpItemTouchHelper(recyclerViewInput, activityInput);
        }
    }

}
