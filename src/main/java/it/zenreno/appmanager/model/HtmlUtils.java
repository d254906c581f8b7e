/*
 * Converts an HTML string to a Spanned, separating list items and lists with single line breaks.
 */
package it.zenreno.appmanager.model;

import android.text.Html;
import android.text.Spanned;

public abstract class HtmlUtils {
	public static Spanned toSpanned(String html) {
		return Html.fromHtml(html, Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST);
	}
}
