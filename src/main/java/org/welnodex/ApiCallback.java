/*
 * Adapts a Retrofit callback into two abstract hooks: onSuccess gets a non-null body from a 2xx
 * response, and onError gets a BaseResponse plus a status. Non-2xx or empty responses are decoded
 * from the error body with the shared client's converter. Transport failures are logged and mapped
 * to status 999.
 */
package org.welnodex;

import java.lang.annotation.Annotation;
import java.net.UnknownHostException;

import okhttp3.ResponseBody;
import org.welnodex.api.BaseResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

/**
 * Reduces Retrofit callbacks to onSuccess or onError with a BaseResponse and a status.
 */
abstract class ApiCallback<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // A successful response with an empty body is treated as an error, so onSuccess never
        // receives null.
        if (response.isSuccessful() && response.body() != null) {
            onSuccess(response.body());
        } else {
            onError(parseError(response), response.code());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        AppLog.log("FinalCallback", new Exception(t));

        BaseResponse baseResponse = new BaseResponse(false, t instanceof UnknownHostException ? "No internet" : "Other type of error");
        // Status 999 marks failures where no HTTP response arrived at all; an UnknownHostException
        // is reported as no internet.
        onError(baseResponse, 999);
    }

    private BaseResponse parseError(Response<?> response) {
        BaseResponse errorResponse;

        // If no ApiClient exists yet, the error body cannot be decoded, so a generic message is
        // returned instead.
        ApiClient client = ApiClient.peekInstance();
        if (client == null) {
            errorResponse = new BaseResponse(false, "Internal app error");
        } else {
            Converter<ResponseBody, BaseResponse> converter = client.getRetrofit().responseBodyConverter(BaseResponse.class, new Annotation[0]);
            try {
                // Any decoding failure, including a malformed error body, falls back to a generic
                // BaseResponse rather than being thrown.
                errorResponse = converter.convert(response.errorBody());
            } catch (Exception e) {
                errorResponse = new BaseResponse(false, "Internal error");
            }
        }
        return errorResponse;
    }

    abstract void onSuccess(T body);

    abstract void onError(BaseResponse response, int status);
}
