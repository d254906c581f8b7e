/*
 * Runs the settings screen: it shows the main preferences fragment, pushes one options screen onto
 * the back stack, and opens a confirmation dialog that resets every option. The navigation drawer,
 * bottom bar, toolbar and floating button are wired up in onCreate, and each is null-checked
 * because the chosen layout may lack it. Static fields (the live instance, the drawer toggle,
 * currentFragment and scrollParagraph) are shared with the static bridge methods that the listener
 * objects call. currentFragment moves between 0 (main) and 1 (options) as screens are pushed and
 * popped, and the options menu and help text read it. Back-stack changes go through
 * updateBackStackState to restore the main title and drawer button.
 */
package it.zenreno.appmanager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.TooltipCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.os.LocaleListCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.navigation.NavigationView;

import dialog.DialogHelper;

import app.util.AppUtils;

import it.zenreno.appmanager.ui.UpdateAppUtils;

/**
 * The activity handles preference clicks that open a fragment, drawer item clicks and bottom bar
 * item clicks, all routed to the matching callbacks below.
 */
public class SettingsActivity extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback, NavigationView.OnNavigationItemSelectedListener, NavigationBarView.OnItemSelectedListener {
    /**
     * Holds the intent's scrollToParagraph extra; it is null when extras exist but lack that key,
     * and empty when there are no extras.
     */
    static String scrollParagraph = "";
    private static final String TITLE_TAG = "settingsActivityTitle";
    /**
     * The most recently created instance, used as the context for dialogs and toasts and by the
     * static click bridges; onDestroy clears it only if it still points to the dying instance.
     */
    private static Activity settingsactivity;
    /**
     * Static so that the static setDrawerState can reach it; it is null until a layout with
     * drawer, navigation view and toolbar has been set up.
     */
    private static ActionBarDrawerToggle actionBarDrawerToggle;
    /**
     * Starts at -1 until the first onCreate sets it.
     */
    static int currentFragment = -1; // 0 -> Main Menu,  1 -> Options,  2 -> Resoconto
    private Toolbar mainToolbar;

    /**
     * Turning the indicator off lets the toolbar show the up arrow in its place; on disable, a
     * click listener built with 1 is also registered on the toggle for toolbar navigation clicks.
     */
    public static void setDrawerState(boolean isEnabled) {

        if (actionBarDrawerToggle != null) {
            MyDebug.Log_d("__setDrawerState____", String.valueOf(isEnabled));

            if (isEnabled) {
                actionBarDrawerToggle.setDrawerIndicatorEnabled(true);
            } else {
                actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
                actionBarDrawerToggle.setToolbarNavigationClickListener(new MainOrSettingsClickListener(1));
            }
        }

    }

    /**
     * The request key is ignored; only the string under "bundleKey" in the result bundle is
     * logged.
     */
    static private void logFragmentResult(String requestKey, Bundle bundle) {
        String result_key = bundle.getString("bundleKey");
        MyDebug.Log_d("__onFragmentResult__", result_key);

    }

    // Called by the fragment result listener
    public static void onFragmentResultReceived(Bundle bundle) {
        logFragmentResult("requestKey", bundle);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        //Pass any configuration change to the drawer toggles
        if (actionBarDrawerToggle != null) {
            // The toggle refreshes its indicator before syncing, so the synced state is drawn with
            // the new configuration.
            actionBarDrawerToggle.onConfigurationChanged(newConfig);
        }
    }
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (actionBarDrawerToggle != null) {
            // Syncing after the activity's own restore step makes the hamburger or arrow match
            // whether the drawer is open.
            actionBarDrawerToggle.syncState();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        MyDebug.Log_d("___SettingsActivity__onCreate___", "currentFragment = " + currentFragment + " -> savedInstanceState = " + savedInstanceState);
        // Called before super.onCreate and before any view is inflated, so the theme it applies is
        // in place for the layout.
        SettingsUtils.SetActivityTheme(this);

        super.onCreate(savedInstanceState);
        // Set right after super.onCreate so the static helpers and dialogs below can use it as
        // their context.
        settingsactivity = SettingsActivity.this;

        // Either of two layouts may be used, which is why every view lookup in this method is
        // checked for null.
        AppUtils.setContentViewForWidth(this, R.layout.activity_settings_revised_v2, R.layout.activity_settings);
        AppUtils.applySystemBarInsets(this, R.id.settings_coordinator_layout, R.id.settings_app_bar, R.id.nav_view, 0);

        mainToolbar = this.findViewById(R.id.toolbar_actionbar);
        if (mainToolbar != null) {
            setSupportActionBar(mainToolbar);
        }

        if(getIntent().getExtras() != null) {
            MyDebug.Log_d("___SettingsActivity__onCreate___", "Extras = " + getIntent().getExtras());
            scrollParagraph = getIntent().getExtras().getString("scrollToParagraph");
        } else
            scrollParagraph = "";

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            // The up arrow starts hidden on the main screen; runOptionsFragment shows it when the
            // options screen is pushed.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            setToolbarTitleAndSubtitle();
        }

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);

        NavigationView mNavigationView = findViewById(R.id.nav_view);

        //Setup the DrawerLayout and NavigationView
        if(drawerLayout!=null && mNavigationView != null)
        {
            if (mainToolbar != null) {
                //Setup the ActionBarDrawerToggle
                actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout
                        ,mainToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
                // Built with the toolbar, the toggle takes as up arrow the toolbar's icon, which is none.
                actionBarDrawerToggle.setHomeAsUpIndicator(getDrawerToggleDelegate().getThemeUpIndicator());

                drawerLayout.addDrawerListener(actionBarDrawerToggle);
                // Syncs at once so the indicator reflects the drawer's state from the first frame.
                actionBarDrawerToggle.syncState();
                mNavigationView.setNavigationItemSelectedListener(this);

            }
        }

        NavigationBarView bottomNavigationBar = this.findViewById(R.id.bottom_navigation_bar);
        if (bottomNavigationBar != null) {
            bottomNavigationBar.setOnItemSelectedListener(SettingsActivity.this);
            AppUtils.applyNavigationBarLabels(bottomNavigationBar, this);
            FloatingActionButton fab = findViewById(R.id.fab);
            if (fab != null) {
                ViewGroup.MarginLayoutParams lp =
                        (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
                if (lp != null) {
                    // getDimension returns pixels as a float and the cast truncates, so a value of
                    // 56.8 becomes a 56 pixel left margin; style index 2 picks one dimension, any
                    // other index picks the other.
                    int margin = (int) (AppUtils.getNavigationStyleIndex(this) == 2 ? this.getResources().getDimension(R.dimen.hammaybaritems) : this.getResources().getDimension(R.dimen.hamdtyitems));
                    lp.leftMargin = margin;
                    fab.setLayoutParams(lp);
                }
            }
        }

        if (mainToolbar != null) {
            // This replaces the toolbar's navigation click handler with a listener that gets this
            // activity, the drawer (possibly null) and 0.
            mainToolbar.setNavigationOnClickListener(new ActionClickListener(this, drawerLayout, 0));
        }

        // Only a fresh start adds the main fragment; on recreation the FragmentManager restores
        // its own fragments, and adding another would stack a second copy.
        if (savedInstanceState == null) {

            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction()
                    .replace(R.id.settings_container, new SettingsFragmentMain())
                    .commit();
        } else {
            MyDebug.Log_d("___savedInstanceState___", String.valueOf(savedInstanceState.getCharSequence(TITLE_TAG)));
            if (getSupportActionBar() != null) {
                // Restores the title written by onSaveInstanceState.
                getSupportActionBar().setTitle(savedInstanceState.getCharSequence(TITLE_TAG));
            }
        }

        // Register the back stack listener
        FragmentManager fm = getSupportFragmentManager();
        // Runs on every onCreate, recreations included.
        SettingsActivityHolder backStackListener = new SettingsActivityHolder(this);
        fm.addOnBackStackChangedListener(backStackListener);

        FloatingActionButton fab1 = findViewById(R.id.fab);
        if (fab1 != null) {
            // Clicks on the button go to a listener built with 3 and this activity; the tooltip
            // describes the reset action.
            fab1.setOnClickListener(new IndexedViewClickListener(3, this));
            TooltipCompat.setTooltipText(fab1, getString(R.string.action_reset_menu));
        }

        // Setup ends with the main menu marked as current, or the options screen that a
        // recreation brought back on the back stack.
        currentFragment = fm.getBackStackEntryCount() == 0 ? 0 : 1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // the static fields let go of this instance unless a newer one has replaced them
        if (settingsactivity == this) {
            settingsactivity = null;
            actionBarDrawerToggle = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the activity's title under TITLE_TAG so onCreate can put it back into the action
        // bar after recreation.
        outState.putCharSequence(TITLE_TAG, getTitle());
    }

    private void updateBackStackState() {

        // Only at size zero are the main title, drawer button, options menu and currentFragment 0 restored.
        MyDebug.Log_d("___onBackStackChanged___", "onBackStackChanged -> getBackStackEntryCount() = " + getSupportFragmentManager().getBackStackEntryCount());
        // For example, when the options screen is popped the count goes from 1 to 0 and the main
        // state is restored; a count of 1 or more leaves the state as it is.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            MyDebug.Log_d("___onBackStackChanged___", "onBackStackChanged");
            setToolbarTitleAndSubtitle();
            showBackbuttonOnToolbar(false);
            setDrawerState(true);
            currentFragment = 0;
            // Rebuilding the menu brings back the communication item that onCreateOptionsMenu
            // drops while currentFragment is above 0.
            invalidateOptionsMenu();
        }
    }

    // Bridges used by the listener classes
    public static void handleBackStackChanged(SettingsActivity settingsActivity) {
        // Static entry points pass the activity in explicitly, so listener objects can reach its
        // private handlers.
        settingsActivity.updateBackStackState();
    }

    public static void onResetAllClick(SettingsActivity settingsActivity, View view) {
        settingsActivity.onResetAllClicked(view);
    }

    public static void onToolbarNavigationClick(View view) {
        logToolbarNavigation(view);
    }

    public static void onToolbarHomeClick(SettingsActivity settingsActivity, DrawerLayout drawerLayout, View view) {
        settingsActivity.onHomeClicked(drawerLayout, view);
    }

    public static void onResetConfirmed(SettingsActivity settingsActivity, DialogInterface dialog, int which) {
        settingsActivity.confirmReset(dialog, which);
    }

    public static void onResetCancel(DialogInterface dialog, int which) {
        ignoreReset(dialog, which);
    }

    private void onResetAllClicked(View view) {
        runResetAllButton();
    }

    private void onHomeClicked(DrawerLayout drawerLayout, View view) {
        MyDebug.Log_d("___SettingsActivity__onClick___", "currentFragment = " + currentFragment);
        // On any screen but the main menu the home button acts as back; on the main menu it opens
        // or closes the drawer.
        if (currentFragment != 0) {
            settingsactivity.onBackPressed();
        } else {
            if (actionBarDrawerToggle != null) {
                drawerLayoutToggle(drawerLayout);

            } else {
                drawerLayoutToggle(drawerLayout);
            }
        }

    }

    private void confirmReset(DialogInterface dialog, int which) {
        SettingsUtils.ResetAllOptions(settingsactivity);

        // The locale list is cleared only when the app has locales of its own, so no locale change
        // is triggered when the app already follows the system.
        if(!AppCompatDelegate.getApplicationLocales().isEmpty())
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList());
        // The screen is finished before the restart so the old settings activity does not stay on
        // the stack under the new one.
        finish();
        SettingsUtils.settingsRestartAfterReset(this);
        Toast.makeText(settingsactivity, getString(R.string.resetAllMessageLabel), Toast.LENGTH_LONG).show();
    }

    private static void ignoreReset(DialogInterface dialog, int which) {

    }
    private static void logToolbarNavigation(View view) {
        MyDebug.Log_d("__setToolbarNavigationClickListener____", String.valueOf(view));
        // Routes toolbar navigation clicks through the same back handling as the system back key.
        settingsactivity.onBackPressed();
    }

    private void runOptionsFragment(Fragment fgmntPref, CharSequence title) {
        // The guard keeps the options screen from being pushed twice, for example by tapping the
        // menu item again while it is open.
        if (currentFragment != 1) {
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction()
                    .replace(
                            R.id.settings_container,
                            fgmntPref
                    )
                    // Add the transaction to the back stack without a name
                    .addToBackStack(null)
                    .commit();
            // The title is set at once rather than after the transaction commits, which happens
            // asynchronously.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(title);
            }

            showBackbuttonOnToolbar(true);

            currentFragment = 1;

            // Rebuilding the menu with currentFragment at 1 removes the communication item.
            invalidateOptionsMenu();

        }
    }

    private void runResetAllButton() {
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(settingsactivity);
        dialog.setTitle(getString(R.string.resettodefaultscaption));
        dialog.setMessage(getString(R.string.resettodefaultsmsg));
        // Yes goes to a listener built with 6 and this activity, which can reach confirmReset
        // through the static bridge; No goes to a listener built with 5.
        dialog.setPositiveButton(android.R.string.yes, new IndexedDialogClickListener(6, this));
        dialog.setNegativeButton(android.R.string.no, new IndexedClickListener(5));

        AlertDialog alertDialog = null;
        try {
            // show can throw, for example when the activity is already finishing; the exception is
            // logged only when debugging is on.
            alertDialog = dialog.show();
        } catch (Exception ex) {
            if(MyDebug.getCurrentDebugState())
                MyDebug.Log_d("___displayHtmlMessage___", ex.toString());
        }
        AppUtils.adjustDialogLayout(settingsactivity, alertDialog);
    }

    // Called when you click on an item in the list
    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {

        Bundle args;

        args = pref.getExtras();
        MyDebug.Log_d("__BUNDLE ARGS__", String.valueOf(args));
        MyDebug.Log_d("__onPreferenceStartFragment caller__", String.valueOf(caller));
        MyDebug.Log_d("__onPreferenceStartFragment pref__", String.valueOf(pref));
        MyDebug.Log_d("__onPreferenceStartFragment pref.getKey__", String.valueOf(pref.getKey()));

        if (pref.getFragment() != null) {

            // The fragment is built by class name through the manager's factory, so a custom
            // factory set on this manager is honoured.
            FragmentFactory factory = getSupportFragmentManager().getFragmentFactory();
            final Fragment fragment = factory.instantiate(SettingsActivity.this.getClassLoader(), pref.getFragment());

            MyDebug.Log_d("__onPreferenceStartFragment fragment__", fragment + " -> pref.getFragment = " + pref.getFragment());
            // The preference's extras become the fragment's arguments, so the fragment gets
            // whatever the preference XML put there.
            fragment.setArguments(args);
            FragmentManager cfm = getSupportFragmentManager();
            // Registering again with the same key replaces the earlier listener; the listener is
            // tied to this activity's lifecycle and is dropped when it is destroyed.
            cfm.setFragmentResultListener("requestKey", SettingsActivity.this, (requestKey, bundle) -> onFragmentResultReceived(bundle));


            // A preference with no title does not open its fragment, though the click is still
            // reported as handled.
            if (pref.getTitle() != null)
                runOptionsFragment(fragment, pref.getTitle());

        }


        MyDebug.Log_d("__onPreferenceStartFragment__", String.valueOf(pref.getTitle()));
        // Returning true tells the preference library that the activity handled the click, so the
        // library does no navigation of its own.
        return true;
    }

    private void showBackbuttonOnToolbar(boolean showBack) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(showBack);
        }
    }

    public void setToolbarTitleAndSubtitle() {
        if (getSupportActionBar() == null)
            return;

        // The subtitle is cleared so none is left over from another screen.
        getSupportActionBar().setSubtitle(null);

        getSupportActionBar().setTitle(getString(R.string.action_settings));
    }

    // Opens or closes the start drawer unless its lock mode prevents it
    public void drawerLayoutToggle(DrawerLayout mDrawerLayout) {
        if (mDrawerLayout == null) {
            return;
        }
        // Worked cases: an open drawer locked open is not closed, and the else branch calls
        // openDrawer on it, which leaves it open; a closed drawer locked closed stays closed; an
        // unlocked drawer flips state.
        int drawerLockMode = mDrawerLayout.getDrawerLockMode(GravityCompat.START);

        boolean mDrawerOpen = mDrawerLayout.isDrawerVisible(GravityCompat.START);
        if (mDrawerOpen && (drawerLockMode != DrawerLayout.LOCK_MODE_LOCKED_OPEN)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (drawerLockMode != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }

    }

    @Override
    public void onBackPressed() {
        MyDebug.Log_d("___SettingsActivity___", "onBackPressed - " + getSupportFragmentManager().getBackStackEntryCount());
        DrawerLayout mDrawerLayout;
        mDrawerLayout = this.findViewById(R.id.drawer_layout);
        // An open drawer takes the back press first, so the back stack is not popped while the
        // drawer covers the screen.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);

        } else {
            try {
                // Default handling pops the fragment back stack if it has entries, otherwise it
                // finishes the activity; any exception here is logged and ignored.
                super.onBackPressed();
            } catch (Exception ex) {
                MyDebug.Log_d("___onBackPressed___", ex.toString());
            }
            // Resyncing keeps the hamburger or arrow in line with the state after the pop.
            if (actionBarDrawerToggle != null)
                actionBarDrawerToggle.syncState();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu);
        try {
            getMenuInflater().inflate(R.menu.menu_settings, menu);

            // Walking from the last item down means removing an item never shifts the indices
            // still to be visited.
            for (int i = menu.size() - 1; i >= 0; i--) {
                MenuItem menuItem = menu.getItem(i);
                if (menuItem != null) {
                    // While any screen above the main menu is shown, the item that opens the
                    // options screen is removed so it cannot be pushed again.
                    if (menuItem.getItemId() == R.id.action_settings_comunication && currentFragment > 0)
                        menu.removeItem(menuItem.getItemId());
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                }

            }
        } catch (Exception e) {
            MyDebug.printStackTrace(e);
        }
        // Runs even if inflating failed, tinting whatever items the menu holds.
        Utils.setMenuIconsColor(mainToolbar, menu, true);

        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        MyDebug.Log_d("___MainActivity__onNavigationItemSelected___", String.valueOf(menuItem));
        // Each item either starts another screen or acts on this one; the drawer is then closed,
        // except for exit and settings, which return early.
        switch (menuItem.getItemId()) {
            case R.id.action_import:
                Intent marketCheckIntent = new Intent(this, MainActivity.class);
                startActivity(marketCheckIntent);
                break;
            case R.id.action_exit:
                ExitActivity.exit(this);
                return true;
            // Settings is the current screen, so nothing is started and the drawer is left as it
            // is.
            case R.id.action_settings:
                return true;
            case R.id.action_about:
                Intent aboutIntent = new Intent(this, AboutActivity.class);
                startActivity(aboutIntent);
                break;
            case R.id.action_help:
                Intent helpIntent = new Intent(this, HelpActivity.class);
                startActivity(helpIntent);
                break;
            case R.id.action_tutorial:
                Utils.runTutorial(this);
                break;
            default:
                break;
        }

        DrawerLayout mDrawerLayout = findViewById(R.id.drawer_layout);
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }

        // Returning true tells the navigation view to show the chosen item as selected.
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        MyDebug.Log_d("___onSupportNavigateUp___", "onSupportNavigateUp");
        // If there was an entry to pop, up navigation is done; with an empty stack the default up
        // handling runs.
        if (getSupportFragmentManager().popBackStackImmediate()) {
            return true;
        }
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResume() {

        super.onResume();
        MyDebug.Log_d(getResources().getString(R.string.APP_TAG), "MainActivity onResume");
        // Passes the settings item id with the drawer and bottom bar ids on every resume, so
        // returning from another screen gets the same call.
        UpdateAppUtils.setNavBarsChecked(this, R.id.action_settings, R.id.nav_view, R.id.bottom_navigation_bar);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        switch (id) {
            // The toolbar's home button is handled as a back press, so the drawer, if open, is
            // closed before anything is popped.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_settings_comunication:
                SettingsFragmentOptions settingsFragmentOptions = new SettingsFragmentOptions();
                runOptionsFragment(settingsFragmentOptions, getString(R.string.action_settings_options));
                return true;
            case R.id.action_help:
                MyDebug.Log_d("___onOptionsItemSelected___", "currentFragment = " + currentFragment);
                DialogHelper alertMessage = new DialogHelper();

                // The help message follows the current screen: 1 gives the options help, 2 the
                // progress help, and 0, -1 or any other value the general settings summary.
                switch (currentFragment) {
                    case 1:
                        alertMessage.showMessage(settingsactivity, getString(R.string.action_settings_options_help), getString(R.string.action_settings_options));
                        break;
                    case 2:
                        alertMessage.showMessage(settingsactivity, getString(R.string.action_settings_progress_help), getString(R.string.action_progress));
                        break;
                    default:
                        alertMessage.showMessage(settingsactivity, getString(R.string.help_summary), getString(R.string.action_settings));
                        break;
                }

                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
