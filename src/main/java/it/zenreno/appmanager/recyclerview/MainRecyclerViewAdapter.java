/*
 * Backs the app list RecyclerView with two static lists: listAppArray holds the rows on screen and
 * newListArray is a staging list, copied either way by mainArraySetData and mainTempArraySetData.
 * Static helpers add, replace or remove entries without notifying, so callers refresh afterwards;
 * the instance methods that do notify act on this adapter. setSections builds a
 * first-letter-to-first-position map from a sorted list, and the SectionIndexer and fast-scroll
 * methods read it only while the sort preference is by app name. Package-name updates ask
 * PackageManager whether an app is still installed to choose between refreshing and removing its
 * row, and two AsyncTasks hand single-app rebuilds to MainRecyclerBuildArrayData.
 */
package it.zenreno.appmanager.recyclerview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.RecyclerView;

import app.fastscroll.SectionTextProvider;

import it.zenreno.appmanager.MainActivity;
import it.zenreno.appmanager.MyDebug;
import it.zenreno.appmanager.R;
import it.zenreno.appmanager.model.CustomAppDataModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MainRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer, SectionTextProvider {
	private final Activity mainActivity;
	/**
	 * Static so the static helpers and the AsyncTasks can reach it without an adapter reference;
	 * each constructor call replaces it with a new empty list.
	 */
	private static ArrayList<CustomAppDataModel> listAppArray;
	private static ArrayList<CustomAppDataModel> newListArray; //temporary list, copied into listAppArray by mainArraySetData
	/**
	 * Keys are uppercase first letters, and values are the position of the first item with that
	 * letter, kept in the order they were first met in the list passed to setSections.
	 */
	public static LinkedHashMap<String, Integer> mapIndex; //need to be LinkedHashMap for keeping indexes sorted
	/**
	 * Built from mapIndex's keys in the same order, so sections[j] pairs with the j-th value of
	 * mapIndex.
	 */
	public static String[] sections;

	/**
	 * Replaces the shared lists and mapIndex with empty ones, dropping anything added earlier;
	 * sections keeps its previous value.
	 */
	public MainRecyclerViewAdapter(Activity activity) {
		listAppArray = new ArrayList<>();
		newListArray = new ArrayList<>();
		mapIndex = new LinkedHashMap<>();
		this.mainActivity = activity;
	}

	/**
	 * Appends without notifying RecyclerView, so a refresh must follow.
	 */
	public static void addAdapterItem(CustomAppDataModel appDataModel) {
		if (listAppArray != null && appDataModel != null) {
			listAppArray.add(appDataModel);
		}
	}
	
	/**
	 * Position must be between 0 and the list size; anything else throws inside the try and is
	 * only logged, with no insertion notified.
	 */
	private void addItemPosition(CustomAppDataModel appDataModel, int position) {
		if (appDataModel != null) {
			try {
				listAppArray.add(position, appDataModel);
				MyDebug.Log_d("__addItemPosition__", "items: " + listAppArray + "  position = " + position);
				notifyItemInserted(position);
			} catch (RuntimeException ex) {
				MyDebug.printStackTrace(ex);
			}
		}
	}
	
	public static void addTempAdapterItem(CustomAppDataModel appDataModel) {
		if (newListArray != null && appDataModel != null) {
			newListArray.add(appDataModel);
		}
	}

	public void addItem(CustomAppDataModel appDataModel) {
		if (appDataModel != null){
			try {
				listAppArray.add(appDataModel);
				// After the append the new row sits at size - 1, which is the index reported.
				notifyItemInserted(listAppArray.size() - 1);
			} catch (RuntimeException ex) {
				MyDebug.printStackTrace(ex);
			}
		}
	}

	public static void eraseMainList() {
		try {
			listAppArray.clear();
		} catch (RuntimeException ex) {
			MyDebug.printStackTrace(ex);
		}
	}

	public static void eraseNewList() {
		try {
			newListArray.clear();
		} catch (RuntimeException ex) {
			MyDebug.printStackTrace(ex);
		}
	}

	public void clearAll() {
		try {
			// The size is read before clearing so the removal notice covers every old row.
			int size = listAppArray.size();
			listAppArray.clear();
			notifyItemRangeRemoved(0, size);
		} catch (RuntimeException ex) {
			MyDebug.printStackTrace(ex);
		}
	}
	
	public static int getAdapterCount(){
		int count = 0;
		try {
			if (listAppArray != null)
				count = listAppArray.size();
		} catch (Exception ex) {
			if (MyDebug.getCurrentDebugState())
				MyDebug.Log_d("___getWolCount Exception___", ex.toString());
		}
		return count;
	}

	public static CustomAppDataModel getAdapterItem(int position){
		CustomAppDataModel appDataModel = null;
		try {
			// A negative position passes this check, throws on get, and yields null through the
			// catch.
			if (listAppArray != null && position < listAppArray.size())
				appDataModel = listAppArray.get(position);
		} catch (Exception ex) {
			if (MyDebug.getCurrentDebugState())
				MyDebug.Log_d("___getItem Exception___", ex.toString());
		}

		return appDataModel;
	}
	
	public static ApplicationInfo getApplicationInfo(String packageName, Context context) {
		ApplicationInfo applicationInfo = null;
		
		final PackageManager packageManager = context.getPackageManager();
		if (packageManager != null) {
			try {
				applicationInfo = packageManager.getApplicationInfo(packageName, 0);
			} catch (Exception ex) {
				MyDebug.printStackTrace(ex);
			}
		}
		
		return applicationInfo;
	}

	/**
	 * Linear, case-insensitive scan of the main list; returns -1 when no entry matches.
	 */
	public static int getIndexFromPackageName(String packageName){
		int index;
		for (index = 0;index < getAdapterCount();index++){
			CustomAppDataModel appDataModel = getAdapterItem(index);
			if (appDataModel != null && appDataModel.getPackageName().equalsIgnoreCase(packageName))
				return index;
		}
		
		return -1;
	}

	public static ArrayList<CustomAppDataModel> getListAppArray() {
		return listAppArray;
	}

	/**
	 * Returns the section letter only when position is the first item of a section. With mapIndex
	 * {A=0, B=3}, position 3 gives "B" and position 2 gives "". Any other sort mode gives "".
	 */
	public static String getMapIndex(int position, Activity mainActivity) {
		String mapIndexString = "";
		
		try {
			if (mainActivity != null && mapIndex != null && sections != null && MainRecyclerSortArray.getPreferenceSortItem(mainActivity) == MainRecyclerSortArray.SORT_BY_APPNAME) {
				for (int j = 0; j < mapIndex.size(); j++) {
					int mapPosition = new ArrayList<>(mapIndex.values()).get(j);
					if (mapPosition == position) {
						mapIndexString = sections[j];
						break;
					}
				}
			}
		} catch (Exception ex) {
			if (MyDebug.getCurrentDebugState())
				MyDebug.Log_d("___getMapIndex Exception___", ex.toString());
		}
		
		return mapIndexString;
	}

	public static ArrayList<CustomAppDataModel> getNewListArray() {
		return newListArray;
	}

	/**
	 * A negative listCount counts over the whole list. A count larger than the list throws partway
	 * through, and the total found so far is returned.
	 */
	public static int getSelectedItemsNum(int listCount) {
		int count = 0;

		CustomAppDataModel appDataModel;
		try {
			if(listAppArray == null) {
				return 0;
			} else if (listCount < 0) {
				listCount = getAdapterCount();
			}
			for (int i=0; i < listCount; i++) {
				appDataModel = listAppArray.get(i);
				if (appDataModel != null && appDataModel.getChecked())
					count++;
			}

		} catch(Exception ex){
			if (MyDebug.getCurrentDebugState())
				MyDebug.Log_d("___GetSelectedItemsNum Exception___", ex.toString());
		}

		return count;
	}
	
	public static int getTempAdapterCount(){
		int count = 0;
		try {
			if (newListArray != null)
				count = newListArray.size();
		} catch (Exception ex) {
			if (MyDebug.getCurrentDebugState())
				MyDebug.Log_d("___getWolCount Exception___", ex.toString());
		}
		return count;
	}

	public static CustomAppDataModel getTempAdapterItem(int position){
		CustomAppDataModel appDataModel = null;
		try {
			if (newListArray != null && position < newListArray.size())
				appDataModel = newListArray.get(position);
		} catch (Exception ex) {
			if (MyDebug.getCurrentDebugState())
				MyDebug.Log_d("___getItem Exception___", ex.toString());
		}
		
		return appDataModel;
	}

	public static boolean isTempAdapterEmpty() {
		return ((newListArray != null) ? newListArray.isEmpty() : true);
	}

	/**
	 * Replaces the main list contents with the staged items but notifies nothing; the two lists
	 * then share the same model objects.
	 */
	public static void mainArraySetData() {
		try {
			eraseMainList();
			listAppArray.addAll(newListArray);
		} catch (RuntimeException ex) {
			MyDebug.printStackTrace(ex);
		}
	}

	/**
	 * Reverse copy: the staging list becomes a snapshot of the rows now on screen.
	 */
	public static void mainTempArraySetData() {
		try {
			eraseNewList();
			newListArray.addAll(listAppArray);
		} catch (RuntimeException ex) {
			MyDebug.printStackTrace(ex);
		}
	}

	public static void notifyMainList() {
		MainActivity.refreshMainList();
	}

	@Override
	public long getItemId(int position) {
		return -1;
	}

	@Override
	public int getItemCount() {
		return getAdapterCount();
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		int position = 0;

		try {
			if (mainActivity != null && sections != null && mapIndex != null && listAppArray != null && MainRecyclerSortArray.getPreferenceSortItem(mainActivity) == MainRecyclerSortArray.SORT_BY_APPNAME) {
				if (sectionIndex > sections.length - 1)
					position = listAppArray.size() - 1;
				else
					position = mapIndex.get(sections[sectionIndex]);
			}
		} catch (Exception ex) {
			if (MyDebug.getCurrentDebugState())
				MyDebug.Log_d("___getPositionForSection Exception___", ex.toString());
		}
		
		return position;
	}

	@Override
	public int getSectionForPosition(int position) {
		int fallback = 0;
		int distance = Integer.MAX_VALUE;

		try {
			if (mainActivity != null && mapIndex != null && sections != null && MainRecyclerSortArray.getPreferenceSortItem(mainActivity) == MainRecyclerSortArray.SORT_BY_APPNAME) {
				for (int i = 0; i < sections.length; i++) {
					String section = sections[i];
					if (section == null) continue;
	
					int characterPosition = mapIndex.get(section);
	
					if (characterPosition == position) {
						return i;
					}
					if (characterPosition < position) {
						int newDistance = position - characterPosition;
						if (newDistance < distance) {
							fallback = i;
							distance = newDistance;
						}
					}
				}
			}
		} catch (Exception ex) {
			if (MyDebug.getCurrentDebugState())
				MyDebug.Log_d("___getSectionForPosition Exception___", ex.toString());
		}

		return fallback;
	}

	@Override
	public CharSequence getSectionText(int position) {
		if (mainActivity != null) {
			int sectionIndex = getSectionForPosition(position);
			if (sections != null && sectionIndex < sections.length)
				return sections[sectionIndex];
		}

		return null;
	}

	@Override
	public Object[] getSections() {
		try {
			if (mainActivity != null && MainRecyclerSortArray.getPreferenceSortItem(mainActivity) == MainRecyclerSortArray.SORT_BY_APPNAME)
				return sections;
		} catch (Exception ex) {
			if (MyDebug.getCurrentDebugState())
				MyDebug.Log_d("___getSections Exception___", ex.toString());
		}
		return new Object[0];
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.main_recycler_row, parent, false);
		return new MainRecyclerItemViewHolder.ItemViewHolder(view, mainActivity);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		return;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder blankHolder, int pos, List<Object> payloads) {
		// Payloads are only logged, and the row is fully rebound whatever they contain.
		if (!payloads.isEmpty())
			MyDebug.Log_d("___payloads___", String.valueOf(payloads));

		CustomAppDataModel appDataModel = MainRecyclerViewAdapter.getAdapterItem(pos);
		if (appDataModel != null && mainActivity != null) {
			// The cast relies on onCreateViewHolder being the only source of holders.
			MainRecyclerItemViewHolder.ItemViewHolder holder = (MainRecyclerItemViewHolder.ItemViewHolder) blankHolder;
			MainRecyclerViewHolder.bindViewHolder(holder, pos, appDataModel, mainActivity);
		}
	}

	public void refreshMainList() {
		try {
			notifyDataSetChanged();
		} catch (Exception ex) {
			if (MyDebug.getCurrentDebugState())
				MyDebug.printStackTrace(ex);
		}
	}

	public void refreshSingleItem(int position) {
		try {
			notifyItemChanged(position);
		} catch (Exception ex) {
			if (MyDebug.getCurrentDebugState())
				MyDebug.printStackTrace(ex);
		}
	}

	/**
	 * Removes without notifying, then calls MyViewModel.executeSortArray. An out-of-range index is
	 * caught, returns null and skips that call.
	 */
	public static CustomAppDataModel removeAdapterItem(int index, Context context) {
		CustomAppDataModel appDataModel = null;

		if (listAppArray != null) {
			try {
				appDataModel = listAppArray.remove(index);
				MyViewModel.executeSortArray(context);
				if (MyDebug.getCurrentDebugState())
					MyDebug.Log_d("___removeAdapterItem___", appDataModel.getPackageName());
			} catch (Exception ex) {
				if (MyDebug.getCurrentDebugState())
					MyDebug.Log_d("___removeAdapterItem Exception___", ex.toString());
			}
		}

		return appDataModel;
	}
	
	/**
	 * The row is removed only when PackageManager throws NameNotFoundException, meaning the
	 * package is not installed; for an installed app this returns false.
	 */
	public static boolean removeAppfromArray(String packageName, Context context) {
		boolean removed = false;
		PackageManager packageManager = context.getPackageManager();
		if (packageManager != null) {
			try {
				packageManager.getApplicationInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException ex) {
				int index = getIndexFromPackageName(packageName);
				if (index >= 0)
					removed = removeAdapterItem(index, context) != null;
			} catch (Exception ex) {
				MyDebug.printStackTrace(ex);
			}
		}
		
		return removed;
	}

	public static void setAdapterItem(int index, CustomAppDataModel appDataModel, boolean notify){
		if (listAppArray != null && appDataModel != null) {
			// An index out of range throws to the caller, since this call is not guarded.
			listAppArray.set(index, appDataModel);
			MyDebug.Log_d("___setAdapterItem___", "index = " + index + " -> appDataModel = " + appDataModel.getAppName());
			// Notifies the adapter held by MainActivity, not necessarily the instance in hand.
			if (notify) MainActivity.getmyRecyclerAdapter().notifyItemChanged(index);
		}
	}

	/**
	 * True whenever setApplicationInfo completes without throwing; the PackageManager is fetched
	 * only for its null check.
	 */
	private static boolean setPackageInfoData(ApplicationInfo applicationInfo, CustomAppDataModel appDataModel, Context context) {
		boolean result = false;
		PackageManager packageManager = context.getPackageManager();
		if (packageManager != null) {
			try {
				appDataModel.setApplicationInfo(applicationInfo, context);
				result = true;
			} catch(Exception ex) {
				MyDebug.printStackTrace(ex);
			}
		}

		return result;
	}

	/**
	 * Method used to populate the HashMap with key as index (eg. A) and value as first item with that index (eg. 0)
	 * @param appDataModelArray	list of apps to index
	 */
	public static void setSections(Context context, ArrayList<CustomAppDataModel> appDataModelArray) {
		// Returning here leaves the previous mapIndex and sections unchanged.
		if (context == null || appDataModelArray == null || appDataModelArray.isEmpty()) return;

		if (mapIndex == null) {
			mapIndex = new LinkedHashMap<>();
		} else {
			mapIndex.clear();
		}

		// Cleared before the sort check, so under any other sort mode sections stays null and the
		// indexer methods fall back to defaults.
		sections = null;

		try {
			if (MainRecyclerSortArray.getPreferenceSortItem(context) == MainRecyclerSortArray.SORT_BY_APPNAME) {
				// SORT BY NAME
				// Dividing the sections for fast scroller
				if (appDataModelArray.isEmpty()) return;

				for (int i = 0; i < appDataModelArray.size(); i++) {
					CustomAppDataModel appDataModel = appDataModelArray.get(i);
					if (appDataModel != null) {
						// An empty app name throws here, which leaves sections null in the catch
						// while mapIndex keeps the letters already added.
						String index = appDataModel.getAppName().substring(0, 1).toUpperCase(Locale.US);
						// Only the first occurrence is kept, so [Alarm, Apps, Browser] gives {A=0,
						// B=2}. This assumes the list is already sorted by name.
						if (!mapIndex.containsKey(index)) {
							mapIndex.put(index, i);
						}
					}
				}

				Set<String> sectionLetters = mapIndex.keySet();
				ArrayList<String> sectionList = new ArrayList<>(sectionLetters);
				sections = new String[sectionList.size()];
				sectionList.toArray(sections);

				MyDebug.Log_d("__mapIndex__", String.valueOf(mapIndex));
				MyDebug.Log_d("__sections__", Arrays.toString(sections));
			}
		} catch (Exception ex) {
			sections = null;
			if (MyDebug.getCurrentDebugState())
				MyDebug.printStackTrace(ex);
		}
	}

	/**
	 * Method used for update single app data into the array
	 *
	 * @return The return value is used to notify if the app have been uninstalled or not
	 * returns 1 if uninstalled
	 * returns 2 if package is not in main array and installed
	 * returns 3 if the update has been skipped (avoidIcon)
	 * returns 0 otherwise
	 */
	
	public static int updateArrayData(final String packageName, final Context context, final boolean avoidIcon) {
		// The package's position in the main list decides the branch: listed apps are refreshed or
		// removed, and unlisted ones are only checked for installation.
		if (context == null) return 0;

		int index = getIndexFromPackageName(packageName);
		PackageManager packageManager = context.getPackageManager();

		if (index >= 0) {
			CustomAppDataModel appDataModel = getAdapterItem(index);

			if (packageManager != null && appDataModel != null) {
				// Returns 3 before any PackageManager lookup, so no data changes.
				if (avoidIcon) {
					return 3;
				}

				try {
					// The model is updated in place, then written back to the same index with a
					// row notification.
					ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
					if (setPackageInfoData(applicationInfo, appDataModel, context)) {
						setAdapterItem(index, appDataModel, true);
					}
				} catch (PackageManager.NameNotFoundException ex1) { //App is uninstalled
					if (MyDebug.getCurrentDebugState())
						MyDebug.printStackTrace(ex1);

					// Returns 1 only when the removal succeeded; a failed removal falls through to
					// 0.
					if (removeAdapterItem(index, context) != null)
						return 1;
				} catch (Exception ex) {
					if (MyDebug.getCurrentDebugState())
						MyDebug.printStackTrace(ex);
				}
			}
		} else {
			if (packageManager != null) {
				try {
					// Returning 2 means the app is installed but missing from the main list; if it
					// is not found, the result is 0.
					packageManager.getApplicationInfo(packageName, 0);
					return 2;
				} catch (Exception ex) {
					if (MyDebug.getCurrentDebugState())
						MyDebug.printStackTrace(ex);
				}
			}
		}

		return 0;
	}

	/**
	 * Rebuilds and adds one app off the main thread; -1 is passed as the index because the add
	 * mode targets no existing row.
	 */
	public static class addSingleApplicationInfo extends AsyncTask<Void, Void, Void> {
		private final Context context;
		private final ApplicationInfo applicationInfo;

		public addSingleApplicationInfo(Context context, ApplicationInfo applicationInfo) {
			this.context = context;
			this.applicationInfo = applicationInfo;
		}

		@Override
		public Void doInBackground(Void... v) {
			MainRecyclerBuildArrayData.createArrayData(context, null, applicationInfo, -1, MainRecyclerBuildArrayData.BUILD_ADD_SINGLE_ITEM);
			return null;
		}
	}

	public static class updateSingleApplicationInfo extends AsyncTask<Void, Void, Void> {
		private final Context context;
		private final ApplicationInfo applicationInfo;
		private final int arrayIndex;

		public updateSingleApplicationInfo(Context context, ApplicationInfo applicationInfo, int arrayIndex) {
			this.context = context;
			this.applicationInfo = applicationInfo;
			this.arrayIndex = arrayIndex;
		}

		@Override
		public Void doInBackground(Void... v) {
			// Saves the third-row flag before the rebuild, then re-reads the item at arrayIndex
			// afterwards and restores the flag on whatever object now sits there, so an expanded
			// row stays expanded.
			boolean opened = false;

			CustomAppDataModel appDataModel = getAdapterItem(arrayIndex);
			if (appDataModel != null) opened = appDataModel.getViewThirdRow();

			MyDebug.Log_d("___updateArrayData___", "arrayIndex = " + arrayIndex + " -> opened = " + opened);

			MainRecyclerBuildArrayData.createArrayData(context, null, applicationInfo, arrayIndex, MainRecyclerBuildArrayData.BUILD_UPDATE_ITEM);

			appDataModel = getAdapterItem(arrayIndex);
			if (appDataModel != null) appDataModel.setViewThirdRow(opened);

			return null;
		}
	}
}
