/*
 * Global hook that RetrofitCallback notifies with each error before calling onResult.
 */
package com.peltenix.eframework.net;

public interface ErrorHandler {
    void onError(RetrofitException e);
}
