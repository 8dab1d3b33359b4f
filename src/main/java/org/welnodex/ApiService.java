/*
 * Declares the Retrofit endpoints: an IP lookup, a multipart log upload with a password part, and
 * registration of a push token passed in headers with a JSON body.
 */
package org.welnodex;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import org.welnodex.api.BaseResponse;
import org.welnodex.api.GcmTokenRequest;
import org.welnodex.api.IpInfoResponse;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ApiService {

    /**
     * The absolute URL overrides the Retrofit base URL, so this call goes to the external IP
     * lookup service and not to the app's API host.
     */
    @GET("http://ipinfo.io/json")
    Call<IpInfoResponse> fetchIpInfo();

    @Multipart
    @POST("v1/logs/upload")
    Call<BaseResponse> uploadLogs(@Part("password") RequestBody password, @Part MultipartBody.Part file);

    @POST("v1/gcm/register")
    Call<BaseResponse> registerGcm(@Header("Auth") String gcmToken, @Header("Datetime") String datetime, @Body GcmTokenRequest request);
}
