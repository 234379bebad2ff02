/*
 * Turns each Retrofit failure into a KeepGoingError carrying the HTTP status.
 */
package fr.ixsator.android_v2.http.rest.api;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RetrofitErrorHandler implements ErrorHandler {

    @Override
    public Throwable handleError(RetrofitError cause) {

        Response response = cause.getResponse();

        // Used when there is no response at all, so callers always get some code.
        int code = 400;

        if(response != null) {
            code = response.getStatus();
        }

        return new KeepGoingError(cause, code);
    }
}
