/*
 * Handles the result of an IP lookup. On success it stores the reported country and starts loading
 * offers for it; otherwise it tells the listener that no offers are available.
 */
package org.welnodex;

import android.content.Context;

import java.lang.ref.WeakReference;

import org.welnodex.api.IpInfoResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class IpInfoCallback implements Callback<IpInfoResponse> {

    /**
     * Held weakly so a pending request does not keep the context or listener alive. If either has
     * been collected by the time a result arrives, the result is only logged and the listener gets
     * no call.
     */
    private WeakReference<Context> contextRef;
    private WeakReference<OnOffersLoadListener> listenerRef;

    IpInfoCallback(Context context, OnOffersLoadListener listener) {
        contextRef = new WeakReference<>(context);
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onResponse(Call<IpInfoResponse> call, Response<IpInfoResponse> response) {
        Context context = contextRef.get();
        OnOffersLoadListener listener = listenerRef.get();

        if (context != null && listener != null) {
            if (response.isSuccessful()) {
                String country = response.body().getCountry();
                DeviceInfo.saveCountry(context, country);
                OffersLoader.loadOffers(context, country, listener);
            } else {
                listener.onOffersFailedToLoad(null, context.getString(R.string.no_offers));
                AppLog.log("IpInfoResponseCallback", "onFailure: " + response.message());
            }
        } else {
            AppLog.log("IpInfoResponseCallback", "Success: Context or listener null");
        }
    }

    @Override
    public void onFailure(Call<IpInfoResponse> call, Throwable e) {
        Context context = contextRef.get();
        OnOffersLoadListener listener = listenerRef.get();

        if (context != null && listener != null) {
            listener.onOffersFailedToLoad(null, context.getString(R.string.no_offers));
            AppLog.log("IpInfoResponseCallback", new Exception(e));
        } else {
            AppLog.log("IpInfoResponseCallback", "Failed: Context or listener null");
        }
    }
}
