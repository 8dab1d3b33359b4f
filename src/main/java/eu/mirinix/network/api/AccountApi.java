/*
 * Declares Retrofit calls for the account endpoints: fetching the account and the balance history,
 * registering, and GCM registration. Every call takes Auth and Datetime headers supplied by the
 * caller, and each path is relative to the Retrofit base URL.
 */
package eu.mirinix.network.api;

import eu.mirinix.models.AccountResponse;
import eu.mirinix.models.BalanceHistoryResponse;
import eu.mirinix.models.BaseResponse;
import eu.mirinix.models.GcmRegisterRequest;
import eu.mirinix.models.RegisterRequest;
import eu.mirinix.models.RegisterResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface AccountApi {
    /**
     * Returns a Call that runs only when it is executed or enqueued.
     */
    @GET("v1/account")
    Call<AccountResponse> getAccount(@Header("Auth") String auth, @Header("Datetime") String time);

    @POST("v1/register")
    Call<RegisterResponse> register(@Header("Auth") String auth, @Header("Datetime") String time, @Body RegisterRequest registerRequest);

    @POST("v1/register/gcm")
    Call<BaseResponse> registerGcm(@Header("Auth") String auth, @Header("Datetime") String time, @Body GcmRegisterRequest gcmRegisterRequest);

    @GET("v1/history")
    Call<BalanceHistoryResponse> getHistory(@Header("Auth") String auth, @Header("Datetime") String time);
}
