package dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebView;

import androidx.core.text.HtmlCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import it.zenreno.appmanager.MyDebug;
import it.zenreno.appmanager.WebviewDialog;

/**
 * Message dialogs of the app. HTML texts go through WebviewDialog (zoomable WebView, with the
 * {@type/name} resource placeholders expanded); plain messages through MaterialAlertDialogBuilder.
 */
public class DialogHelper {

    /**
     * Title of the dialog built by the 9-argument show; set by the caller before that call.
     */
    public String title = "";

    /**
     * Shows the HTML text in the zoomable WebView dialog.
     */
    public void show(Context context, String textToShow, String title) {
        if (context == null || textToShow == null) return;
        new WebviewDialog().performAlertDialogMessageWebview(context, textToShow, title);
    }

    /**
     * Same dialog as show, for an activity; nothing is shown once the activity is finishing.
     */
    public void showMessage(Activity activity, String message, String title) {
        if (activity == null || activity.isFinishing()) return;
        show(activity, message, title);
    }

    /**
     * A plain message with a title and an OK button.
     */
    public void showDialog(Context context, String title, String text) {
        if (context == null) return;
        new MaterialAlertDialogBuilder(context)
                .setTitle(title)
                .setMessage(text)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Shows textToShow (HTML) under the title field, with three buttons: the positive one opens
     * Google Play on the title (after the exitQuestion, when askBeforeLeaving), the negative one
     * closes the dialog, the neutral one shares textToCopy as text and textToExport (with its
     * {@type/name} placeholders expanded) as HTML.
     */
    public void show(Context context, String textToShow, String textToCopy, String textToExport,
                     String exitQuestion, String positiveButtonText, String negativeButtonText,
                     String neutralButtonText, boolean askBeforeLeaving) {
        if (context == null || textToShow == null) return;

        WebView webView = new WebView(context);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowContentAccess(false);
        webView.getSettings().setBlockNetworkLoads(true);
        webView.loadDataWithBaseURL("file:///android_res/drawable/",
                WebviewDialog.getStringStr(context, textToShow), "text/html", "utf-8", null);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context)
                .setTitle(title)
                .setView(webView)
                .setCancelable(true)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setNegativeButton(negativeButtonText, null);

        if (positiveButtonText != null) {
            builder.setPositiveButton(positiveButtonText, (dialog, which) -> {
                if (askBeforeLeaving && exitQuestion != null) {
                    new MaterialAlertDialogBuilder(context)
                            .setMessage(exitQuestion)
                            .setPositiveButton(android.R.string.yes, (question, answer) -> openGooglePlay(context))
                            .setNegativeButton(android.R.string.no, null)
                            .show();
                } else {
                    openGooglePlay(context);
                }
            });
        }

        if (neutralButtonText != null) {
            builder.setNeutralButton(neutralButtonText, (dialog, which) -> share(context, textToCopy, textToExport));
        }

        builder.show();
    }

    /**
     * Searches Google Play for the title: the Play Store app, else its web page.
     */
    private void openGooglePlay(Context context) {
        String query = Uri.encode(title == null ? "" : title);
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + query + "&c=apps")));
        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=" + query + "&c=apps")));
            } catch (ActivityNotFoundException e2) {
                MyDebug.Log_d("__openGooglePlay__", e2.toString());
            }
        }
    }

    /**
     * Sends the texts through the system chooser, with the title as subject.
     */
    private void share(Context context, String textToCopy, String textToExport) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        if (textToCopy != null) {
            sendIntent.putExtra(Intent.EXTRA_TEXT,
                    HtmlCompat.fromHtml(textToCopy, HtmlCompat.FROM_HTML_MODE_LEGACY).toString());
        }
        if (textToExport != null) {
            sendIntent.putExtra(Intent.EXTRA_HTML_TEXT, WebviewDialog.getStringStr(context, textToExport));
        }
        try {
            context.startActivity(Intent.createChooser(sendIntent, title));
        } catch (ActivityNotFoundException e) {
            MyDebug.Log_d("__share__", e.toString());
        }
    }
}
