/*
 * Runs a three-page first-launch tutorial on top of a library TutorialActivity, taking each page's
 * color, title, description and images from parallel arrays. After the library inflates its
 * layout, setContentView keeps the pager and turns the left button into a skip button. onClick
 * records the tutorial as shown when the user skips on the first page or presses the right image
 * button on the last page. It then lets the library handle the click.
 */
package eu.mirinix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import eu.mirinix.utils.AppHelper;
import eu.moneymaker.R;

/**
 * Tutorial which introduces the app the first time it's launched
 */
public class TutorialActivity extends com.alexandrepiveteau.library.tutorial.TutorialActivity {

    /**
     * Stored in setContentView so onClick can read which page is showing.
     */
    private ViewPager viewPager;

    public static void start(Context context) {
        final Intent intent = new Intent(context, TutorialActivity.class);
        context.startActivity(intent);
    }

    // Build a list of colors, for each page...
    private static final int[] PAGE_COLORS = new int[]{
            Color.parseColor("#4caf50"),
            Color.parseColor("#ff5722"),
            Color.parseColor("#2e7d32")
    };

    /**
     * PAGE_COLORS, PAGE_TITLES, PAGE_DESCRIPTIONS and PAGE_ICONS are indexed by the same position,
     * and getCount uses the length of PAGE_COLORS. All four arrays must keep the same length, or a
     * page lookup goes out of bounds.
     */
    private static final int[] PAGE_TITLES = new int[]{
        R.string.tutorial_screen1_title,
        R.string.tutorial_screen2_title,
        R.string.tutorial_screen3_title
    };

    private static final int[] PAGE_DESCRIPTIONS = new int[]{
        R.string.tutorial_screen1_description,
        R.string.tutorial_screen2_description,
        R.string.tutorial_screen3_description
    };

    // Build a list of icons, for each page...
    private static final int[] PAGE_ICONS = new int[]{
            R.drawable.icon1,
            R.drawable.icon21,
            R.drawable.icon3
    };

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // This runs after super has inflated the layout, so these lookups find the library's
        // views. The left image button is hidden and the text button shows the skip label.
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        ImageButton previousIcon = (ImageButton) findViewById(R.id.tutorial_button_image_left);
        previousIcon.setVisibility(View.GONE);

        Button previousButton = (Button) findViewById(R.id.tutorial_button_left);
        previousButton.setText(getIgnoreText());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tutorial_button_left || v.getId() == R.id.tutorial_button_image_left) {
            // A skip is recorded only from page 0; on later pages the left button goes to the
            // library without marking the tutorial as shown.
            if (viewPager.getCurrentItem() == 0) {
                markSeen(false);
            }
        } else if (v.getId() == R.id.tutorial_button_image_right) {
            // getCount() - 1 is the last page, which is 2 with three pages.
            if (viewPager.getCurrentItem() == getCount() - 1) {
                markSeen(true);
            }
        }
        super.onClick(v);
    }

    @Override
    public int getCount() {
        return PAGE_COLORS.length;
    }

    @Override
    public int getBackgroundColor(int position) {
        return PAGE_COLORS[position];
    }

    @Override
    public int getStatusBarColor(int position) {
        return PAGE_COLORS[position];
    }

    @Override
    public int getNavigationBarColor(int position) {
        return PAGE_COLORS[position];
    }

    @Override
    public boolean isStatusBarColored() {
        return true;
    }

    @Override
    public boolean isNavigationBarColored() {
        return true;
    }

    @Override
    public String getIgnoreText() {
        return getString(R.string.tutorial_skip);
    }

    @Override
    public Fragment getTutorialFragmentFor(int position) {
        return new TutorialFragment.TutorialBuilder()
            .setTitle(getString(PAGE_TITLES[position]))
            .setDescription(getString(PAGE_DESCRIPTIONS[position]))
            .setBackgroundResource(PAGE_ICONS[position])
            .setForegroundResource(position == 1 ? R.drawable.icon22 : -1) // foreground image only on the second page
            .build();
    }

    @Override
    public ViewPager.PageTransformer getPageTransformer() {
        return TutorialFragment.getPageTransformer(1.25f);
    }

    private void markSeen(final boolean proceed) {
        // The flag is stored through AppHelper, which StartupActivity checks before it launches
        // this tutorial.
        AppHelper.setTutorialShown(true);
    }
}
