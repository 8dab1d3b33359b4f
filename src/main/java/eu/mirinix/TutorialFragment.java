/*
 * Extends the tutorial library's fragment so pages can be assembled with a fluent builder and can
 * show separate main, background and foreground images. TutorialBuilder collects the values, and
 * build passes them to newInstance, which writes them into the arguments Bundle under fixed keys.
 * onCreateView reads the three image ids back after the base class has inflated the page. The key
 * strings written and read here must stay identical, or the images silently stay empty.
 */
package eu.mirinix;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alexandrepiveteau.library.tutorial.CustomAction;

import eu.moneymaker.R;

public class TutorialFragment extends com.alexandrepiveteau.library.tutorial.TutorialFragment {

    /**
     * Assigned in onCreateView from the view the base class inflates, so they are null before that
     * view exists.
     */
    ImageView imageView;

    ImageView backgroundView;

    ImageView foregroundView;

    public static class TutorialBuilder {

        private String title;
        private String description;
        /**
         * -1 marks a resource as unset; onCreateView applies only ids greater than zero.
         */
        private int imageResId = -1;
        private int backgroundResId = -1;
        private int foregroundResId = -1;
        private boolean animatedImage = false;
        private boolean animatedBackground = false;
        private boolean animatedForeground = false;
        private CustomAction action = new CustomAction.Builder(Uri.parse("")).build();

        /**
         * Each image setter also resets its matching animated flag, so the value put in the
         * arguments is false.
         */
        public TutorialBuilder setBackgroundResource(int backgroundResId) {
            this.backgroundResId = backgroundResId;
            this.animatedBackground = false;
            return this;
        }

        public TutorialBuilder setForegroundResource(int imageResId) {
            this.foregroundResId = imageResId;
            this.animatedForeground = false;
            return this;
        }

        public TutorialBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public TutorialBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        /**
         * Goes through newInstance rather than a constructor so that every value ends up in the
         * arguments Bundle, which the framework keeps when it recreates the fragment.
         */
        public TutorialFragment build() {
            return newInstance(
                title, description, imageResId, backgroundResId, foregroundResId,
                animatedImage, animatedBackground, animatedForeground,
                action.getIcon(), action.getUri().toString(), action.getTitle());
        }
    }

    private static TutorialFragment newInstance(
        String name,
        String description,
        int tutorialImageResource,
        int tutorialImageBackgroundResource,
        int tutorialImageForegroundResource,
        boolean animatedImage,
        boolean animatedImageBackground,
        boolean animatedImageForeground,
        int customActionIconResource,
        String customActionUri,
        String customActionTitle) {

        Bundle arguments = new Bundle();

        arguments.putInt("ARGUMENTS_TUTORIAL_NAME_IMAGE", tutorialImageResource);
        arguments.putInt("ARGUMENTS_TUTORIAL_NAME_IMAGE_BACKGROUND", tutorialImageBackgroundResource);
        arguments.putInt("ARGUMENTS_TUTORIAL_NAME_IMAGE_FOREGROUND", tutorialImageForegroundResource);
        arguments.putString("ARGUMENTS_TUTORIAL_NAME", name);
        arguments.putString("ARGUMENTS_TUTORIAL_NAME_DESCRIPTION", description);
        arguments.putBoolean("ARGUMENTS_HAS_ANIMATED_IMAGE", animatedImage);
        arguments.putBoolean("ARGUMENTS_HAS_ANIMATED_IMAGE_BACKGROUND", animatedImageBackground);
        arguments.putBoolean("ARGUMENTS_HAS_ANIMATED_IMAGE_FOREGROUND", animatedImageForeground);
        arguments.putInt("ARGUMENTS_CUSTOM_ACTION_ICON", customActionIconResource);
        arguments.putString("ARGUMENTS_CUSTOM_ACTION_URI", customActionUri);
        arguments.putString("ARGUMENTS_CUSTOM_ACTIION_TITLE", customActionTitle);

        // The framework recreates the fragment through its no-argument constructor, so all state
        // must travel in the arguments set here.
        TutorialFragment tutorialFragment = new TutorialFragment();
        tutorialFragment.setArguments(arguments);

        return tutorialFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super.onCreateView must run first because it inflates the page layout that holds the
        // three image views.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        Bundle args = getArguments();

        int id = args.getInt("ARGUMENTS_TUTORIAL_NAME_IMAGE");
        int bgId = args.getInt("ARGUMENTS_TUTORIAL_NAME_IMAGE_BACKGROUND");
        int fgId = args.getInt("ARGUMENTS_TUTORIAL_NAME_IMAGE_FOREGROUND");

        imageView = (ImageView) view.findViewById(R.id.tutorial_image);
        backgroundView = (ImageView) view.findViewById(R.id.tutorial_image_background);
        foregroundView = (ImageView) view.findViewById(R.id.tutorial_image_foreground);

        // An id of 0 or -1 leaves the view's default image; getInt also returns 0 for a missing
        // key.
        if (id > 0) {
            imageView.setImageResource(id);
        }
        if (bgId > 0) {
            backgroundView.setImageResource(bgId);
        }
        if (fgId > 0) {
            foregroundView.setImageResource(fgId);
        }

        return view;
    }

}
