/*
 * Builds the one shared Retrofit client, and the Gson instance it uses, for calls to the live
 * offers service. getInstance uses double-checked locking on a volatile field, so concurrent first
 * callers still get a single instance. Only the first caller's Context reaches HeadersInterceptor;
 * later Contexts are ignored. peekInstance returns null until getInstance has run once.
 */
package org.welnodex;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

class ApiClient {
    private static volatile ApiClient instance;

    private Retrofit retrofit;
    private Gson gson;

    public static ApiClient getInstance(Context context) {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient(context);
                }
            }
        }
        return instance;
    }

    static ApiClient peekInstance() {
        return instance;
    }

    private ApiClient(Context context) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLogger());
        // BODY level passes full request and response bodies, headers included, to HttpLogger.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient okClient = new OkHttpClient.Builder()
                .connectTimeout(30000, TimeUnit.MILLISECONDS)
                .readTimeout(30000, TimeUnit.MILLISECONDS)
                .writeTimeout(30000, TimeUnit.MILLISECONDS)
                .addInterceptor(new HeadersInterceptor(context))
                .addInterceptor(loggingInterceptor)
                .build();

        // Other classes reuse this instance through getGson, so JSON they store is written with
        // the same settings as API traffic.
        gson = new GsonBuilder().create();

        retrofit = new Retrofit.Builder()
                .client(okClient)
                .baseUrl("https://offers-service.example/api/live/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    Retrofit getRetrofit() {
        return retrofit;
    }

    public Gson getGson() {
        return gson;
    }

    /**
     * Each call makes a new proxy from the shared Retrofit, so callers may cache the result or
     * fetch it again.
     */
    OffersApi getOfferService() {
        return retrofit.create(OffersApi.class);
    }

    ApiService getStatsService() {
        return retrofit.create(ApiService.class);
    }
}
