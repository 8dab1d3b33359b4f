/*
 * Fills the six view fields of a reward request row holder by id, and nulls them all on unbind.
 * Each lookup is required, so a layout lacking an id fails during bind. The card is kept as a
 * plain View, while the text and icon fields pass through castView, which names the field when a
 * view's type does not match.
 */
package eu.mirinix.adapters;

import android.view.View;

import butterknife.ButterKnife;

import eu.moneymaker.R;

public class RewardRequestsAdapter$ViewHolder$$ViewBinder<T extends eu.mirinix.adapters.RewardRequestsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cardView, "field 'mCardView'");
    target.mCardView = view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitleView'");
    target.mTitleView = finder.castView(view, R.id.title, "field 'mTitleView'");
    view = finder.findRequiredView(source, R.id.info, "field 'mInfoView'");
    target.mInfoView = finder.castView(view, R.id.info, "field 'mInfoView'");
    // The view with id points fills the mRequestedAt field, so in this row that text view shows
    // the request date.
    view = finder.findRequiredView(source, R.id.points, "field 'mRequestedAt'");
    target.mRequestedAt = finder.castView(view, R.id.points, "field 'mRequestedAt'");
    view = finder.findRequiredView(source, R.id.status, "field 'mStatusView'");
    target.mStatusView = finder.castView(view, R.id.status, "field 'mStatusView'");
    view = finder.findRequiredView(source, R.id.icon, "field 'mIconView'");
    target.mIconView = finder.castView(view, R.id.icon, "field 'mIconView'");
  }

  @Override public void unbind(T target) {
    target.mCardView = null;
    target.mTitleView = null;
    target.mInfoView = null;
    target.mRequestedAt = null;
    target.mStatusView = null;
    target.mIconView = null;
  }
}
