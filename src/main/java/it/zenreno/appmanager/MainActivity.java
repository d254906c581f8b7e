package it.zenreno.appmanager;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.search.SearchBar;

import java.util.ArrayList;
import java.util.Arrays;

import app.util.AppUtils;

import dialog.DialogHelper;

import it.zenreno.appmanager.model.CustomAppDataModel;
import it.zenreno.appmanager.recyclerview.MainRecyclerSortArray;
import it.zenreno.appmanager.recyclerview.MainRecyclerViewAdapter;
import it.zenreno.appmanager.recyclerview.MainRecyclerViewSwipeDragDrop;
import it.zenreno.appmanager.recyclerview.MyDiffUtilCallback;
import it.zenreno.appmanager.recyclerview.MyViewModel;
import it.zenreno.appmanager.recyclerview.PreloadLinearLayoutManager;
import it.zenreno.appmanager.ui.CreateMaterialSearchBar;
import it.zenreno.appmanager.ui.CreateMaterialSideSheet;
import it.zenreno.appmanager.ui.UpdateAppUtils;
import it.zenreno.libs.supportutils.fastscroller.FastScroller;

/**
 * Launcher and home screen: the list of installed apps with search, sort and filter. The statics
 * are read by the background tasks and the list helpers; they point at the most recently created
 * instance.
 */
public class MainActivity extends AppCompatActivity implements CreateMaterialSearchBar.OnActivityPickerListener, CreateMaterialSideSheet.OnActivityPickerListener, NavigationView.OnNavigationItemSelectedListener, NavigationBarView.OnItemSelectedListener {

    private static final String ACTION_REBUILD_MAIN_LIST = "it.zenreno.appmanager.intent.action.REBUILD_MAIN_LIST";
    private static final String ACTION_REFRESH_MAIN_LIST = "it.zenreno.appmanager.intent.action.REFRESH_MAIN_LIST";
    private static final String ACTION_UPDATE_SINGLE_ITEMS = "it.zenreno.appmanager.intent.action.UPDATE_SINGLE_ITEMS";
    private static final String ACTION_UNINSTALL_APP_RESULT = "it.zenreno.appmanager.intent.action.UNINSTALL_APP_RESULT";

    private static MainActivity mainActivity;
    private static MainRecyclerViewAdapter myRecyclerAdapter;

    /** Progress dialog of the batch tasks; initProgressBar builds a new one for each task. */
    public static ProgressDialog progress;
    /** True while the list is being built in the background. */
    public static boolean isMainListUpdating = false;
    /** Package whose row is refreshed on the next onResume (set before opening its settings). */
    public static String appForceUpdate = "";
    /** Package checked for removal on the next onResume (uninstall without a result broadcast). */
    public static String appCheckUninstall = "";

    private CreateMaterialSearchBar createMaterialSearchBar;
    private CreateMaterialSideSheet createMaterialSideSheet;
    private boolean rebuildPending = false;

    private final BroadcastReceiver mainListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onMainListBroadcast(intent);
        }
    };

    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    public static MainRecyclerViewAdapter getmyRecyclerAdapter() {
        return myRecyclerAdapter;
    }

    /**
     * Number of apps in the list, or -1 before the list exists.
     */
    public static int getmycustomAdapterSize() {
        if (myRecyclerAdapter == null) {
            return -1;
        }
        return MainRecyclerViewAdapter.getAdapterCount();
    }

    public static void initProgressBar() {
        if (mainActivity == null) {
            return;
        }
        // The previous dialog is only hidden by its task, so it is dismissed before it is replaced.
        if (progress != null) {
            progress.dismiss();
        }
        progress = new ProgressDialog(mainActivity);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setIndeterminate(false);
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
    }

    public static void refreshMainList() {
        if (myRecyclerAdapter != null) {
            myRecyclerAdapter.refreshMainList();
        }
        writeTotalSelectedAppsNumber();
    }

    /**
     * Shows the number of checked rows against the rows listed; the text is hidden when no row is
     * checked.
     */
    public static void writeTotalSelectedAppsNumber() {
        if (mainActivity == null) {
            return;
        }
        TextView selectedText = mainActivity.findViewById(R.id.main_selected_apps_text);
        if (selectedText != null) {
            int selected = MainRecyclerViewAdapter.getSelectedItemsNum(-1);
            selectedText.setText(mainActivity.getString(R.string.main_selected_apps_number, selected, MainRecyclerViewAdapter.getAdapterCount()));
            selectedText.setVisibility(selected > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Checks or unchecks every row except this app's own, which can never be checked.
     */
    public static void ExecuteCheckboxAllSelectbyFlag(boolean flag) {
        for (int i = 0; i < MainRecyclerViewAdapter.getAdapterCount(); i++) {
            CustomAppDataModel appDataModel = MainRecyclerViewAdapter.getAdapterItem(i);
            if (appDataModel != null && (mainActivity == null || !appDataModel.getPackageName().equalsIgnoreCase(mainActivity.getPackageName()))) {
                appDataModel.setChecked(flag);
            }
        }
        refreshMainList();
    }

    // Called by MainActivityCallbacks, the observer of MyViewModel's list
    public static void onItemsListChanged(MainActivity activity, ArrayList itemsList) {
        activity.showItemsList((ArrayList<CustomAppDataModel>) itemsList);
    }

    // Called by MainActivityCallbacks, the menu listener of the search bar
    public static boolean onToolbarMenuItemClick(MainActivity activity, MenuItem menuItem) {
        return activity.onSearchBarMenuItemClick(menuItem);
    }

    // Called by MainOrSettingsClickListener(0), the click listener of the floating button
    public static void onSimpleViewClick(View view) {
        if (mainActivity != null) {
            mainActivity.openSideSheet();
        }
    }

    // Called by IndexedViewClickListener(2), the navigation click listener of the search bar
    public static void onDrawerToggleClick(DrawerLayout drawerLayout, View view) {
        if (drawerLayout == null) {
            return;
        }
        int drawerLockMode = drawerLayout.getDrawerLockMode(GravityCompat.START);
        // A drawer locked open is never closed, and one locked closed is never opened.
        if (drawerLayout.isDrawerVisible(GravityCompat.START) && (drawerLockMode != DrawerLayout.LOCK_MODE_LOCKED_OPEN)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (drawerLockMode != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    // Called by MultiChoiceListener, the item listener of the search options dialog
    public static void onMultiChoiceItemClick(boolean[] checked, DialogInterface dialog, int which, boolean isChecked) {
        checked[which] = isChecked;
        // With no field left to search in, confirming is not allowed.
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(CustomUtils.isAnyItemSelected(checked));
        }
    }

    // Called by ParamClickListener, the confirm button of the search options dialog
    public static void onMultiChoiceConfirm(MainActivity activity, boolean[] checked, DialogInterface dialog, int which) {
        activity.saveSearchFilterOptions(checked);
    }

    // Called by IndexedDialogClickListener(5), the "all" button of the search options dialog
    public static void onMultiChoiceButtonClick(boolean[] checked, DialogInterface dialog, int which) {
        Arrays.fill(checked, true);
        if (mainActivity != null) {
            mainActivity.saveSearchFilterOptions(checked);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and before any layout is inflated.
        SettingsUtils.SetActivityTheme(this);

        super.onCreate(savedInstanceState);
        mainActivity = this;

        AppUtils.setContentViewForWidth(this, R.layout.activity_main, R.layout.activity_main_wide);
        AppUtils.applySystemBarInsets(this, R.id.myCoordinatorLayout, R.id.main_app_bar, R.id.nav_view, R.id.searchviews_material_bar);

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);
        }

        NavigationBarView bottomNavigationBar = findViewById(R.id.bottom_navigation_bar);
        if (bottomNavigationBar != null) {
            bottomNavigationBar.setOnItemSelectedListener(this);
            AppUtils.applyNavigationBarLabels(bottomNavigationBar, this);
        }

        // Search bar: the navigation icon opens the drawer, the menu opens sort/filter and the
        // search options.
        MainActivityCallbacks callbacks = new MainActivityCallbacks(this);
        SearchBar searchBar = findViewById(R.id.searchviews_material_bar);
        if (searchBar != null) {
            searchBar.inflateMenu(R.menu.activity_mainwindow_materialsearchbar);
            // The side sheet is opened either from the search bar menu or from the floating button.
            if (!SettingsUtils.getPreferenceMainWindowUseToolbarSidePanel(this)) {
                searchBar.getMenu().removeItem(R.id.action_sidesheet);
            }
            searchBar.setOnMenuItemClickListener(callbacks);
            if (drawerLayout != null) {
                searchBar.setNavigationIcon(new DrawerArrowDrawable(this));
                searchBar.setNavigationOnClickListener(new IndexedViewClickListener(2, drawerLayout));
            }
        }
        createMaterialSearchBar = new CreateMaterialSearchBar(this, this, SettingsUtils.getPreferenceMainWindowUseVoiceSearch(this));
        createMaterialSideSheet = new CreateMaterialSideSheet(this, this);

        FloatingActionButton fab = findViewById(R.id.fab);
        if (fab != null) {
            if (SettingsUtils.getPreferenceMainWindowUseToolbarSidePanel(this)) {
                fab.setVisibility(View.GONE);
            } else {
                fab.setOnClickListener(new MainOrSettingsClickListener(0));
            }
        }

        // The list
        RecyclerView recyclerView = findViewById(R.id.main_listview);
        myRecyclerAdapter = new MainRecyclerViewAdapter(this);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new PreloadLinearLayoutManager(this));
            recyclerView.setAdapter(myRecyclerAdapter);
            MainRecyclerViewSwipeDragDrop.setupAdditionalFeatures(recyclerView, this);

            // Fast scroller over the list, its bubble showing the adapter's section letters
            FastScroller fastScroller = new FastScroller(this);
            fastScroller.setScrollbarType(SettingsUtils.getPreferenceMainWindowScrollbarType(this));
            fastScroller.setShowMode(SettingsUtils.getPreferenceMainWindowOnScrolling(this));
            fastScroller.setHandleSize(SettingsUtils.getPreferenceMainWindowListScrollbarSize(this));
            fastScroller.setBubbleSeparator(SettingsUtils.getPreferenceMainWindowListScrollbarSeparator(this));
            fastScroller.setSectionTextProvider(myRecyclerAdapter);
            fastScroller.attachRecyclerView(recyclerView);
        }

        MyViewModel myViewModel = new ViewModelProvider(this).get(MyViewModel.class);
        myViewModel.getItemsLiveData().observe(this, callbacks);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REBUILD_MAIN_LIST);
        filter.addAction(ACTION_REFRESH_MAIN_LIST);
        filter.addAction(ACTION_UPDATE_SINGLE_ITEMS);
        filter.addAction(ACTION_UNINSTALL_APP_RESULT);
        ContextCompat.registerReceiver(this, mainListReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        rebuildMainList();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mainListReceiver);
        if (createMaterialSideSheet != null) {
            createMaterialSideSheet.dismissSideSheetDialog();
        }
        if (mainActivity == this) {
            if (progress != null) {
                progress.dismiss();
                progress = null;
            }
            mainActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Back from the app's settings screen or from launching it: its row is read again, or
        // removed when the app is gone.
        if (appForceUpdate != null && !appForceUpdate.isEmpty()) {
            MainRecyclerViewAdapter.updateArrayData(appForceUpdate, this, false);
            appForceUpdate = "";
            writeTotalSelectedAppsNumber();
        }

        // Back from the system uninstaller
        if (appCheckUninstall != null && !appCheckUninstall.isEmpty()) {
            MainRecyclerViewAdapter.removeAppfromArray(appCheckUninstall, this);
            appCheckUninstall = "";
            writeTotalSelectedAppsNumber();
        }

        UpdateAppUtils.setNavBarsChecked(this, R.id.action_import, R.id.nav_view, R.id.bottom_navigation_bar);
    }

    @Override
    public void onBackPressed() {
        // An open search view takes the back press first, then an open drawer.
        if (createMaterialSearchBar != null && createMaterialSearchBar.isSearchViewShowing()) {
            return;
        }
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Voice search: the first recognised text is searched at once, or only put in the field,
        // as the voice setting says.
        if (createMaterialSearchBar != null && requestCode == createMaterialSearchBar.getSearchViewRequestVoiceNumber()
                && resultCode == RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && !results.isEmpty()) {
                createMaterialSearchBar.submitSearchQuery(results.get(0), SettingsUtils.getPreferenceMainWindowVoicePerformSearch(this));
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        MyDebug.Log_d("___MainActivity__onNavigationItemSelected___", String.valueOf(menuItem));
        // Exit returns at once without touching the drawer. Every other item closes it.
        switch (menuItem.getItemId()) {
            case R.id.action_import:
                break;
            case R.id.action_exit:
                ExitActivity.exit(this);
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.action_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.action_help:
                startActivity(new Intent(this, HelpActivity.class));
                break;
            case R.id.action_tutorial:
                Utils.runTutorial(this);
                break;
            default:
                break;
        }

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }

        return true;
    }

    // CreateMaterialSearchBar: a search from the bar, the history or the voice input
    @Override
    public void onExecuteSearch(String text) {
        Utils.setPreferenceSearchFilterString(this, text);
        rebuildMainList();
    }

    // CreateMaterialSearchBar: the search options dialog
    @Override
    public void onShowOptionDialog() {
        String[] items = getResources().getStringArray(R.array.search_filter_options);
        int option = Utils.getPreferenceSearchFilterOption(this);
        boolean[] checked = new boolean[items.length];
        for (int i = 0; i < items.length; i++) {
            checked[i] = Utils.getBitBooleanValue(option, i);
        }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.search_filter_options_title);
        builder.setMultiChoiceItems(items, checked, new MultiChoiceListener(checked, 1));
        builder.setPositiveButton(android.R.string.ok, new ParamClickListener(this, 2, checked));
        builder.setNeutralButton(R.string.search_filter_options_all, new IndexedDialogClickListener(5, checked));
        builder.setNegativeButton(android.R.string.cancel, null);
        AlertDialog alertDialog = builder.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(CustomUtils.isAnyItemSelected(checked));
    }

    // CreateMaterialSideSheet: sort or filter confirmed
    @Override
    public void onExecuteSearch() {
        rebuildMainList();
    }

    // CreateMaterialSideSheet: help button
    @Override
    public void onShowHelpDialog() {
        new DialogHelper().showMessage(this, getString(R.string.sidesheet_help_text), getString(R.string.action_help));
    }

    // CreateMaterialSideSheet: one-touch sort, the list is sorted again in place
    @Override
    public void onExecuteMenuSelected(int page) {
        MyDebug.Log_d("___onExecuteMenuSelected___", page + " -> sort = " + MainRecyclerSortArray.getPreferenceSortItem(this));
        MyViewModel.executeSortArray(this);
    }

    private boolean onSearchBarMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_sidesheet) {
            openSideSheet();
            return true;
        } else if (menuItem.getItemId() == R.id.action_search_options) {
            onShowOptionDialog();
            return true;
        }
        return false;
    }

    private void openSideSheet() {
        // A new sheet is built each time, so it opens on the edge and values the settings hold now.
        createMaterialSideSheet.createSideSheetDialog();
        createMaterialSideSheet.openSideSheetDialog();
    }

    /**
     * Stores the fields the search looks in, one bit per dialog row, and searches again.
     */
    private void saveSearchFilterOptions(boolean[] checked) {
        int option = 0;
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) {
                option |= (1 << i);
            }
        }
        Utils.setPreferenceSearchFilterOption(this, option);
        rebuildMainList();
    }

    /**
     * Builds the list again in the background. A build reads the settings when it starts, so a
     * request while one runs is kept and started when that build has delivered its list.
     */
    private void rebuildMainList() {
        if (isMainListUpdating) {
            rebuildPending = true;
            return;
        }
        rebuildPending = false;
        new CustomUtils.BackgroundTask(this).execute();
    }

    /**
     * Replaces the shown rows with the new list and animates the difference.
     */
    private void showItemsList(ArrayList<CustomAppDataModel> itemsList) {
        if (itemsList == null || myRecyclerAdapter == null) {
            return;
        }
        ArrayList<CustomAppDataModel> listAppArray = MainRecyclerViewAdapter.getListAppArray();
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new MyDiffUtilCallback(new ArrayList<>(listAppArray), itemsList));
        if (listAppArray != itemsList) {
            listAppArray.clear();
            listAppArray.addAll(itemsList);
        }
        diffResult.dispatchUpdatesTo(myRecyclerAdapter);

        writeTotalSelectedAppsNumber();
        UpdateAppUtils.setBadgeForNavigationBarHomeButton(this, null, R.id.nav_view);

        if (rebuildPending) {
            rebuildMainList();
        }
    }

    private void onMainListBroadcast(Intent intent) {
        String action = intent.getAction();
        MyDebug.Log_d("___MainActivity__onReceive___", String.valueOf(action));
        if (action == null) {
            return;
        }
        switch (action) {
            case ACTION_REBUILD_MAIN_LIST:
                rebuildMainList();
                break;
            case ACTION_REFRESH_MAIN_LIST:
                // A batch task changed the checked apps: their rows are read again, then sorted.
                for (int i = 0; i < MainRecyclerViewAdapter.getAdapterCount(); i++) {
                    CustomAppDataModel appDataModel = MainRecyclerViewAdapter.getAdapterItem(i);
                    if (appDataModel != null && appDataModel.getChecked()) {
                        MainRecyclerViewAdapter.updateArrayData(appDataModel.getPackageName(), this, false);
                    }
                }
                MyViewModel.executeSortArray(this);
                break;
            case ACTION_UPDATE_SINGLE_ITEMS:
                // A single app's model was already changed in place: its row only needs drawing.
                refreshMainList();
                break;
            case ACTION_UNINSTALL_APP_RESULT:
                onUninstallResult(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Result of PackageInstaller.uninstall: a confirmation the user still has to give is started,
     * a success removes the row, a failure shows the installer's message.
     */
    private void onUninstallResult(Intent intent) {
        String packageName = intent.getStringExtra("packageName");
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        switch (status) {
            case PackageInstaller.STATUS_PENDING_USER_ACTION:
                Intent confirmIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                if (confirmIntent != null) {
                    confirmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(confirmIntent);
                    appCheckUninstall = packageName;
                }
                break;
            case PackageInstaller.STATUS_SUCCESS:
                if (packageName != null && MainRecyclerViewAdapter.removeAppfromArray(packageName, this)) {
                    writeTotalSelectedAppsNumber();
                }
                Utils.displaySnackBarMultiline(this, R.id.myCoordinatorLayout, getString(R.string.appremoved));
                break;
            default:
                String message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
                Utils.displaySnackBarMultiline(this, R.id.myCoordinatorLayout, intent.getStringExtra("appName") + ": " + message);
                break;
        }
    }
}
