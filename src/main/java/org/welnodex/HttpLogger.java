/*
 * Routes OkHttp logging-interceptor output to AppLog under the HttpLogger tag.
 */
package org.welnodex;

import okhttp3.logging.HttpLoggingInterceptor;

public class HttpLogger implements HttpLoggingInterceptor.Logger {

    @Override
    public void log(String message) {
        AppLog.log("HttpLogger", message);
    }
}
