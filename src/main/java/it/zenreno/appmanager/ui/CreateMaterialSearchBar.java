/*
 * Connects a Material SearchBar and SearchView from the activity's layout to a list of recent
 * searches kept in default shared preferences, and passes submitted queries to a listener. The
 * constructor looks up the views, restores the saved filter into the bar, installs the
 * clear-button, menu and keyboard-action handlers, then reloads the stored recent items. Every
 * query goes through submitSearchQuery, which either moves the text to the top of the recent list,
 * closes the view and calls onExecuteSearch, or only places the text in the edit field for more
 * typing. The items list and the children of suggestionView are changed in step, so position i in
 * one matches child i in the other, and each user change rewrites every preference slot. Voice
 * input starts a speech recognition activity whose result the host activity must match by
 * getSearchViewRequestVoiceNumber.
 */
package it.zenreno.appmanager.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.google.android.material.search.SearchBar;
import com.google.android.material.search.SearchView;

import it.zenreno.appmanager.MyDebug;
import it.zenreno.appmanager.R;
import it.zenreno.appmanager.SettingsUtils;
import it.zenreno.appmanager.Utils;

import app.locale.ResourceTextUtils;

import java.util.ArrayList;
import java.util.List;

public class CreateMaterialSearchBar
{

	/**
	 * Prefix of the preference keys: slot n is stored under this prefix followed by n, counting
	 * from 1, so items position 0 lands in slot 1.
	 */
	private final String SEARCHVIEW_PREFS_NAME = "SearchviewLastUsedItems";

	/**
	 * Request code for the speech recognizer, exposed so the host activity can match it in its
	 * result handler.
	 */
	private final int SEARCHVIEW_REQUEST_VOICE = 3500;

	/**
	 * onExecuteSearch receives each query that submitSearchQuery runs against the main list.
	 */
	public interface OnActivityPickerListener
	{
		void onExecuteSearch(String text);
		void onShowOptionDialog();
	}
	/**
	 * If null, submitting to the main list does nothing at all, not even recording the query.
	 */
	private final OnActivityPickerListener listener;

	// ACTIVITY
	private final Activity mainactivity;

	private final SearchBar searchBar;
	private final SearchView searchView;
	private final ViewGroup suggestionView;

	/**
	 * Recent searches, newest user entry first; stays null if the constructor returns before
	 * loading.
	 */
	private List<String> items;

	public int getSearchViewRequestVoiceNumber()
	{
		return SEARCHVIEW_REQUEST_VOICE;
	}

	public CreateMaterialSearchBar(Activity activity, OnActivityPickerListener listener, boolean useVoiceSearch)
	{
		this.listener = listener;
		mainactivity = activity;

		this.searchBar = mainactivity.findViewById(R.id.searchviews_material_bar);
		this.searchView = mainactivity.findViewById(R.id.search_view);
		suggestionView = mainactivity.findViewById(R.id.open_search_view_list);

		// Without both views the object stays inert: no handler is installed and items is left
		// null.
		if (searchBar == null || searchView == null) {
			return;
		}

		// Shows the stored filter in the collapsed bar so it matches the current search.
		searchBar.setText(Utils.getPreferenceSearchFilterString(mainactivity));

		Toolbar toolbar = searchView.getToolbar();
		toolbar.setNavigationIcon(new DrawerArrowDrawable(mainactivity));

		ImageButton clearButton = searchView.findViewById(R.id.open_search_view_clear_button);
		if (clearButton != null) {
			ResourceTextUtils.setTooltipText(clearButton, mainactivity.getString(R.string.label_clear_searchview_string_text));
			clearButton.setContentDescription(mainactivity.getString(R.string.label_clear_searchview_string_text));

			clearButton.setOnClickListener(view -> {
				onClearButtonClick(view);
			});
		}

		// The menu must exist before searchViewMenuConstruct, which may remove the mic item from
		// it.
		searchView.inflateMenu(R.menu.activity_mainwindow_materialsearchview);

		searchViewMenuConstruct(mainactivity, searchBar, searchView, useVoiceSearch, toolbar.getMenu());

		MyDebug.Log_d("___searchView_menuItem1___", String.valueOf(searchBar));

		searchView.setOnMenuItemClickListener((MenuItem menuItem) -> {

			return onMenuItemClick(mainactivity, menuItem);
		});

		// Any IME action submits the text; returning true consumes the event.
		searchView.getEditText().setOnEditorActionListener((TextView arg, int actionId, KeyEvent ev) -> {

			MyDebug.Log_d("___setOnEditorActionListener___", actionId + " -> " + ev + " -> " + searchView.getText());

			if (searchView.getText() != null) {
				submitSearchQuery(searchView.getText().toString(), true);
			}

			return true;
		});

		items = new ArrayList<>();

		// Slots 1 to limit are read in order; empty slots are skipped, and fromsettings true
		// appends without rewriting preferences.
		int limit = mainactivity.getResources().getInteger(R.integer.settings_mainwindow_listview_itemsmax_integer);

		for (int i = 0; i < limit; ++i) {

			SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(mainactivity);

			String item = sharedpref.getString(SEARCHVIEW_PREFS_NAME + (i + 1), "");

			MyDebug.Log_d("___setUpSuggestions___", i + " = " + item);

			if (!item.isEmpty()) {
				addItemIntoList(item, true, mainactivity);
			}
		}
	}


	/**
	 * Drops the mic item when no recognizer activity exists or the caller disabled voice, then
	 * tints icons of both the bar and the view.
	 */
	private void searchViewMenuConstruct(Activity context, SearchBar searchBar, SearchView searchView, boolean useVoiceSearch, Menu menu)
	{
		//--------------------------------------------------------------
		// icon voice hide or show
		//--------------------------------------------------------------

		if (isVoiceAvailable(context) == false || useVoiceSearch == false) {
			menu.removeItem(R.id.action_mic);
		}

		//--------------------------------------------------------------
		// icon color for androidx material search bar implementation
		//--------------------------------------------------------------

		changeSearchBarIconColor(context, searchBar);
		changeSearchViewIconColor(context, searchView);
	}


	/**
	 * SRC_ATOP keeps each icon's shape and alpha but paints it in the given color; null items and
	 * items without icons are skipped.
	 */
	public static void changeMenuIconsColor(Menu menu, int color)
	{
		if (menu == null) {
			return;
		}

		for (int i = 0; i < menu.size(); i++) {

			MenuItem item = menu.getItem(i);

			if (item != null) {

				Drawable drawable = item.getIcon();

				if (drawable != null) {
					drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				}
			}
		}
	}


	/**
	 * Tints the search bar menu icons with the search text color, only below API 21.
	 */
	public static void changeSearchBarIconColor(Activity activity, SearchBar searchBar)
	{
		if (activity == null || searchBar == null) {
			return;
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

			// The text color is taken from the search view's edit field, so the bar's icons match
			// the view's text.
			SearchView searchView = activity.findViewById(R.id.search_view);
			if (searchView == null) {
				return;
			}

			int icons_text_color = searchView.getEditText().getCurrentTextColor();

			changeMenuIconsColor(searchBar.getMenu(), icons_text_color);
		}
	}


	/**
	 * Does nothing from API 21 up; below it, toolbar menu icons take the edit field's text color.
	 */
	public static void changeSearchViewIconColor(Activity activity, SearchView searchView)
	{
		if (activity == null || searchView == null) {
			return;
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

			int icons_text_color = searchView.getEditText().getCurrentTextColor();

			changeMenuIconsColor(searchView.getToolbar().getMenu(), icons_text_color);
		}
	}


	/**
	 * Inserts one entry into items and suggestionView at the same end. Example with limit 10 and
	 * 10 items: a user entry drops index 9 from both, is inserted at 0, then all slots are
	 * rewritten. Entries from settings are appended and not written back, since they came from
	 * there.
	 */
	private void addItemIntoList(String item, boolean fromsettings, Context context)
	{
		int limit = context.getResources().getInteger(R.integer.settings_mainwindow_listview_itemsmax_integer);

		if (items.size() == limit && fromsettings == false) {
			items.remove(limit - 1);
			suggestionView.removeViewAt(limit - 1);
		}

		if (fromsettings) {
			items.add(item);

		} else {
			items.add(0, item);
		}

		SuggestionItem data = new SuggestionItem(item);

		addSuggestionItemView(suggestionView, data, fromsettings);

		if (fromsettings == false) {
			writeListOnSettings(context);
		}
	}


	/**
	 * Empty text is ignored. A case-insensitive match is removed first, so a query moves to the
	 * top: items ["Foo","bar"] plus "BAR" gives ["BAR","Foo"], keeping the new spelling.
	 */
	private void addStringIntoList(String text, Context context)
	{
		if (text.isEmpty() == false) {
			int position = getPositionInList(text);

			MyDebug.Log_d("___addStringIntoList___", text + " -> " + position);

			if (position == -1) {
				// not in the list yet
				addItemIntoList(text, false, context);

			} else {
				// if you find a string that exists, delete it and put it in the new position
				items.remove(position);
				suggestionView.removeViewAt(position);

				addItemIntoList(text, false, context);
			}
		}
	}


	/**
	 * Builds one row; attachToRoot false lets the row be added at index 0 or at the end, matching
	 * where addItemIntoList put the item. The row and its left icon submit to the main list, the
	 * arrow only fills the field, the remove icon deletes the entry.
	 */
	private void addSuggestionItemView(ViewGroup suggestion_view, SuggestionItem data, boolean fromsettings)
	{
		LayoutInflater inflater = LayoutInflater.from(suggestion_view.getContext());
		View view = inflater.inflate(R.layout.listview_searchview_material_recent_searches_listitem, suggestion_view, false);

		RelativeLayout parent = view.findViewById(R.id.listview_searchview_recentitems_listitem_relativelayout_id);
		if (parent != null) {
			// parent could be null
			parent.setOnClickListener(clicked -> onSuggestionRowClick(data, clicked));

			ResourceTextUtils.setTooltipText(parent, mainactivity.getString(R.string.label_clear_recent_item));
		}

		ImageView iconView = view.findViewById(R.id.listview_searchview_recentitems_listitem_icon_imageview_id);
		if (iconView != null) {
			iconView.setImageResource(SuggestionItem.getIconResId(data));
			iconView.setOnClickListener(clicked -> onSuggestionTextClick(data, clicked));
		}

		TextView titleView = view.findViewById(R.id.listview_searchview_recentitems_listitem_title_textview_id);
		if (titleView != null) {
			titleView.setText(SuggestionItem.getTitle(data));
		}

		ImageView iconViewArrow = view.findViewById(R.id.listview_searchview_recentitems_listitem_icon_imageview_arrow_id);
		if (iconViewArrow != null) {
			ResourceTextUtils.setTooltipText(iconViewArrow, mainactivity.getString(R.string.label_insert_item_keyboard));

			iconViewArrow.setImageResource(SuggestionItem.getIconResIdArrow(data));

			iconViewArrow.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					submitSearchQuery(SuggestionItem.getTitle(data), false);
				}
			});
		}

		ImageView iconViewRemove = view.findViewById(R.id.listview_searchview_recentitems_listitem_icon_imageview_remove_id);
		if (iconViewRemove != null) {
			ResourceTextUtils.setTooltipText(iconViewRemove, mainactivity.getString(R.string.button_delete_string_text));
			iconViewRemove.setImageResource(SuggestionItem.getIconResIdDelete(data));

			iconViewRemove.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// The position is looked up at click time because inserts and removals shift
					// indices after the row was built.
					int position = getPositionInList(SuggestionItem.getTitle(data));

					MyDebug.Log_d("___iconViewRemove___", position + " -> " + SuggestionItem.getTitle(data));

					// A negative position means the entry is already gone, so nothing is removed
					// or written.
					if (position >= 0) {
						items.remove(position);
						suggestionView.removeViewAt(position);

						writeListOnSettings(mainactivity);
					}
				}
			});
		}


		if (fromsettings) {
			suggestion_view.addView(view);

		} else {
			suggestion_view.addView(view, 0);
		}
	}


	/**
	 * Linear, case-insensitive scan; returns -1 when items is null, empty or lacks the text.
	 */
	private int getPositionInList(String text)
	{
		if (items != null && items.isEmpty() == false) {

			for (int i = 0; i < items.size(); ++i) {

				// case insensitive
				if (items.get(i).equalsIgnoreCase(text)) {
					return i;
				}
			}
		}

		return -1;
	}


	/**
	 * Immutable holder of a title and three fixed drawable ids; its private static accessors are
	 * reachable from the outer class because it is nested.
	 */
	public static class SuggestionItem
	{

		private final int iconResId;
		private final String title;
		private final int iconResIdDelete;
		private final int iconResIdArrow;

		public SuggestionItem(String title)
		{
			this(R.drawable.ic_link,
						title,
						R.drawable.ic_delete_white,
						R.drawable.ic_arrow_upward_white);
		}

		static private int getIconResId(SuggestionItem obj)
		{
			return obj.iconResId;
		}

		static private int getIconResIdArrow(SuggestionItem obj)
		{
			return obj.iconResIdArrow;
		}

		static private int getIconResIdDelete(SuggestionItem obj)
		{
			return obj.iconResIdDelete;
		}

		static private String getTitle(SuggestionItem obj)
		{
			return obj.title;
		}

		private SuggestionItem(int iconResId,
								String title,
								int iconResIdDelete,
								int iconResIdArrow)
		{
			this.iconResId = iconResId;
			this.title = title;
			this.iconResIdDelete = iconResIdDelete;
			this.iconResIdArrow = iconResIdArrow;
		}
	}


	private void showSoftInputKeyboard(View target)
	{
		InputMethodManager imm = (InputMethodManager) mainactivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT asks for the keyboard as an implicit request rather than a forced one.
		imm.showSoftInput(target, InputMethodManager.SHOW_IMPLICIT);
	}


	/**
	 * Same effect as a row click: the title is run as a search on the main list.
	 */
	private void onSuggestionTextClick(SuggestionItem obj, View view)
	{
		submitSearchQuery(SuggestionItem.getTitle(obj), true);
	}


	private void onSuggestionRowClick(SuggestionItem obj, View view)
	{
		submitSearchQuery(SuggestionItem.getTitle(obj), true);
	}


	/**
	 * Empties the field, then either closes the search or keeps it open for typing, depending on a
	 * preference.
	 */
	private void onClearButtonClick(View view)
	{
		searchView.getEditText().setText("");

		if (SettingsUtils.getPreferenceMainWindowClearButtonCloseBar(mainactivity)) {

			if (searchView.getText() != null) {
				// The empty text is not added to the recent list, but the bar is cleared, the view
				// closed and the listener gets "", clearing the search.
				submitSearchQuery(searchView.getText().toString(), true);
			}

		} else {

			if (searchView.isAutoShowKeyboard()) {
				// Otherwise, when the search view shows the keyboard by itself, focus and keyboard
				// are requested again 100 ms later.
				searchView.getEditText().postDelayed(searchView::requestFocusAndShowKeyboard, 100);
			}
		}
	}


	/**
	 * Returns true for every item, so unknown items are consumed as well.
	 */
	private boolean onMenuItemClick(Activity activity, MenuItem menuItem)
	{
		if (menuItem.getItemId() == R.id.action_enter) {
			if (searchView.getText() != null) {
				submitSearchQuery(searchView.getText().toString(), true);
			}

		} else if (menuItem.getItemId() == R.id.action_deleteallitems) {
			MyDebug.Log_d("__action_deleteallitems__", String.valueOf(menuItem.getItemId()));

			// Clears rows and items together, then writes "" to every slot; both texts are emptied
			// but the listener is not called.
			suggestionView.removeAllViews();
			items.clear();

			writeListOnSettings(activity);

			String emptystring = "";
			searchView.setText(emptystring);

			searchBar.setText(emptystring);

		} else if (menuItem.getItemId() == R.id.action_mic) {
			MyDebug.Log_d("__action_mic__", String.valueOf(menuItem.getItemId()));

			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

			// Free-form model with one result; an exception from starting the recognizer is
			// swallowed and printed only in debug state.
			try {
				intent.putExtra(RecognizerIntent.EXTRA_PROMPT, mainactivity.getString((R.string.label_speech_to_text)));
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);

				mainactivity.startActivityForResult(intent, SEARCHVIEW_REQUEST_VOICE);

			} catch (Exception ex) {

				if (MyDebug.getCurrentDebugState()) {
					MyDebug.printStackTrace(ex);
				}
			}
		}

		return true;
	}


	/**
	 * Writes all limit slots, not just filled ones: limit 5 with 2 items stores them in slots 1
	 * and 2 and "" in 3 to 5, so removed entries do not come back on reload. apply saves
	 * asynchronously.
	 */
	private void writeListOnSettings(Context context)
	{
		if (context == null) {
			return;
		}

		int limit = context.getResources().getInteger(R.integer.settings_mainwindow_listview_itemsmax_integer);

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

		for (int i = 0; i < limit; ++i) {

			// empty slots are cleared
			String item = (items != null && i < items.size()) ? items.get(i) : "";

			editor.putString(SEARCHVIEW_PREFS_NAME + (i + 1), item);
		}

		editor.apply();
	}


	public boolean isSearchViewShowing()
	{
		// This is not only a query: when the check passes, it also calls `hide()` before returning
		// true.
		if (searchView != null && searchView.isShowing()) {
			searchView.hide();
			return true;
		}

		return false;
	}

	/**
	 * Hiding uses GONE, so the bar also gives up its layout space.
	 */
	public void searchBarShowHide(boolean button_search_pressed)
	{
		if (searchBar != null) {
			if (button_search_pressed) {
				searchBar.setVisibility(View.VISIBLE);

			} else {
				searchBar.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * search_on_main_list true records, shows, closes and runs the query; false only loads it into
	 * the field with the cursor at the end and asks for the keyboard.
	 */
	public void submitSearchQuery(@NonNull String filter, boolean search_on_main_list)
	{
		if (search_on_main_list) {
			if (listener != null) {
				// first insert in list and make it first position, then do other stuff
				addStringIntoList(filter, mainactivity);

				searchBar.setText(filter);

				searchView.hide();

				listener.onExecuteSearch(filter);
			}

		} else {
			searchView.setText(filter);

			// move the cursor to the end of the text
			EditText edittext = searchView.getEditText();
			edittext.setSelection(edittext.getText().length());
			edittext.requestFocus();

			showSoftInputKeyboard(edittext);
		}
	}


	/**
	 * True when at least one activity resolves the speech recognition intent; a null context or
	 * package manager gives false.
	 */
	public static boolean isVoiceAvailable(Context context)
	{
		if (context == null) {
			return false;
		}

		PackageManager pm = context.getPackageManager();
		if (pm == null) {
			return false;
		}

		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

		List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);

		MyDebug.Log_d("___isVoiceAvailable___", String.valueOf(activities));

		return !activities.isEmpty();
	}
}
