package it.zenreno.appmanager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.util.AppUtils;

import it.zenreno.appmanager.model.HtmlUtils;
import it.zenreno.appmanager.recyclerview.RowActionClickListener;
import it.zenreno.appmanager.ui.UpdateAppUtils;

/**
 * About screen: the app and its version with the update button, the device information and the
 * memory and storage information. Each section is a header row that shows its content row and
 * hides the other two.
 */
public class AboutActivity extends AppCompatActivity {

    /**
     * Document picker of the manual update install (UpdateAppClass.manualOpenApkFile). Registered
     * by the About screen that is on top, whose dialogs launch it.
     */
    public static ActivityResultLauncher<Intent> launchOpenFileActivity;

    private Button updateButton;
    private FrameLayout updateLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and before the layout is inflated.
        SettingsUtils.SetActivityTheme(this);

        super.onCreate(savedInstanceState);

        launchOpenFileActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onActivityResultReceived(AboutActivity.this, result));

        setContentView(R.layout.activity_about);

        Toolbar mainToolbar = findViewById(R.id.toolbar_actionbar);
        if (mainToolbar != null) {
            setSupportActionBar(mainToolbar);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setSubtitle(null);
            getSupportActionBar().setTitle(getString(R.string.action_about));
        }

        // App name and version
        StringBuilder appInfo = new StringBuilder();
        AppUtils.appendRow(appInfo, getString(R.string.package_name_string), getPackageName());
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            AppUtils.appendRow(appInfo, getString(R.string.installed_app_version_string), packageInfo.versionName);
            AppUtils.appendRow(appInfo, getString(R.string.installed_app_version_code_string), String.valueOf(packageInfo.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            MyDebug.printStackTrace(e);
        }
        setHtmlText(R.id.about_app_text, appInfo.toString());

        // Device information, with the screen size
        StringBuilder deviceInfo = AppUtils.buildDeviceInfoHtml(this);
        AppUtils.appendRow(deviceInfo, "Screen Width (dp)", String.valueOf(AppUtils.getScreenWidthDp(this)));
        AppUtils.appendRow(deviceInfo, "Screen Height (px)", String.valueOf(AppUtils.getRealScreenHeight(this)));
        setHtmlText(R.id.about_device_text, deviceInfo.toString());

        // Memory and storage
        setHtmlText(R.id.about_memory_text, AppUtils.getMemoryAndStorageHtml(this));

        TableRow appHeader = findViewById(R.id.about_app_header_row);
        TableRow appContent = findViewById(R.id.about_app_content_row);
        TableRow deviceHeader = findViewById(R.id.about_device_header_row);
        TableRow deviceContent = findViewById(R.id.about_device_content_row);
        TableRow memoryHeader = findViewById(R.id.about_memory_header_row);
        TableRow memoryContent = findViewById(R.id.about_memory_content_row);

        // Each header shows its own content row (the first one) and hides the two others.
        appHeader.setOnClickListener(new RowActionClickListener(appContent, deviceContent, memoryContent, -1));
        deviceHeader.setOnClickListener(new RowActionClickListener(deviceContent, appContent, memoryContent, -1));
        memoryHeader.setOnClickListener(new RowActionClickListener(memoryContent, appContent, deviceContent, -1));

        updateButton = findViewById(R.id.about_update_button);
        updateLayout = findViewById(R.id.about_update_layout);
        updateButton.setOnClickListener(new IndexedViewClickListener(1, this));
    }

    @Override
    public void onResume() {
        super.onResume();
        UpdateAppUtils.setAboutWindowUpdateBadge(this, updateButton, updateLayout);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Result of the installer started for a downloaded update (UpdateAppClass.installNewApkFile).
     * A successful install replaces this process, so a result means the update was not installed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyDebug.Log_d("___AboutActivity__onActivityResult___", requestCode + " -> " + resultCode);
        if (requestCode == UpdateAppClass.PREMIUM_UPDATE_CONFIRM_CODE) {
            if (resultCode != Activity.RESULT_OK) {
                UpdateAppClass.showMessage(this, getString(R.string.update_not_installed));
            }
            UpdateAppUtils.setAboutWindowUpdateBadge(this, updateButton, updateLayout);
        }
    }

    private void setHtmlText(int textViewId, String html) {
        TextView textView = findViewById(textViewId);
        if (textView != null) {
            textView.setText(HtmlUtils.toSpanned(html));
        }
    }

    /**
     * Header click of a section: shows the section's content row, or hides it when it is shown,
     * and hides the content rows of the two other sections.
     */
    public static void onTableRowClick(TableRow contentRow, TableRow otherRow1, TableRow otherRow2, View view) {
        if (contentRow.getVisibility() == View.VISIBLE) {
            contentRow.setVisibility(View.GONE);
        } else {
            contentRow.setVisibility(View.VISIBLE);
            otherRow1.setVisibility(View.GONE);
            otherRow2.setVisibility(View.GONE);
        }
    }

    /**
     * The update button starts the interactive update: check, download, verify and install.
     */
    public static void onAboutViewClick(AboutActivity aboutActivity, View view) {
        if (view.getId() == R.id.about_update_button) {
            UpdateAppClass.updateAppProcedure(aboutActivity, false);
        }
    }

    /**
     * Result of the document picker: a picked APK file goes to UpdateAppClass.openFileActivity.
     */
    public static void onActivityResultReceived(AboutActivity aboutActivity, ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            UpdateAppClass.openFileActivity(aboutActivity, result.getData());
        }
    }
}
