/*
 * Lists balance history entries as cards, appending later pages onto the list passed to the
 * constructor. Each bind picks a title from the entry's title, amount and event type, and hides
 * the description when it is empty. It then shows the points change with a sign, colored by
 * direction, and writes the formatted submission date. Cards are made non-clickable, and the
 * adapter offers no tap handling.
 */
package eu.mirinix.adapters;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import eu.mirinix.models.BalanceHistoryEntry;
import eu.mirinix.utils.DeviceUtils;
import eu.mirinix.utils.OfferUtils;
import eu.moneymaker.R;

import java.util.List;
import java.util.Locale;

public class BalanceHistoryAdapter extends RecyclerView.Adapter<BalanceHistoryAdapter.ViewHolder> {

    private List<BalanceHistoryEntry> mEntries;

    public BalanceHistoryAdapter(List<BalanceHistoryEntry> entries) {
        mEntries = entries;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_item_reward_request, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(mEntries.get(position));
    }

    @Override
    public int getItemCount() {
        return mEntries.size();
    }

    /**
     * Entries are added one by one, each notified at its end index, so existing rows keep their
     * positions.
     */
    public void addEntries(List<BalanceHistoryEntry> entries) {
        for (int i = 0; i < entries.size(); i++) {
            mEntries.add(entries.get(i));
            notifyItemInserted(mEntries.size() - 1);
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

        @Bind(R.id.status)
        TextView mStatusView;

        @Bind(R.id.points)
        TextView mRequestedAt;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(BalanceHistoryEntry entry) {
            OfferUtils.loadIcon(mIconView, entry);

            // With a title and no event type, the formatted amount is appended to the title; with
            // a title and an event type, the title stands alone; with no title, the event type's
            // string resource is used; with neither, the title stays empty.
            String title = "";
            if (!TextUtils.isEmpty(entry.getTitle())) {
                title = entry.getTitle();
                if (entry.getEventType() == null) {
                    title += " " + OfferUtils.formatAmount(entry.getAmount(), entry.getAmountType());
                }
            } else if (entry.getEventType() != null) {
                title = mTitleView.getResources().getString(entry.getEventType().getTitleResId());
            }
            mTitleView.setText(title);

            String description = entry.getDescription();
            if (!TextUtils.isEmpty(description)) {
                mInfoView.setText(description);
                mInfoView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the space the description takes up in the
                // layout.
                mInfoView.setVisibility(View.INVISIBLE);
            }

            // Locale.US keeps ASCII digits; 5 gives "+5", 0 gives "0" and -3 gives "-3".
            String points = String.format(Locale.US, "%s%d", entry.getPoints() > 0 ? "+" : "", entry.getPoints());
            mStatusView.setText(points);

            // Negative changes use colorAccent, while zero and positive changes use colorPrimary.
            int pointsColor = entry.getPoints() < 0 ? R.color.colorAccent : R.color.colorPrimary;
            int color = ContextCompat.getColor(mInfoView.getContext(), pointsColor);
            mStatusView.setTextColor(color);
            mRequestedAt.setText(DeviceUtils.formatDate(entry.getSubmittedAt()));
            mCardView.setClickable(false);
        }
    }
}
