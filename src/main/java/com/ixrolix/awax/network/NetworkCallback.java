/*
 * Retrofit callback base that passes only successful responses whose body reports validation on to
 * onSuccessResponse. Everything else, including transport errors, goes to onFailure, which only
 * logs unless a subclass overrides it.
 */
package com.ixrolix.awax.network;

import android.util.Log;

import androidx.annotation.NonNull;

import com.ixrolix.awax.model.ValidationResponse;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class NetworkCallback<T extends ValidationResponse> implements Callback<T> {

    private static final String TAG = "AWAX_NET_ERROR";

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (!response.isSuccessful() || response.body() == null || !response.body().validation) {
            // Non-2xx status, an empty body and failed validation all become an IOException that
            // carries the HTTP code, for example "200" when the body fails validation.
            onFailure(call, new IOException(String.valueOf(response.code())));
        } else {
            onSuccessResponse(response.body());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Log.e(TAG, "onFailure: ", t);
    }

    abstract public void onSuccessResponse(@NonNull T body);

}
