/*
 * Fetches the caller's public IP as JSON; the absolute URL bypasses the base URL.
 */
package eu.mirinix.network.api;

import eu.mirinix.models.IpResponse;

import retrofit2.Call;
import retrofit2.http.GET;

public interface IpApi {
    @GET("https://api.ipify.org/?format=json")
    Call<IpResponse> getIp();
}
