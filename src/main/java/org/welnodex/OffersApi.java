/*
 * Declares the Retrofit endpoints for fetching offers and their status, submitting an installed
 * app or completed pending apps, and reporting an offer. Every call sends Auth and Datetime
 * headers, and the paths are relative to the Retrofit base URL.
 */
package org.welnodex;

import org.welnodex.api.BaseResponse;
import org.welnodex.api.InstallSubmitRequest;
import org.welnodex.api.InstalledAppResponse;
import org.welnodex.api.OfferReportRequest;
import org.welnodex.api.OffersResponse;
import org.welnodex.api.PendingAppsRequest;
import org.welnodex.api.PendingAppsResultResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

interface OffersApi {

    /**
     * The country code is sent as a header, not a query parameter, and Retrofit leaves out a
     * header whose value is null.
     */
    @GET("v1/offers/get")
    Call<OffersResponse> getOffers(@Header("Auth") String auth, @Header("Datetime") String datetime,
                                   @Header("Country-Iso-Code") String countryCode);

    @GET("v1/offers/status")
    Call<OffersResponse> getOfferStatus(@Header("Auth") String auth, @Header("Datetime") String datetime);

    @POST("v1/offers/submit/installed")
    Call<InstalledAppResponse> submitInstalledApp(@Header("Auth") String auth, @Header("Datetime") String datetime,
                                                  @Body InstallSubmitRequest installedApp);

    /**
     * The body is a PendingAppsRequest, which Gson writes as a pending_apps array, and the reply
     * is parsed as a PendingAppsResultResponse.
     */
    @POST("v1/offers/submit/completed")
    Call<PendingAppsResultResponse> submitCompletedPendingApps(@Header("Auth") String auth, @Header("Datetime") String datetime,
                                                               @Body PendingAppsRequest pendingApps);

    @POST("v1/offers/report")
    Call<BaseResponse> reportOffer(@Header("Auth") String auth, @Header("Datetime") String datetime,
                                    @Body OfferReportRequest offerReport);
}
