/*
 * Adapts Retrofit's Callback into two outcomes: onSuccess with the parsed body, or onError with a
 * BaseResponse and a status code. HTTP errors are parsed from the error body, and transport
 * failures become a local message.
 */
package eu.mirinix.network;

import eu.mirinix.MyApplication;
import eu.mirinix.models.BaseResponse;
import eu.moneymaker.R;

import java.lang.annotation.Annotation;
import java.net.UnknownHostException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

public abstract class ApiCallback<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // A 2xx answer with no body is also reported through onError.
        if (response.isSuccessful() && response.body() != null) {
            onSuccess(response.body());
        } else {
            onError(parseError(response), response.code());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable throwable) {
        String error = MyApplication.getAppString(R.string.error_api_internal);
        // An unresolvable host gets the no-connection text; every other throwable gets the generic
        // internal error.
        if (throwable instanceof UnknownHostException) {
            error = MyApplication.getAppString(R.string.error_no_internet_connection);
        }
        // 999 marks a failure without an HTTP response
        BaseResponse errorResponse = new BaseResponse(false, error);
        onError(errorResponse, 999);
    }

    public abstract void onSuccess(T result);

    public abstract void onError(BaseResponse error, int code);

    public BaseResponse parseError(Response<?> response) {
        // Uses the shared Retrofit from ApiClient, so ApiClient.init must have run; any exception
        // during conversion, including an empty or non-JSON body, falls back to the generic error.
        Converter converter = ApiClient.getInstance()
                .getRetrofit().responseBodyConverter(BaseResponse.class, new Annotation[0]);

        BaseResponse error;
        try {
            error = (BaseResponse) converter.convert(response.errorBody());
        } catch (Exception e) {
            error = new BaseResponse(false, MyApplication.getAppString(R.string.error_api_internal));
        }
        return error;
    }
}
