/*
 * Handles the offers request result and holds the Context and listener only weakly, so a pending
 * request does not keep them alive; if either has been collected, the result is logged and
 * dropped. A successful response replaces the stored installed-app rules through
 * OffersHistoryHolder, schedules a checker task for each rule, and updates the check interval and
 * two DeviceInfo flags. It then filters the offers and reports them to the listener. Every
 * failure, including a successful call whose filtered list is empty, reaches the listener as
 * onOffersFailedToLoad with the no-offers string and a null first argument.
 */
package org.welnodex;

import android.content.Context;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.welnodex.api.BaseResponse;
import org.welnodex.api.OffersResponse;

class OffersResponseCallback extends ApiCallback<OffersResponse> {

    private WeakReference<Context> contextRef;
    private WeakReference<OnOffersLoadListener> listenerRef;

    OffersResponseCallback(Context context, OnOffersLoadListener listener) {
        contextRef = new WeakReference<>(context);
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    protected void onSuccess(OffersResponse response) {
        Context context = contextRef.get();
        OnOffersLoadListener listener = listenerRef.get();

        if (context == null || listener == null) {
            AppLog.log("OffersResponseCallback", "Success: Context or listener null");
            return;
        }

        // A response can arrive without a transport error yet report failure in its body. That
        // case is handled like an error, and nothing is stored.
        if (response.isSuccessfull()) {
            // Runs before filtering, so the rules and the interval are saved even when no offer
            // survives the filter.
            saveAndScheduleApps(context, response.getInstalledApps());
            updateCheckInterval(context, response.getPendingAppsCheckerIntervalInMinutes());
            DeviceInfo.setInterstitialEnabled(context, response.isInterstitialEnabled());
            DeviceInfo.setDetectCountryByIp(context, response.isDetectCountryByIp());

            List<PromoteApp> offers = filterOffers(context, response.getOffers());

            if (!offers.isEmpty()) {
                listener.onOffersLoaded(offers);
            } else {
                listener.onOffersFailedToLoad(null, context.getString(R.string.no_offers));
            }

            // Marked as synced after every successful response, whether or not any offer was
            // shown; an unsuccessful response leaves the sync state as it was.
            DeviceInfo.markSynced(context);
        } else {
            listener.onOffersFailedToLoad(null, context.getString(R.string.no_offers));
            AppLog.log("OffersResponseCallback", "onResponse failed: " + response.getMessage());
        }
    }

    @Override
    protected void onError(BaseResponse response, int status) {
        Context context = contextRef.get();
        OnOffersLoadListener listener = listenerRef.get();

        if (context == null || listener == null) {
            if (context == null) {
                AppLog.log("OffersResponseCallback", "Failed: Context null");
            }

            if (listener == null) {
                AppLog.log("OffersResponseCallback", "Failed: Listener null");
            }

            return;
        }

        listener.onOffersFailedToLoad(null, context.getString(R.string.no_offers));
        AppLog.log("OffersResponseCallback", "onFailure: " + response.getMessage());
    }

    /**
     * A null rule list leaves the stored rules untouched, while an empty list clears them and
     * schedules nothing.
     */
    private void saveAndScheduleApps(Context context, List<UsageLimitRule> apps) {
        if (apps != null) {
            OffersHistoryHolder.saveInstalledApps(context, apps);

            for (UsageLimitRule app : apps) {
                PendingAppsCheckerService.scheduleTask(context, app);
            }
        }
    }

    /**
     * Non-positive intervals are ignored and the stored one is kept. If the stored value is 60 and
     * 30 arrives, 30 is stored and the periodic check is rescheduled; receiving 60 again does
     * nothing.
     */
    private void updateCheckInterval(Context context, long interval) {
        if (interval > 0) {
            long currentInterval = DeviceInfo.getPendingAppsInterval(context);

            if (interval != currentInterval) {
                AppLog.log("OffersResponseCallback", "Changing pending apps interval from " + currentInterval + " to " + interval);
                DeviceInfo.setPendingAppsInterval(context, interval);
                PendingAppsCheckerService.schedulePeriodicCheck(context, true);
            }
        }
    }

    /**
     * Removes offers in place from the response's own list, so the returned list is that same
     * object. A null list becomes an empty one, which leads to the no-offers callback.
     */
    private List<PromoteApp> filterOffers(Context context, List<PromoteApp> offers) {
        if (offers == null) {
            offers = new ArrayList<>();
        } else {
            Iterator<PromoteApp> iterator = offers.iterator();
            while (iterator.hasNext()) {
                PromoteApp offer = iterator.next();

                // An offer is dropped if its package is already installed. It is also dropped if
                // it needs usage tracking (any type other than NO_USAGE) and either the usage
                // access status is not 1 or no minutes-to-use values were sent.
                if (AppHelper.isInstalled(context, offer.getPackageName()) ||
                        needsUsagePermission(context, offer) ||
                        isIncompleteUsage(offer)) {
                    iterator.remove();
                }
            }
        }

        return offers;
    }

    private boolean needsUsagePermission(Context context, PromoteApp offer) {
        return offer.getUsageType() != UsageType.NO_USAGE && AppUsageHelper.getUsageAccessStatus(context) != 1;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as missing values.
     */
    private boolean isIncompleteUsage(PromoteApp offer) {
        return offer.getUsageType() != UsageType.NO_USAGE && TextUtils.isEmpty(offer.getMinutesToUseValues());
    }
}
