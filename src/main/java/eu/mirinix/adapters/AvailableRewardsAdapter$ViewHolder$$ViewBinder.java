/*
 * Copies views from an inflated reward card into the fields of an
 * AvailableRewardsAdapter.ViewHolder, and clears them again on unbind. bind looks up each view by
 * id as required, so a layout that lacks any of the five ids fails at binding. It then casts each
 * view to its field's type, and unbind sets every field back to null.
 */
package eu.mirinix.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import eu.moneymaker.R;

public class AvailableRewardsAdapter$ViewHolder$$ViewBinder<T extends AvailableRewardsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * The quoted field names only label the error raised when a lookup or cast fails.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cardView, "field 'mCardView'");
    target.mCardView = view;
    view = finder.findRequiredView(source, R.id.icon, "field 'mIconView'");
    target.mIconView = finder.castView(view, R.id.icon, "field 'mIconView'");
    view = finder.findRequiredView(source, R.id.title, "field 'mTitleView'");
    target.mTitleView = finder.castView(view, R.id.title, "field 'mTitleView'");
    view = finder.findRequiredView(source, R.id.info, "field 'mInfoView'");
    target.mInfoView = finder.castView(view, R.id.info, "field 'mInfoView'");
    view = finder.findRequiredView(source, R.id.content, "field 'mContentView'");
    target.mContentView = finder.castView(view, R.id.content, "field 'mContentView'");
  }

  @Override public void unbind(T target) {
    target.mCardView = null;
    target.mIconView = null;
    target.mTitleView = null;
    target.mInfoView = null;
    target.mContentView = null;
  }
}
