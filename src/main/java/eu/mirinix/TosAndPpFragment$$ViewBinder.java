/*
 * Connects the terms card and the privacy card in TosAndPpFragment's layout to its onTosClick and
 * onPpClick handlers, after the base bindings. Both views are required. unbind has nothing of its
 * own to clear because no view is stored in a field.
 */
package eu.mirinix;

import android.view.View;

import eu.moneymaker.R;

public class TosAndPpFragment$$ViewBinder<T extends eu.mirinix.TosAndPpFragment> extends eu.mirinix.BaseFragment$$ViewBinder<T> {
  @Override
  public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.cardViewTos, "method 'onTosClick'");
    // The debouncing listener drops taps that follow each other very quickly, so one burst of taps
    // opens only one web view.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View view
        ) {
          target.onTosClick(view);
        }
      });
    view = finder.findRequiredView(source, R.id.cardViewPp, "method 'onPpClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View view
        ) {
          target.onPpClick(view);
        }
      });
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);
  }
}
