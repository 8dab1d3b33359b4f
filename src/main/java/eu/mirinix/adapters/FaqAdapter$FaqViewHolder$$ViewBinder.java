/*
 * Binds a FAQ card's arrow, question and answer views into FaqAdapter.FaqViewHolder and routes
 * taps on the card to its onExpandClick. The click listener debounces, so rapid repeated taps are
 * dropped rather than toggling the answer several times. unbind clears the three view fields only;
 * the listener stays on the card view.
 */
package eu.mirinix.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import eu.moneymaker.R;

public class FaqAdapter$FaqViewHolder$$ViewBinder<T extends FaqAdapter.FaqViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.expand_arrow, "field 'mExpandArrowView'");
    target.mExpandArrowView = view;
    view = finder.findRequiredView(source, R.id.title, "field 'mQuestionView'");
    target.mQuestionView = finder.castView(view, R.id.title, "field 'mQuestionView'");
    view = finder.findRequiredView(source, R.id.answer, "field 'mAnswerView'");
    target.mAnswerView = finder.castView(view, R.id.answer, "field 'mAnswerView'");
    view = finder.findRequiredView(source, R.id.cardView, "method 'onExpandClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onExpandClick(v);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mExpandArrowView = null;
    target.mQuestionView = null;
    target.mAnswerView = null;
  }
}
