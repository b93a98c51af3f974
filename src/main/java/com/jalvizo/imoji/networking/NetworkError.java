package com.jalvizo.imoji.networking;

import retrofit.RetrofitError;

/**
 * Wraps a network error together with the payload set by the initial caller.
 */
public class NetworkError {

    public RetrofitError mRetrofitError;
    public Object mCallerPayload;

    /**
     * Fields are public and non-final, and the constructor accepts null for either.
     */
    public NetworkError(RetrofitError retrofitError, Object callerPayload) {
        this.mRetrofitError = retrofitError;
        this.mCallerPayload = callerPayload;
    }
}
