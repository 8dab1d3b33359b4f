// Stand-in for the tutorial library's page fragment: stacked images, a title and a description from its arguments.
package com.alexandrepiveteau.library.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.moneymaker.R;

public class TutorialFragment extends Fragment {
    private static final String ARGUMENTS_NAME = "ARGUMENTS_TUTORIAL_NAME";
    private static final String ARGUMENTS_DESCRIPTION = "ARGUMENTS_TUTORIAL_NAME_DESCRIPTION";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tutorial_lib_page, container, false);
        Bundle args = getArguments();
        if (args != null) {
            ((TextView) view.findViewById(R.id.tutorial_lib_title)).setText(args.getString(ARGUMENTS_NAME));
            ((TextView) view.findViewById(R.id.tutorial_lib_description)).setText(args.getString(ARGUMENTS_DESCRIPTION));
        }
        return view;
    }

    /** Parallax while swiping: the foreground image moves faster than the page and the background slower, by the factor. */
    public static ViewPager.PageTransformer getPageTransformer(final float factor) {
        return (page, position) -> {
            float shift = position * page.getWidth() * (factor - 1f);
            View foreground = page.findViewById(R.id.tutorial_image_foreground);
            View background = page.findViewById(R.id.tutorial_image_background);
            if (foreground != null) {
                foreground.setTranslationX(shift);
            }
            if (background != null) {
                background.setTranslationX(-shift);
            }
        };
    }
}
