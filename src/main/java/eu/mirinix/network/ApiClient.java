/*
 * Holds the app-wide Retrofit and Gson instances and hands out API service proxies from them.
 * getInstance returns a lazily created singleton, but its fields stay null until init builds the
 * OkHttp client and Retrofit, so init must run before any getter is used.
 */
package eu.mirinix.network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import eu.mirinix.network.api.AccountApi;
import eu.mirinix.network.api.IpApi;
import eu.mirinix.network.api.MakeMoneyApi;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * The holder class is loaded only on the first getInstance call, and the JVM's class
     * initialisation makes that creation thread-safe without locking.
     */
    static private class SingletonHolder {
        public static final ApiClient INSTANCE = new ApiClient();
    }

    static public ApiClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private Gson gson;
    private Retrofit retrofit;

    public void init(Context context) {
        okhttp3.logging.HttpLoggingInterceptor loggingInterceptor = new okhttp3.logging.HttpLoggingInterceptor();

        // HeaderInterceptor is added before the logging interceptor, so requests reach the logger
        // with their headers already set; each timeout is 30 seconds.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                        .readTimeout(30000L, TimeUnit.MILLISECONDS)
                        .writeTimeout(30000L, TimeUnit.MILLISECONDS)
                        .addInterceptor(new HeaderInterceptor(context))
                        .addInterceptor(loggingInterceptor)
                        .build();

        gson = new GsonBuilder().create();

        // Retrofit requires the base URL to end with a slash, and the relative paths of the API
        // interfaces resolve against it.
        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl("https://backend.example/moneymaker/live/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    private ApiClient() { }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * Each call builds a new proxy through retrofit.create, which throws a NullPointerException if
     * init has not run.
     */
    public AccountApi getUserService() {
        return retrofit.create(AccountApi.class);
    }

    public MakeMoneyApi getOfferService() {
        return retrofit.create(MakeMoneyApi.class);
    }

    public IpApi getIpService(){
        return retrofit.create(IpApi.class);
    }

    public Gson getGson() {
        return gson;
    }
}
