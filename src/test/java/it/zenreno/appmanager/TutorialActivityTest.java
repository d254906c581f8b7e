/*
 * Checks the tutorial started from the settings drawer: it opens on the intro slide out of nine,
 * its previous and next buttons wrap around, skip closes it without recording anything and finish
 * stores the intro-done preference. openFromSettingsDrawer builds SettingsActivity, fires the
 * drawer item and launches the TutorialActivity intent that was started; click asserts a button is
 * shown before clicking it and idles the looper so the page change lands before the counter is
 * read.
 */
package it.zenreno.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    private static TutorialActivity openFromSettingsDrawer() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        NavigationView drawer = settings.findViewById(R.id.nav_view);
        // Fires the drawer item through its menu; the started intent's class is checked before
        // building the activity, so a wrong drawer target fails here.
        drawer.getMenu().performIdentifierAction(R.id.action_tutorial, 0);
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), started.getComponent().getClassName());
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        return tutorial;
    }

    private static String counter(TutorialActivity tutorial) {
        // The page counter, such as "1 / 9" for the first of nine slides.
        return ((TextView) tutorial.findViewById(R.id.section_label_bottomline)).getText().toString();
    }

    private static void click(TutorialActivity tutorial, int id) {
        View button = tutorial.findViewById(id);
        assertTrue(button.isShown());
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void drawerOpensTheTutorialThatWrapsAroundAndFinishStoresTheFlag() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        String introDone = RuntimeEnvironment.getApplication().getString(R.string.PREF_EXECUTE_INTRO_PAGE_KEY);

        TutorialActivity tutorial = openFromSettingsDrawer();
        assertEquals("1 / 9", counter(tutorial));
        // "f0" is the tag FragmentStateAdapter gives the page with item id 0, the first slide.
        View slide = tutorial.getSupportFragmentManager().findFragmentByTag("f0").requireView();
        assertEquals(tutorial.getString(R.string.firstrun_page_intropage), ((TextView) slide.findViewById(R.id.section_maintext)).getText().toString());
        ImageView image = slide.findViewById(R.id.section_img);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());

        click(tutorial, R.id.intro_btn_next);
        assertEquals("2 / 9", counter(tutorial));
        // From page 2 the first previous click goes to page 1 and the second wraps to the last
        // page, 9.
        click(tutorial, R.id.intro_btn_prev);
        click(tutorial, R.id.intro_btn_prev);
        assertEquals("9 / 9", counter(tutorial));
        click(tutorial, R.id.intro_btn_skip);
        assertTrue(tutorial.isFinishing());
        // Skip finishes the tutorial but leaves the intro-done key absent.
        assertFalse(preferences.contains(introDone));

        // A fresh tutorial is opened so finish is tested on its own.
        TutorialActivity again = openFromSettingsDrawer();
        click(again, R.id.intro_btn_finish);
        assertTrue(again.isFinishing());
        // Finish stores true under the intro-done key.
        assertTrue(preferences.getBoolean(introDone, false));
    }
}
