/*
 * Shows two swipeable tabs, available rewards first and reward requests second, as pages held by
 * this fragment's child fragment manager. newInstance stores an animate flag in the arguments, and
 * onViewCreated reads it back and passes it only to the first page. Through
 * ActionCallback.perform, the host can ask any reward requests page that currently exists to
 * refresh.
 */
package eu.mirinix;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import eu.moneymaker.R;

/**
 * Fragment with tabs for available rewards and reward requests.
 */
public class RewardsFragment extends BaseFragment implements ActionCallback {
    @Bind(R.id.tabs) TabLayout mTabLayout;
    @Bind(R.id.viewpager) ViewPager mViewPager;

    /**
     * Creates a new instance of RewardsFragment
     *
     * @return A new instance of fragment RewardsFragment.
     */
    public static RewardsFragment newInstance(boolean animate) {
        final RewardsFragment fragment = new RewardsFragment();
        final Bundle args = new Bundle();
        args.putBoolean("animate", animate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(getString(R.string.menu_rewards));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rewards, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Defaults to false when the fragment has no arguments, as when it is built with the plain
        // constructor instead of newInstance.
        boolean animate = getArguments() != null && getArguments().getBoolean("animate");

        // The child fragment manager keeps the pages owned by this fragment, which is where
        // perform looks for them. The tabs take their labels from the adapter's getPageTitle.
        mViewPager.setAdapter(new RewardsPagerAdapter(getActivity(), getChildFragmentManager(), animate));
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void perform() {
        // Only pages the child manager already holds are refreshed; a requests page that has not
        // been created yet is not built here.
        for (Fragment f : getChildFragmentManager().getFragments()) {
            if (f instanceof RewardRequestsFragment) {
                ((RewardRequestsFragment) f).refresh();
            }
        }
    }

    static class RewardsPagerAdapter extends FragmentPagerAdapter {
        private Context context;
        private boolean animate;

        public RewardsPagerAdapter(Context context, FragmentManager fm, boolean animate) {
            super(fm);
            this.context = context;
            this.animate = animate;
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 yields the requests page, so getCount must stay at 2 to
            // match the two titles in getPageTitle.
            return position == 0 ? AvailableRewardsFragment.newInstance(animate) : RewardRequestsFragment.newInstance();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return context.getString(position == 0 ? R.string.menu_rewards : R.string.reward_requests);
        }
    }
}
