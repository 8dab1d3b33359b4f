// Stand-in for the tutorial library's screen: a small pager of the subclass's pages with skip, previous and next buttons; it finishes after the last page.
package com.alexandrepiveteau.library.tutorial;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import eu.moneymaker.R;

public abstract class TutorialActivity extends AppCompatActivity implements View.OnClickListener {
    private View root;
    private ViewPager pager;
    private Button skipButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_lib_activity);

        root = findViewById(R.id.tutorial_lib_root);
        pager = (ViewPager) findViewById(R.id.view_pager);
        skipButton = (Button) findViewById(R.id.tutorial_button_left);
        skipButton.setText(getIgnoreText());
        skipButton.setOnClickListener(this);
        findViewById(R.id.tutorial_button_image_left).setOnClickListener(this);
        findViewById(R.id.tutorial_button_image_right).setOnClickListener(this);

        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return getTutorialFragmentFor(position);
            }

            @Override
            public int getCount() {
                return TutorialActivity.this.getCount();
            }
        });
        pager.setPageTransformer(false, getPageTransformer());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        showPage(pager.getCurrentItem());
    }

    private void showPage(int position) {
        root.setBackgroundColor(getBackgroundColor(position));
        skipButton.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (isStatusBarColored()) {
                getWindow().setStatusBarColor(getStatusBarColor(position));
            }
            if (isNavigationBarColored()) {
                getWindow().setNavigationBarColor(getNavigationBarColor(position));
            }
        }
    }

    /** Skip finishes; the image buttons go to the previous and the next page, and next on the last page finishes. */
    @Override
    public void onClick(View v) {
        int position = pager.getCurrentItem();
        if (v.getId() == R.id.tutorial_button_left) {
            finish();
        } else if (v.getId() == R.id.tutorial_button_image_left) {
            if (position > 0) {
                pager.setCurrentItem(position - 1);
            }
        } else if (v.getId() == R.id.tutorial_button_image_right) {
            if (position < getCount() - 1) {
                pager.setCurrentItem(position + 1);
            } else {
                finish();
            }
        }
    }

    /** Text of the skip button. */
    public abstract String getIgnoreText();

    /** Number of pages. */
    public abstract int getCount();

    /** Background colour of a page. */
    public abstract int getBackgroundColor(int position);

    /** Status bar colour on a page. */
    public abstract int getStatusBarColor(int position);

    /** Navigation bar colour on a page. */
    public abstract int getNavigationBarColor(int position);

    /** Whether the status bar takes the page's colour. */
    public abstract boolean isStatusBarColored();

    /** Whether the navigation bar takes the page's colour. */
    public abstract boolean isNavigationBarColored();

    /** The fragment of a page. */
    public abstract Fragment getTutorialFragmentFor(int position);

    /** How pages move while swiped. */
    public abstract ViewPager.PageTransformer getPageTransformer();
}
