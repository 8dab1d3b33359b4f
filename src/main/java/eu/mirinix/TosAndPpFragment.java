/*
 * Shows the terms and conditions and the privacy policy as two cards, each opening its page in
 * WebViewActivity. The click handlers are attached through TosAndPpFragment$$ViewBinder. Both card
 * icons use the same drawable, tinted with the accent color.
 */
package eu.mirinix;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.OnClick;

import eu.moneymaker.R;

/**
 * Fragment showing Terms & Conditions and Privacy policy links
 */
public class TosAndPpFragment extends BaseFragment {

    /**
     * Creates a new instance of TosAndPpFragment.
     *
     * @return A new instance of fragment TosAndPpFragment.
     */
    public static TosAndPpFragment newInstance() {
        return new TosAndPpFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tos_and_pp, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title is set in onViewCreated, so it is applied again each time the view is
        // recreated.
        setTitle(getString(R.string.app_name));

        ((ImageView) view.findViewById(R.id.icon_tos)).setImageDrawable(tintedIcon(R.drawable.ic_menu_privacy, R.color.colorAccent));
        ((ImageView) view.findViewById(R.id.icon_pp)).setImageDrawable(tintedIcon(R.drawable.ic_menu_privacy, R.color.colorAccent));
    }

    @OnClick(R.id.cardViewTos)
    public void onTosClick(View v) {
        // The last argument is the screen type that WebViewActivity sends to analytics in
        // onResume. start launches the page for result under request code 888.
        WebViewActivity.start(getActivity(),
            getString(R.string.menu_terms_and_conditions),
            "http://legal.example/info/terms-android.php",
            "web_terms_and_conditions");
    }

    @OnClick(R.id.cardViewPp)
    public void onPpClick(View v) {
        WebViewActivity.start(getActivity(),
            getString(R.string.menu_privacy_policy),
            "http://legal.example/info/privacy-android.php",
            "web_privacy_policy");
    }

    /**
     * Returns null when the drawable cannot be loaded, and setImageDrawable then shows no image.
     */
    @Nullable
    private Drawable tintedIcon(int icon, int color) {
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), icon, null);
        if (drawable != null) {
            // Wrapping lets the tint work on older platform versions. mutate keeps the tint from
            // changing other users of the same drawable resource.
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable.mutate(), ResourcesCompat.getColor(getResources(), color, null));
        }
        return drawable;
    }
}
