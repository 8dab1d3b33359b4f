/*
 * Loads the account's points history from the server once the view exists and shows it in a list.
 * The request is signed with the stored e-mail and invite code. The answer is added to the adapter
 * only while the fragment is still attached, otherwise it is dropped.
 */
package eu.mirinix;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.mirinix.adapters.BalanceHistoryAdapter;
import eu.mirinix.models.BalanceHistoryEntry;
import eu.mirinix.models.BalanceHistoryResponse;
import eu.mirinix.models.BaseResponse;
import eu.mirinix.network.ApiCallback;
import eu.mirinix.network.ApiClient;
import eu.mirinix.utils.AnalyticsTracker;
import eu.mirinix.utils.HttpUtils;
import eu.mirinix.utils.UserPrefs;
import eu.moneymaker.R;

import java.util.ArrayList;

/**
 * Points earned and spent, newest first as the server sends them.
 */
public class BalanceHistoryFragment extends BaseFragment {
    private BalanceHistoryAdapter mAdapter;

    public static BalanceHistoryFragment newInstance() {
        return new BalanceHistoryFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the title once the activity exists, since setTitle needs the hosting activity and
        // its action bar.
        setTitle(getString(R.string.nav_balance_history));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_balance_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new BalanceHistoryAdapter(new ArrayList<BalanceHistoryEntry>());
        recyclerView.setAdapter(mAdapter);
        // Every new view sends a fresh request into a new, empty adapter.
        loadHistory();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this);
    }

    private void loadHistory() {
        // The stored invite code serves as the password half of the basic auth header.
        final String auth = HttpUtils.buildBasicAuth(UserPrefs.getEmail(), UserPrefs.getInviteCode());
        final String date = HttpUtils.httpDate();
        ApiClient.getInstance().getUserService().getHistory(auth, date).enqueue(new ApiCallback<BalanceHistoryResponse>() {
            @Override
            public void onSuccess(BalanceHistoryResponse response) {
                // The answer can arrive after the fragment was removed, so it is ignored unless
                // isAdded holds.
                if (isAdded()) {
                    if (response.isSuccessful() && response.getEntries() != null) {
                        mAdapter.addEntries(response.getEntries());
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
