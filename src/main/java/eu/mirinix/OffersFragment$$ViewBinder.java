/*
 * Binds the fragment's list RecyclerView after the base binder has run, and clears that reference
 * again when the fragment is unbound.
 */
package eu.mirinix;

import android.view.View;

import butterknife.ButterKnife;

import eu.moneymaker.R;

public class OffersFragment$$ViewBinder<T extends eu.mirinix.OffersFragment> extends eu.mirinix.BaseFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails with the quoted field description when the inflated layout has no
    // R.id.list.
    view = finder.findRequiredView(source, R.id.list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.list, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mRecyclerView = null;
  }
}
