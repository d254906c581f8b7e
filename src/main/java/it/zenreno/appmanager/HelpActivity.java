package it.zenreno.appmanager;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import it.zenreno.appmanager.model.HtmlUtils;
import it.zenreno.appmanager.model.TutorialActivityDataModel;

/**
 * Help screen: the texts of the tutorial pages, in page order, followed by the settings help.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and before the layout is inflated.
        SettingsUtils.SetActivityTheme(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);

        Toolbar mainToolbar = findViewById(R.id.toolbar_actionbar);
        if (mainToolbar != null) {
            setSupportActionBar(mainToolbar);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setSubtitle(null);
            getSupportActionBar().setTitle(getString(R.string.action_help));
        }

        StringBuilder helpText = new StringBuilder();
        for (TutorialActivityDataModel page : TutorialActivityUtils.TutorialOperationArray) {
            helpText.append(getString(page.getTxt())).append("<br><br>");
        }
        helpText.append("<h3>").append(getString(R.string.action_settings)).append("</h3>")
                .append(getString(R.string.help_summary)).append("<br><br>")
                .append("<h3>").append(getString(R.string.action_settings_options)).append("</h3>")
                .append(getString(R.string.action_settings_options_help));

        TextView helpTextView = findViewById(R.id.help_text);
        if (helpTextView != null) {
            // Expands the {@type/name} resource placeholders before the HTML is shown.
            helpTextView.setText(HtmlUtils.toSpanned(WebviewDialog.getStringStr(this, helpText.toString())));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
