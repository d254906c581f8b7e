/*
 * Handles taps on a category's help button by showing a dialog. The dialog's title is the
 * category's dialogTitle, and its text is the help message wrapped in the optional prefix and
 * suffix.
 */
package it.zenreno.libs.supportutils.extendedpreferencecategory;

import android.app.Activity;
import android.view.View;

import dialog.DialogHelper;

public final class HelpClickListener implements View.OnClickListener {

  public final int messageResId;

  public final ExtendedPreferenceCategory category;

  /**
   * HelpClickListener constructor.
   * @param category ExtendedPreferenceCategory related preference to show
   * @param messageResId message content resource id
   */
  public HelpClickListener(
      final ExtendedPreferenceCategory category,
      final int messageResId) {

    this.category = category;
    this.messageResId = messageResId;
  }

  @Override
  public void onClick(final View v) {

        // With no dialog title the tap does nothing.
        if (category.dialogTitle != null && category.dialogTitle.length() > 0) {
          // Throws ClassCastException unless getContext() holds an Activity.
          Activity activity = (Activity) category.getContext();
          // The pieces are joined with no separator: prefix "Tip: ", message "Hold to edit" and no
          // suffix give "Tip: Hold to edit".
          String text = "";
          if (category.dialogPrefix != null && category.dialogPrefix.length() > 0)
              text += String.valueOf(category.dialogPrefix);
          text += activity.getString(messageResId);
          if (category.dialogSuffix != null && category.dialogSuffix.length() > 0)
              text += String.valueOf(category.dialogSuffix);
          new DialogHelper().show(
              activity,
              text,
              String.valueOf(category.dialogTitle));
        }
  }
}
