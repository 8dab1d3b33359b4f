/*
 * Finds the card view by id in the inflated row, casts it into the ad holder's mCardView field,
 * and nulls that field again on unbind so the holder no longer keeps the view.
 */
package eu.mirinix.adapters;

import android.view.View;

import butterknife.ButterKnife;

import eu.moneymaker.R;

public class OffersAdapter$NativeAdAdmobViewHolder$$ViewBinder<T extends eu.mirinix.adapters.OffersAdapter.NativeAdAdmobViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cardView, "field 'mCardView'");
    target.mCardView = finder.castView(view, R.id.cardView, "field 'mCardView'");
  }

  @Override public void unbind(T target) {
    target.mCardView = null;
  }
}
