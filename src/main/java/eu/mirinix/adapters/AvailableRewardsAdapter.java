/*
 * Shows reward sections as a scrolling list of cards, one card per section, and each card lists
 * its section's rewards as rows that can be tapped. The adapter keeps the section list it was
 * given and appends to that same list in addSections, so the caller's list and the displayed items
 * are one object. onCreateViewHolder inflates a card, and onBindViewHolder hands the section at
 * that position to ViewHolder.bind, which rebuilds the reward rows from scratch. A tap on a row
 * reaches the listener set through setRewardClickListener, with the section and the row's index
 * within it.
 */
package eu.mirinix.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import eu.mirinix.OnItemSelectedListener;
import eu.mirinix.models.Reward;
import eu.mirinix.models.RewardSection;
import eu.mirinix.utils.OfferUtils;
import eu.moneymaker.R;

import java.util.List;

public class AvailableRewardsAdapter extends RecyclerView.Adapter<AvailableRewardsAdapter.ViewHolder> {

    private List<RewardSection> mSections;

    /**
     * Read at click time, so a listener set after binding still receives taps; while it is null,
     * taps are ignored.
     */
    private OnItemSelectedListener<RewardSection> clickListener;

    public AvailableRewardsAdapter(List<RewardSection> sections) {
        mSections = sections;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_item_available_reward, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(mSections.get(position));
    }

    @Override
    public int getItemCount() {
        return mSections.size();
    }

    /**
     * Each item is announced on its own at the end index; appending two to a list of three
     * notifies insertions at 3 and then 4.
     */
    public void addSections(List<RewardSection> sections) {
        for (int i = 0; i < sections.size(); i++) {
            mSections.add(sections.get(i));
            notifyItemInserted(mSections.size() - 1);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.cardView)
        View mCardView;

        @Bind(R.id.icon)
        ImageView mIconView;

        @Bind(R.id.title)
        TextView mTitleView;

        @Bind(R.id.info)
        TextView mInfoView;

        @Bind(R.id.content)
        LinearLayout mContentView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * The section needs at least one reward, because the icon is taken from the first one.
         */
        public void bind(final RewardSection section) {
            OfferUtils.loadIcon(mIconView, section.getRewards().get(0));
            mTitleView.setText(section.getTitle());
            mInfoView.setText(section.getDescription());
            // Rows left from an earlier section are cleared first, since recycled holders keep
            // their old children.
            mContentView.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(mContentView.getContext());
            for (int i = 0; i < section.getRewards().size(); i++) {
                // every row, the first included, is preceded by a divider
                View divider = inflater.inflate(R.layout.list_item_divider, mContentView, false);
                mContentView.addView(divider);
                final Reward reward = section.getRewards().get(i);
                View rewardRow = inflater.inflate(R.layout.list_item_reward, mContentView, false);
                // position is the reward's index inside this section, not the adapter position of
                // the card.
                final int position = i;
                setRowClickListener(rewardRow, section, position);

                TextView amountsView = (TextView) rewardRow.findViewById(R.id.amount);
                TextView pointsView = (TextView) rewardRow.findViewById(R.id.points);
                amountsView.setText(OfferUtils.formatAmount(reward.getAmount(), reward.getAmountType()));
                // Points are shown as the raw number, a space and the localized points label.
                pointsView.setText(reward.getPoints() + " " + mContentView.getResources().getString(R.string.points));
                mContentView.addView(rewardRow);
            }
        }

        private void setRowClickListener(View rewardRow, final RewardSection section, final int position) {
            rewardRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemSelected(section, position);
                    }
                }
            });
        }
    }

    public void setRewardClickListener(OnItemSelectedListener<RewardSection> clickListener) {
        this.clickListener = clickListener;
    }
}
