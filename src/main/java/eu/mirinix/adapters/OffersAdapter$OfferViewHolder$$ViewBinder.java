/*
 * Fills the seven view fields of a plain offer row holder from the inflated layout, and clears
 * them on unbind. Each id must be present, or bind fails. The card and info block are taken as
 * plain Views, because the row only sets a click on one and scales the other. Title, info, points
 * and extra are cast to text views and icon to an image view, with castView naming the field when
 * a view's class does not match.
 */
package eu.mirinix.adapters;

import android.view.View;

import butterknife.ButterKnife;

import eu.moneymaker.R;

public class OffersAdapter$OfferViewHolder$$ViewBinder<T extends eu.mirinix.adapters.OffersAdapter.OfferViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cardView, "field 'mCardView'");
    target.mCardView = view;
    // The info block needs no cast because the offer row only animates its scale.
    view = finder.findRequiredView(source, R.id.info_block, "field 'mInfoBlockView'");
    target.mInfoBlockView = view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitleView'");
    target.mTitleView = finder.castView(view, R.id.title, "field 'mTitleView'");
    view = finder.findRequiredView(source, R.id.info, "field 'mInfoView'");
    target.mInfoView = finder.castView(view, R.id.info, "field 'mInfoView'");
    view = finder.findRequiredView(source, R.id.points, "field 'mPointsView'");
    target.mPointsView = finder.castView(view, R.id.points, "field 'mPointsView'");
    view = finder.findRequiredView(source, R.id.extra, "field 'mExtraView'");
    target.mExtraView = finder.castView(view, R.id.extra, "field 'mExtraView'");
    view = finder.findRequiredView(source, R.id.icon, "field 'mIconView'");
    target.mIconView = finder.castView(view, R.id.icon, "field 'mIconView'");
  }

  @Override public void unbind(T target) {
    target.mCardView = null;
    target.mInfoBlockView = null;
    target.mTitleView = null;
    target.mInfoView = null;
    target.mPointsView = null;
    target.mExtraView = null;
    target.mIconView = null;
  }
}
