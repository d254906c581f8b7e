/*
 * Runs a first-run tutorial as a swipeable pager: onCreate sizes a pager adapter from the shared
 * page list in TutorialActivityUtils, and the adapter builds one fragment per page with a 1-based
 * section number. A page-change callback blends the pager background between neighbouring page
 * colors while swiping, stores the selected page and refreshes the "n / total" label. The previous
 * and next buttons read and write the same page field and wrap around at the ends. The page count
 * and the running slide animation live in static fields, so the fragments can reach them without
 * holding the activity.
 */
package it.zenreno.appmanager;

import android.animation.ArgbEvaluator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.util.AppUtils;

/**
 * Tutorial to inform the user about the app features
 */
public class TutorialActivity extends AppCompatActivity {
    /**
     * Copied from the page list's size in onCreate; the fragments and the scroll callback read it
     * through getMaxPages, so it must be set before the adapter is built.
     */
    private static int maxArraySize = 0;

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager2 mViewPager;
    private Button mFinishBtn;
    private Button mSkipBtn;
    private ImageView mPrevBtn;
    private ImageView mNextBtn;
    private Context context;
    /**
     * Zero-based index of the current page, shared by the button handlers and onPageSelected.
     */
    private int page = 0;
    /**
     * Holds the animation of the most recently created animated page; any later animated page
     * replaces it.
     */
    private static AnimationDrawable slideAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With the nine entries in the list this is 9, which sets both the pager's page count and
        // the label's total.
        maxArraySize = TutorialActivityUtils.TutorialOperationArray.size();

        // On API 21 and later the content is laid out behind a semi-transparent status bar.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Draw the layout behind the status bar
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(ContextCompat
                    .getColor(this, R.color.black_trans80));
        }

        context = this;
        setContentView(R.layout.firstrun_activity_pager);

        // The count passed here becomes getItemCount, so the pager shows exactly as many pages as
        // the list holds.
        mSectionsPagerAdapter = new SectionsPagerAdapter(this, maxArraySize);

        mPrevBtn = findViewById(R.id.intro_btn_prev);
        mNextBtn = findViewById(R.id.intro_btn_next);
        mSkipBtn = findViewById(R.id.intro_btn_skip);
        mFinishBtn = findViewById(R.id.intro_btn_finish);

        // Set up the ViewPager2 with the sections adapter.
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // The callback is registered after this call, so the first label is set by the direct
        // updateIndicators call at the end of onCreate rather than by onPageSelected.
        mViewPager.setCurrentItem(page);

        // produces the background color changes for each tutorial slide
        final ArgbEvaluator evaluator = new ArgbEvaluator();
        ViewPager2.OnPageChangeCallback pageChangeCallback =
                new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // The background is the color of the page being left blended toward the
                        // next page's color by the swipe fraction; with positionOffset 0.5 between
                        // pages 0 and 1 it is halfway between cyan and violet.
                        int colorFrom = ContextCompat
                                .getColor(getAppContext(TutorialActivity.this), TutorialActivityUtils.TutorialOperationArray.get(position).getBkgColorArray());
                        // On the last page there is no next entry, so the same index is used for
                        // both ends and the color stays fixed instead of reading past the end of
                        // the list.
                        int colorTo = ContextCompat
                                .getColor(getAppContext(TutorialActivity.this), TutorialActivityUtils.TutorialOperationArray.get(position == getMaxPages()-1 ? position : position+1).getBkgColorArray());
                        int colorUpdate = (Integer) evaluator.evaluate(positionOffset, colorFrom, colorTo);
                        getViewPager(TutorialActivity.this).setBackgroundColor(colorUpdate);
                    }

                    @Override
                    public void onPageSelected(int position) {
                        setPage(TutorialActivity.this, position);

                        updateIndicatorsFor(TutorialActivity.this, getPage(TutorialActivity.this));

                        // Once a page settles, its own color is set without blending, so no
                        // partial blend from the last scroll frame is left behind.
                        int colorTo = ContextCompat
                                .getColor(getAppContext(TutorialActivity.this), TutorialActivityUtils.TutorialOperationArray.get(position).getBkgColorArray());
                        getViewPager(TutorialActivity.this).setBackgroundColor(colorTo);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                };
        mViewPager.registerOnPageChangeCallback(pageChangeCallback);

        // Set up the 'navigation'
        mPrevBtn.setOnClickListener(this::handlePreviousClick);
        mNextBtn.setOnClickListener(this::handleNextClick);
        mSkipBtn.setOnClickListener(this::handleSkipClick);
        mFinishBtn.setOnClickListener(this::handleFinishClick);

        updateIndicators(page);
    }

    @SuppressLint("ObsoleteSdkInt")
    private boolean areSystemAnimationsEnabled() {
        // These start at non-zero values, so if reading the settings throws before a value is
        // assigned, that value does not count as disabled.
        float duration = 10;
        float transition = 10;
        float window = 10;

        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // A missing setting defaults to 1, which counts as enabled.
                duration = Settings.Global.getFloat(context.getContentResolver(),
                        Settings.Global.ANIMATOR_DURATION_SCALE, 1);
                transition = Settings.Global.getFloat(context.getContentResolver(),
                        Settings.Global.TRANSITION_ANIMATION_SCALE, 1);
                window = Settings.Global.getFloat(context.getContentResolver(),
                        Settings.Global.WINDOW_ANIMATION_SCALE, 1);
            } else {
                duration = Settings.System.getFloat(context.getContentResolver(),
                        Settings.System.ANIMATOR_DURATION_SCALE, 1);
                transition = Settings.System.getFloat(context.getContentResolver(),
                        Settings.System.TRANSITION_ANIMATION_SCALE, 1);
                window = Settings.System.getFloat(context.getContentResolver(),
                        Settings.System.WINDOW_ANIMATION_SCALE, 1);
            }
        } catch (Exception e) {
            if (MyDebug.getCurrentDebugState())
                e.printStackTrace();
        }

        // Any scale set to zero in the developer options turns off the pager's smooth scroll in
        // the button handlers.
        return duration != 0f && transition != 0f && window != 0f;
    }

    private void handlePreviousClick(View view) {
        boolean transitions = areSystemAnimationsEnabled();

        // Going back from the first page jumps to the last without animation; with 9 pages, page 0
        // becomes 8.
        if (page <= 0) {
            page = maxArraySize - 1;
            transitions = false;
        } else
            page -= 1;

        mViewPager.setCurrentItem(page, transitions);
    }

    private void handleNextClick(View view) {
        boolean transitions = areSystemAnimationsEnabled();

        // Going forward from the last page jumps to the first without animation; with 9 pages,
        // page 8 becomes 0.
        if (page >= maxArraySize - 1) {
            transitions = false;
            page = 0;
        } else
            page += 1;

        mViewPager.setCurrentItem(page, transitions);
    }

    /**
     * Only the finish button stores the preference before closing; skip closes without storing it.
     */
    private void handleFinishClick(View view) {
        Utils.setPreferenceExecuteIntroPage(context, true);
        finish();
    }

    private void handleSkipClick(View view) {
        finish();
    }

    /**
     * These static accessors let the anonymous page callback reach the instance's fields through
     * an explicit activity reference.
     */
    public static Context getAppContext(TutorialActivity tutorialActivity) { return tutorialActivity.context; }
    public static ViewPager2 getViewPager(TutorialActivity tutorialActivity) { return tutorialActivity.mViewPager; }
    public static int getPage(TutorialActivity tutorialActivity) { return tutorialActivity.page; }
    public static void setPage(TutorialActivity tutorialActivity, int page) { tutorialActivity.page = page; }
    public static void updateIndicatorsFor(TutorialActivity tutorialActivity, int position) { tutorialActivity.updateIndicators(position); }



    public static AnimationDrawable getSlideAnimation() { return slideAnimation; }
    public static int getMaxPages() { return maxArraySize; }
    /**
     * Called by each animated fragment, so the click listener in every animated page toggles
     * whichever animation was stored last.
     */
    public static void setSlideAnimation(AnimationDrawable slideAnimation) { TutorialActivity.slideAnimation = slideAnimation; }

    @SuppressLint("SetTextI18n")
    private void updateIndicators(int position) {
        TextView currPos = findViewById(R.id.section_label_bottomline);

        if (currPos != null && currPos.getVisibility() == View.VISIBLE) {
            currPos.setText((position + 1) + " / " + maxArraySize);
        }
    }

    /**
     * One tutorial page; its section number is 1-based and selects entry sectionNumber-1 of the
     * shared page list.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * The number goes into the arguments bundle so it is restored when the fragment is
         * recreated.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Sizes a still image by layout weight from the screen size in dp: a height under 430
         * gives a weight of 0.3 for a width under 500, 0.6 for a width under 750, and 1 otherwise;
         * a height from 430 to 539 gives 0.5, and anything taller keeps 1.
         */
        private void setImageLayoutParams(Context context, ImageView imageView) {
            if (context == null || imageView == null)
                return;

            int height = Utils.GetDeviceDPHeight(context);
            int width = AppUtils.getScreenWidthDp(context);

            MyDebug.Log_d("___height___width___", height + " - " + width);

            float ratio = 1f;

            if (height < 430) {
                if (width < 500)
                    ratio = 0.3f;
                else if (width < 750)
                    ratio = 0.6f;
            } else if (height < 540)
                ratio = 0.5f;

            // A height of 0 with a weight makes the image take its share of the parent's free
            // vertical space instead of its natural height.
            imageView.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            0,
                            ratio
                    )
            );
        }

        @Override
        public CreationExtras getDefaultViewModelCreationExtras() {
            // Returns empty creation extras in place of the default ones.
            return CreationExtras.Empty.INSTANCE;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.firstrun_fragment_pager, container, false);

            // Stays 0 when the fragment has no arguments.
            int sectionNumber = 0;

            if(getArguments() != null)
                sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);

            TextView mainText = rootView.findViewById(R.id.section_maintext);

            Context context = this.getContext();

            if (mainText != null && sectionNumber <= getMaxPages() && context != null) {
                // The page's string resource is passed through WebviewDialog.getStringStr and then
                // parsed as HTML, so markup in the string is rendered as styled text.
                mainText.setText(
                        Html.fromHtml(
                                WebviewDialog.getStringStr(
                                        context,
                                        getString(
                                                TutorialActivityUtils.TutorialOperationArray.get(sectionNumber-1).getTxt()
                                        ),
                                        new Object[][]{null}
                                )
                        )
                );

                mainText.setTextColor(
                        ContextCompat
                                .getColor(
                                        context,
                                        TutorialActivityUtils.TutorialOperationArray.get(sectionNumber-1).getTextColorArray()
                                )
                );
            }

            TextView textView = rootView.findViewById(R.id.section_label);

            if (textView != null)
                textView.setText(getString(R.string.section_format, sectionNumber));

            ImageView imageView = rootView.findViewById(R.id.section_img);

            if(imageView != null && sectionNumber <= getMaxPages()) {
                // The English drawable is used when the current_language_values string equals
                // "EN", ignoring case; every other value gets the Italian drawable.
                int imageResID = getString(R.string.current_language_values).equalsIgnoreCase("EN") ? TutorialActivityUtils.TutorialOperationArray.get(sectionNumber-1).getBgs_en() : TutorialActivityUtils.TutorialOperationArray.get(sectionNumber-1).getBgs_it();

                // A negative resource id hides the image entirely.
                if(imageResID < 0)
                    imageView.setVisibility(View.GONE);
                else {
                    // Animated images need an AnimationDrawable object.
                    if (TutorialActivityUtils.TutorialOperationArray.get(sectionNumber-1).getImageType() == 1) {
                        // Animated pages set the drawable as the background, because the cast to
                        // AnimationDrawable reads it back from getBackground.
                        imageView.setBackgroundResource(imageResID);

                        setSlideAnimation((AnimationDrawable)imageView.getBackground());
                        getSlideAnimation().start();

                        // Tapping the image pauses or resumes the animation held in the shared
                        // static field.
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (getSlideAnimation().isRunning())
                                    getSlideAnimation().stop();
                                else
                                    getSlideAnimation().start();
                            }
                        });
                    } else {
                        // Still images get the screen-size weight before their drawable is set.
                        if (context != null)
                            setImageLayoutParams(context, imageView);

                        imageView.setImageResource(imageResID);
                    }
                }
            }

            return rootView;
        }
    }
    public static class SectionsPagerAdapter extends FragmentStateAdapter {
        int maxPages = 0;

        /**
         * This constructor leaves maxPages at 0, so an adapter built this way shows no pages.
         */
        public SectionsPagerAdapter(Fragment fragment) {
            super(fragment.getChildFragmentManager(), fragment.getLifecycle());
        }

        public SectionsPagerAdapter(FragmentActivity activity, int maxPages) {
            super(activity.getSupportFragmentManager(), activity.getLifecycle());
            this.maxPages = maxPages;
        }

        @Override
        public Fragment createFragment(int position) {
            // Pager positions start at 0, but fragments expect 1-based section numbers, hence the
            // +1.
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getItemCount() {
            // Show maxPages total pages.
            return maxPages;
        }
    }
}
