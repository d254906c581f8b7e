/*
 * An animator listener whose callbacks are all the adapter's empty defaults.
 */
package app.fastscroll;

import android.animation.AnimatorListenerAdapter;

public final class EmptyAnimatorListener
extends AnimatorListenerAdapter {}
