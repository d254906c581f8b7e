/*
 * Holds the tutorial's page content as a fixed list read by TutorialActivity: the list index is
 * the zero-based page index, and its size is the total page count. Each entry supplies, in
 * constructor order, a color resource, the platform white color, two drawable resources and a
 * string resource. The activity's pager, scroll colors, label and fragments all index into this
 * one list, so adding, removing or reordering entries changes the pages, their order and the "n /
 * total" label together.
 */
package it.zenreno.appmanager;

import it.zenreno.appmanager.model.TutorialActivityDataModel;

import java.util.ArrayList;
import java.util.List;

// Mapping between the tutorial screen texts and backgrounds, in page order.
class TutorialActivityUtils {
    /**
     * Built once as an anonymous ArrayList subclass whose instance initializer adds the nine
     * entries in page order, starting from index 0.
     */
    final static List<TutorialActivityDataModel> TutorialOperationArray =
            new ArrayList<TutorialActivityDataModel>() {{
                // The intropage entry passes the same drawable for both drawable slots, so the
                // English and Italian choice in the fragment shows the same image.
                add(
                        new TutorialActivityDataModel(
                                R.color.cyan,
                                android.R.color.white,
                                R.drawable.firstrun_intropage_en,
                                R.drawable.firstrun_intropage_en,
                                R.string.firstrun_page_intropage
                        )
                );
                add(
                        new TutorialActivityDataModel(
                                R.color.violet,
                                android.R.color.white,
                                R.drawable.firstrun_main_en,
                                R.drawable.firstrun_main_it,
                                R.string.firstrun_page_main
                        )
                );
                // Here both drawable slots name the same resource, unlike the previous entry,
                // which gives each slot its own drawable.
                add(
                        new TutorialActivityDataModel(
                                R.color.turquoise,
                                android.R.color.white,
                                R.drawable.firstrun_advanced_search_bar,
                                R.drawable.firstrun_advanced_search_bar,
                                R.string.firstrun_advanced_search_bar
                        )
                );
                // This entry's two drawable slots hold separate _en and _it resources.
                add(
                        new TutorialActivityDataModel(
                                R.color.turquoise7,
                                android.R.color.white,
                                R.drawable.firstrun_notify_perm_en,
                                R.drawable.firstrun_notify_perm_it,
                                R.string.firstrun_settings_notify
                        )
                );
                // Both drawable slots again repeat the same _en resource.
                add(
                        new TutorialActivityDataModel(
                                R.color.green,
                                android.R.color.white,
                                R.drawable.firstrun_rootaccess_en,
                                R.drawable.firstrun_rootaccess_en,
                                R.string.firstrun_page_rootaccess
                        )
                );
                add(
                        new TutorialActivityDataModel(
                                R.color.dynamiccolor,
                                android.R.color.white,
                                R.drawable.firstrun_dynamic_colors_en,
                                R.drawable.firstrun_dynamic_colors_it,
                                R.string.firstrun_page_dynamiccolorsthemed
                        )
                );
                add(
                        new TutorialActivityDataModel(
                                R.color.brown,
                                android.R.color.white,
                                R.drawable.firstrun_aboutpage_en,
                                R.drawable.firstrun_aboutpage_it,
                                R.string.firstrun_page_aboutpage
                        )
                );
                add(
                        new TutorialActivityDataModel(
                                R.color.purple2,
                                android.R.color.white,
                                R.drawable.firstrun_about_device_info_en,
                                R.drawable.firstrun_about_device_info_it,
                                R.string.firstrun_page_deviceinfo
                        )
                );
                // The final entry, page 9 of 9, reached by the next button's wrap from page 0
                // going backward; its drawable slots repeat one _en resource.
                add(
                        new TutorialActivityDataModel(
                                R.color.purple,
                                android.R.color.white,
                                R.drawable.firstrun_author_en,
                                R.drawable.firstrun_author_en,
                                R.string.firstrun_page_author
                        )
                );
            }};

    /**
     * The list is static, so no instance is needed to read it.
     */
    public TutorialActivityUtils() {}
}
