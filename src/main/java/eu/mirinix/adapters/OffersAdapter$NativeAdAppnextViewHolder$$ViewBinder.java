/*
 * Fills the six view fields of the Appnext ad row holder by id when it is bound, and clears all
 * six on unbind. Every lookup is required, so a layout that lacks any one of these ids fails
 * inside bind rather than leaving a null field. Fields typed as plain View take the found view
 * directly. The typed ones go through castView, which names the field when the view has the wrong
 * class.
 */
package eu.mirinix.adapters;

import android.view.View;

import butterknife.ButterKnife;

import eu.moneymaker.R;

public class OffersAdapter$NativeAdAppnextViewHolder$$ViewBinder<T extends eu.mirinix.adapters.OffersAdapter.NativeAdAppnextViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cardView, "field 'mCardView'");
    target.mCardView = view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitleView'");
    target.mTitleView = finder.castView(view, R.id.title, "field 'mTitleView'");
    view = finder.findRequiredView(source, R.id.info, "field 'mInfoView'");
    target.mInfoView = finder.castView(view, R.id.info, "field 'mInfoView'");
    view = finder.findRequiredView(source, R.id.privacy_block, "field 'mPrivacyView'");
    // The privacy block is held as a plain View, so it is assigned without a cast, as are the card
    // and progress block.
    target.mPrivacyView = view;
    view = finder.findRequiredView(source, R.id.icon, "field 'mIconView'");
    target.mIconView = finder.castView(view, R.id.icon, "field 'mIconView'");
    view = finder.findRequiredView(source, R.id.progress_block, "field 'progressView'");
    target.progressView = view;
  }

  @Override public void unbind(T target) {
    target.mCardView = null;
    target.mTitleView = null;
    target.mInfoView = null;
    target.mPrivacyView = null;
    target.mIconView = null;
    target.progressView = null;
  }
}
