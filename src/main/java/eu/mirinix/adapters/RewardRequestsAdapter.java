/*
 * Shows reward requests as a list of cards, one layout type for all of them. Each bind fills the
 * icon, a title with the formatted amount, the payment details, a status label colored by status
 * code and the formatted request date, then makes the card non-clickable. The adapter keeps the
 * list object it was given, and none of its methods change that list.
 */
package eu.mirinix.adapters;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import eu.mirinix.models.RewardRequest;
import eu.mirinix.utils.DeviceUtils;
import eu.mirinix.utils.OfferUtils;
import eu.moneymaker.R;

import java.util.List;

public class RewardRequestsAdapter extends RecyclerView.Adapter<RewardRequestsAdapter.ViewHolder> {

    private List<RewardRequest> requests;

    public RewardRequestsAdapter(List<RewardRequest> requests) {
        this.requests = requests;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_reward_request, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(requests.get(position));
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.cardView) View mCardView;

        @Bind(R.id.title) TextView mTitleView;

        @Bind(R.id.info) TextView mInfoView;

        @Bind(R.id.points) TextView mRequestedAt;

        @Bind(R.id.status) TextView mStatusView;

        @Bind(R.id.icon) ImageView mIconView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(RewardRequest request) {
            OfferUtils.loadIcon(mIconView, request);

            // The title is the request title, a space, then the amount formatted by OfferUtils
            // according to its amount type.
            String title = request.getTitle() + " " + OfferUtils.formatAmount(request.getAmount(), request.getAmountType());
            mTitleView.setText(title);

            mInfoView.setText(request.getPaymentDetails());

            int textResId = R.string.reward_request_pending;
            int colorResId = R.color.colorAccent;

            // Status 1 means processed, shown in the primary color, and 2 means denied, shown in
            // the denied color. Any other code, 0 included, keeps the pending text and accent
            // color set above.
            switch (request.getStatus()) {
                // processed
                case 1 : {
                    textResId = R.string.reward_request_processed;
                    colorResId = R.color.colorPrimary;
                    break;
                }

                // denied
                case 2 : {
                    textResId = R.string.reward_request_denied;
                    colorResId = R.color.denied_color;
                    break;
                }
            }

            mStatusView.setText(textResId);
            // The color resource is turned into a color value through the view's context before it
            // is applied.
            int textColor = ContextCompat.getColor(mInfoView.getContext(), colorResId);
            mStatusView.setTextColor(textColor);

            mRequestedAt.setText(DeviceUtils.formatDate(request.getRequestedAt()));

            // The card is made non-clickable, and no click listener is set for it.
            mCardView.setClickable(false);
        }
    }
}
