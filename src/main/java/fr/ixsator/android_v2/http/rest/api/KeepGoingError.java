/*
 * Throwable pairing a Retrofit error with an HTTP status code; getCause returns that error typed
 * as RetrofitError.
 */
package fr.ixsator.android_v2.http.rest.api;

import retrofit.RetrofitError;

public class KeepGoingError extends Throwable{

    /**
     * Marked transient, so Java serialization skips it.
     */
    private final transient RetrofitError cause;
    private int serverCode;

    public KeepGoingError(RetrofitError cause, int serverCode) {
        this.cause = cause;
        this.serverCode = serverCode;
    }

    @Override
    public RetrofitError getCause() {
        return cause;
    }

    public int getServerCode() { return this.serverCode; }
}
