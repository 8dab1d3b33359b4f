/*
 * Lists the stored rewards grouped into one section per title and lets the user request one.
 * onViewCreated builds the sections from UserPrefs and hands them to the adapter, and the adapter
 * reports a tapped reward through onItemSelected. showConfirmDialog then asks for payment details.
 * requestReward sends a signed submit through the offer service. On success it stores the new
 * points balance, refreshes the host screen and notifies the parent fragment.
 */
package eu.mirinix;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import eu.mirinix.adapters.AvailableRewardsAdapter;
import eu.mirinix.models.BaseResponse;
import eu.mirinix.models.Reward;
import eu.mirinix.models.RewardSection;
import eu.mirinix.models.SubmitOfferRequest;
import eu.mirinix.models.SubmitOfferResponse;
import eu.mirinix.network.ApiCallback;
import eu.mirinix.network.ApiClient;
import eu.mirinix.utils.AnalyticsTracker;
import eu.mirinix.utils.HttpUtils;
import eu.mirinix.utils.OfferUtils;
import eu.mirinix.utils.UserPrefs;
import eu.moneymaker.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jp.wasabeef.recyclerview.animators.FadeInAnimator;

/**
 * Rewards the user can request, one card per reward kind.
 */
public class AvailableRewardsFragment extends BaseFragment implements OnItemSelectedListener<RewardSection> {
    /**
     * Set in onViewCreated; the adapter attached to it receives the sections.
     */
    private RecyclerView mRecyclerView;

    /**
     * The flag is kept in the fragment arguments rather than a field, so a recreated fragment
     * reads the same value back in onViewCreated.
     */
    public static AvailableRewardsFragment newInstance(boolean animate) {
        final AvailableRewardsFragment fragment = new AvailableRewardsFragment();
        final Bundle args = new Bundle();
        args.putBoolean("animate", animate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_available_rewards, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Missing arguments count as false, so a fragment made without newInstance shows its
        // sections at once and without the fade animator.
        final boolean animate = getArguments() != null && getArguments().getBoolean("animate");
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (animate) {
            mRecyclerView.setItemAnimator(new FadeInAnimator());
        }

        // The adapter starts empty and gets its content through addSections, so the item animator
        // can animate the insertion.
        final AvailableRewardsAdapter adapter = new AvailableRewardsAdapter(new ArrayList<RewardSection>());
        adapter.setRewardClickListener(this);
        mRecyclerView.setAdapter(adapter);

        // When animating, the sections are added 400 ms after the view is created, so
        // FadeInAnimator fades them in instead of them appearing with the first layout. Otherwise
        // they are added immediately.
        final List<RewardSection> sections = buildSections(UserPrefs.getRewards());
        if (animate) {
            mRecyclerView.postDelayed(new Runnable() {
                public void run() {
                    adapter.addSections(sections);
                }
            }, 400L);
        } else {
            adapter.addSections(sections);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this);
    }

    /**
     * Rewards with the same title make one section, in the order they come.
     */
    private List<RewardSection> buildSections(List<Reward> rewards) {
        // The LinkedHashMaps keep the first-seen order of titles. A section's description comes
        // from the first reward with that title. For example, rewards A(10), B(5), A(20) give
        // sections A with [A(10), A(20)] and then B with [B(5)]. An empty list gives no sections.
        final Map<String, List<Reward>> byTitle = new LinkedHashMap<>();
        final Map<String, String> descriptions = new LinkedHashMap<>();
        for (Reward reward : rewards) {
            if (!byTitle.containsKey(reward.getTitle())) {
                byTitle.put(reward.getTitle(), new ArrayList<Reward>());
                descriptions.put(reward.getTitle(), reward.getDescription());
            }
            byTitle.get(reward.getTitle()).add(reward);
        }
        final List<RewardSection> sections = new ArrayList<>();
        for (Map.Entry<String, List<Reward>> entry : byTitle.entrySet()) {
            sections.add(new RewardSection(entry.getKey(), descriptions.get(entry.getKey()), entry.getValue()));
        }
        return sections;
    }

    @Override
    public void onItemSelected(RewardSection section, int position) {
        // position is used as an index into this section's own rewards, so the adapter must pass
        // the position within the section, not the row position in the list.
        showConfirmDialog(section.getRewards().get(position));
    }

    private void showConfirmDialog(final Reward reward) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(reward.getTitle() + " " + OfferUtils.formatAmount(reward.getAmount(), reward.getAmountType()));

        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_confirm_reward, null);
        final TextView message = (TextView) view.findViewById(R.id.message);
        // The message shows how many points the reward costs, followed by the points label string.
        message.setText(getString(R.string.reward_confirm_message, reward.getPoints(), getString(R.string.points)));
        final EditText paymentDetails = (EditText) view.findViewById(R.id.payment_details);
        builder.setView(view);

        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Surrounding whitespace is dropped before the emptiness check, so details of only
                // spaces count as empty.
                final String details = paymentDetails.getText().toString().trim();
                // With empty details no request is sent: only the error is shown, and the dialog
                // closes as the OK button dismisses it.
                if (TextUtils.isEmpty(details)) {
                    showError(R.string.error_reward_request_invalid_info);
                } else {
                    requestReward(reward, details);
                }
            }
        });
        builder.create().show();
    }

    /**
     * A reward is requested like an offer is submitted, with the payment details as its value.
     */
    private void requestReward(final Reward reward, String details) {
        final String email = UserPrefs.getEmail();
        // Each request gets a fresh random message id, which goes into both the signature and the
        // request body.
        final String messageId = UUID.randomUUID().toString();
        final String date = HttpUtils.httpDate();
        final String rewardId = String.valueOf(reward.getId());
        final String rewardPoints = String.valueOf(reward.getPoints());

        // The signature input combines the e-mail, message id, reward id, point cost, date,
        // content type and platform. The date string is the same one sent with the call.
        final String stringToSign = HttpUtils.computeSignature(email, messageId, rewardId, rewardPoints, date, "application/json; charset=UTF-8", "android");
        // The signature is hashed with md5WithLength and used as the password half of the basic
        // auth header, with the e-mail as user.
        final String auth = HttpUtils.buildBasicAuth(email, HttpUtils.md5WithLength(stringToSign));

        final SubmitOfferRequest request = new SubmitOfferRequest(messageId, reward.getId(), reward.getPoints(), details);
        ApiClient.getInstance().getOfferService().submitOffer(auth, date, request).enqueue(new ApiCallback<SubmitOfferResponse>() {
            @Override
            public void onSuccess(SubmitOfferResponse response) {
                // Only a successful answer changes state: its points value replaces the stored
                // balance, the host screen redraws it, and a parent that is an ActionCallback is
                // told to act.
                if (response.isSuccessful()) {
                    UserPrefs.savePoints(response.getPoints());
                    updatePoints();
                    final Fragment parent = getParentFragment();
                    if (parent instanceof ActionCallback) {
                        ((ActionCallback) parent).perform();
                    }
                }
                // The server message is shown for both success and failure answers.
                showErrorMessage(response.getMessage());
                AnalyticsTracker.trackEvent("reward", response.isSuccessful() ? "request success" : "request failure", reward.getTitle());
            }

            @Override
            public void onError(BaseResponse errorResponse, int statusCode) {
                showErrorMessage(errorResponse.getMessage());
                // The HTTP status code is sent along with the failure event.
                AnalyticsTracker.trackEvent("reward", "request failure", reward.getTitle(), statusCode);
            }
        });
    }
}
