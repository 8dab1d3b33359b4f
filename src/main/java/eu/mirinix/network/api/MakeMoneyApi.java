/*
 * Declares Retrofit calls for the FAQ, referrals, reward requests, offer submission and the
 * self-apps list. Headers vary by call: getFaq sends none, getReferrals and getSelfApps send only
 * Auth, and getRewardRequests and submitOffer send both Auth and Datetime.
 */
package eu.mirinix.network.api;

import eu.mirinix.models.FaqResponse;
import eu.mirinix.models.ReferralsResponse;
import eu.mirinix.models.RewardRequestsResponse;
import eu.mirinix.models.SelfAppsResponse;
import eu.mirinix.models.SubmitOfferRequest;
import eu.mirinix.models.SubmitOfferResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface MakeMoneyApi {
    @GET("v1/faq")
    Call<FaqResponse> getFaq();

    @GET("v1/referrals")
    Call<ReferralsResponse> getReferrals(@Header("Auth") String auth);

    @GET("v1/rewards/requests")
    Call<RewardRequestsResponse> getRewardRequests(@Header("Auth") String auth, @Header("Datetime") String time);

    /**
     * The request object is serialized as the POST body by the Retrofit converter in use.
     */
    @POST("v1/offers/submit")
    Call<SubmitOfferResponse> submitOffer(@Header("Auth") String auth, @Header("Datetime") String time,
                                          @Body SubmitOfferRequest submitOfferRequest);

    @GET("v1/selfapps/list")
    Call<SelfAppsResponse> getSelfApps(@Header("Auth") String auth);
}
