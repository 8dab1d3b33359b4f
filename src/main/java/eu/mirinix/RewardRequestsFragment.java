/*
 * Shows the signed-in user's reward requests in a vertical list. Once the view exists, the list
 * gets a linear layout manager, and refresh asks the offer service for the requests. The request
 * carries Basic auth built from the saved email and invite code, plus the current HTTP date. A
 * good reply replaces the list's adapter. A reply that fails or has no requests shows the server's
 * message instead, and replies that arrive after the fragment is detached are ignored.
 */
package eu.mirinix;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.mirinix.adapters.RewardRequestsAdapter;
import eu.mirinix.models.BaseResponse;
import eu.mirinix.models.RewardRequestsResponse;
import eu.mirinix.network.ApiCallback;
import eu.mirinix.network.ApiClient;
import eu.mirinix.utils.AnalyticsTracker;
import eu.mirinix.utils.HttpUtils;
import eu.mirinix.utils.UserPrefs;
import eu.moneymaker.R;

/**
 * The user's reward requests and their status.
 */
public class RewardRequestsFragment extends BaseFragment {
    private RecyclerView mRecyclerView;

    public static RewardRequestsFragment newInstance() {
        return new RewardRequestsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reward_requests, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The first load runs only after the RecyclerView and its layout manager exist, because
        // onSuccess sets the adapter on mRecyclerView.
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this);
    }

    public void refresh() {
        // Built on every refresh, so a changed email or invite code takes effect at the next call.
        final String auth = HttpUtils.buildBasicAuth(UserPrefs.getEmail(), UserPrefs.getInviteCode());
        final String date = HttpUtils.httpDate();
        ApiClient.getInstance().getOfferService().getRewardRequests(auth, date).enqueue(new ApiCallback<RewardRequestsResponse>() {
            @Override
            public void onSuccess(RewardRequestsResponse response) {
                // The call is asynchronous: the fragment may be detached, or its view not yet set,
                // when the reply comes, so nothing is touched then.
                if (isAdded() && mRecyclerView != null) {
                    if (response.isSuccessful() && response.getRequests() != null) {
                        // A new adapter is built for each reply, so calling refresh again replaces
                        // the whole list rather than adding to it.
                        mRecyclerView.setAdapter(new RewardRequestsAdapter(response.getRequests()));
                    } else {
                        showErrorMessage(response.getMessage());
                    }
                }
            }

            @Override
            public void onError(BaseResponse errorResponse, int statusCode) {
                if (isAdded()) {
                    showErrorMessage(errorResponse.getMessage());
                }
            }
        });
    }
}
