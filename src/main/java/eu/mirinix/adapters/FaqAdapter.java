/*
 * Shows FAQ questions as expandable cards, with answers rendered from HTML. Expansion state lives
 * both in the holder's expanded flag and in each Question model. A tap flips the flag and writes
 * it back to the question at the holder's position. bind restores the flag from the model, so a
 * recycled holder shows the right state for its new question.
 */
package eu.mirinix.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import eu.mirinix.models.Question;
import eu.mirinix.utils.TextImageGetter;
import eu.moneymaker.R;

import java.util.List;

public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.FaqViewHolder> {

	private LayoutInflater inflater;
	private List<Question> questions;

	public FaqAdapter(Context context, List<Question> questions) {
		inflater = LayoutInflater.from(context);
		this.questions = questions;
	}

	@Override
	public FaqViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.list_item_faq, parent, false);
		return new FaqViewHolder(view);
	}

	@Override
	public void onBindViewHolder(FaqViewHolder holder, int position) {
		holder.bind(questions.get(position));
	}

	@Override
	public int getItemCount() {
		return questions.size();
	}

	class FaqViewHolder extends RecyclerView.ViewHolder {

		@Bind(R.id.expand_arrow)
		View mExpandArrowView;

		@Bind(R.id.title)
		TextView mQuestionView;

		@Bind(R.id.answer)
		TextView mAnswerView;

		private boolean expanded;

		@OnClick(R.id.cardView)
		public void onExpandClick(View v) {
			setExpanded(!expanded);
			// The new value is saved into the model so the state survives recycling;
			// getLayoutPosition picks the question currently shown.
			questions.get(getLayoutPosition()).setExpanded(expanded);
		}

		public FaqViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}

		public void bind(Question question) {
			mQuestionView.setText(question.getQuestion());

			String htmlString = question.getAnswer();
			Spanned answer = Html.fromHtml(htmlString, new TextImageGetter(mAnswerView), null);
			mAnswerView.setText(answer);
			// A <center> tag anywhere in the source centers the whole answer horizontally;
			// otherwise no gravity is applied.
			mAnswerView.setGravity(htmlString.contains("<center>") ? Gravity.CENTER_HORIZONTAL : Gravity.NO_GRAVITY);

			setExpanded(question.isExpanded());
		}

		private void setExpanded(boolean expanded) {
			mAnswerView.setVisibility(expanded ? View.VISIBLE : View.GONE);
			// While expanded, the arrow is turned 180 degrees so it points the other way.
			mExpandArrowView.setRotation(expanded ? 180 : 0);
			this.expanded = expanded;
		}
	}
}
