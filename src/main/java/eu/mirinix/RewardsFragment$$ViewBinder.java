/*
 * Binds RewardsFragment's tab layout and view pager to their views after the base fields are
 * bound. Unbind clears both fields again so the fragment keeps no references to views that are
 * gone.
 */
package eu.mirinix;

import android.view.View;

import eu.moneymaker.R;

public class RewardsFragment$$ViewBinder<T extends eu.mirinix.RewardsFragment> extends eu.mirinix.BaseFragment$$ViewBinder<T> {
  @Override
  public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    target.mTabLayout = finder.castView((View) finder.findRequiredView(source, R.id.tabs, "field 'mTabLayout'"), R.id.tabs, "field 'mTabLayout'");
    target.mViewPager = finder.castView((View) finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'"), R.id.viewpager, "field 'mViewPager'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);
    target.mTabLayout = null;
    target.mViewPager = null;
  }
}
