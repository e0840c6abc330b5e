/*
 * Process-wide wrapper around the backend Api. init builds one instance from a config map and
 * getClient returns it. Each method fills in the device id, advertising id, license code or device
 * name from LocalStorage before calling the matching endpoint. init must run first, or getClient
 * returns null. The OkHttp client adds client-type and language headers when a client type is
 * configured, wraps every network response body in ProgressBody, and adds Basic auth only for the
 * staging host when credentials are given.
 */
package com.ixrolix.awax.network;

import android.os.Build;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.ixrolix.awax.LocalStorage;
import com.ixrolix.awax.model.AwaxPaypalResponse;
import com.ixrolix.awax.model.FilterUpdateModel;
import com.ixrolix.awax.model.KeyResponse;
import com.ixrolix.awax.model.PaymentTokenModel;
import com.ixrolix.awax.model.ProductsResponse;
import com.ixrolix.awax.model.PromocodeRequestModel;
import com.ixrolix.awax.model.StripePaymentResponse;
import com.ixrolix.awax.model.UpdateModel;
import com.ixrolix.awax.model.ValidationResponse;
import com.ixrolix.awax.model.ValueResponse;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Keys read from the map passed to init. BASE_URL must be present because Retrofit rejects a
     * missing base URL; the other two may be absent.
     */
    public static final String BASE_URL = "BASE_URL";
    public static final String BASIC_AUTH_CREDS = "BASIC_AUTH_CREDS";
    public static final String CLIENT_TYPE = "CLIENT_TYPE";
    public static final Gson GSON = new Gson();

    /**
     * Built from the device's manufacturer and model when the class loads, and sent with
     * registration and code requests.
     */
    public static final String DEVICE_NAME = Build.MANUFACTURER + " " + Build.MODEL;
    /**
     * Set by init and replaced on every later call to init.
     */
    private static ApiClient client;
    private final String clientType;
    private Api apiRequests;

    private ApiClient(Map<String, String> config) {
        clientType = config.get(CLIENT_TYPE);
        String basicAuthCreds = config.get(BASIC_AUTH_CREDS);
        Interceptor headerInterceptor = new Interceptor() {
            @Override
            public @NonNull
            Response intercept(@NonNull Chain chain) throws IOException {
                // Without a client type the request passes through unchanged, so the language
                // header is skipped too.
                if (clientType == null) {
                    return chain.proceed(chain.request());
                }
                // The language is read from LocalStorage on every request, so a changed app
                // language applies from the next call.
                return chain.proceed(chain.request()
                        .newBuilder()
                        .addHeader("x-client-type", clientType)
                        .addHeader("x-client-lang", LocalStorage.getAppLanguage())
                        .build());
            }
        };
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.connectTimeout(10, TimeUnit.SECONDS);
        httpClientBuilder.addInterceptor(headerInterceptor);
        // As a network interceptor this runs for each response taken from the network, including
        // redirects. It swaps the body for a ProgressBody wrapped around the original.
        httpClientBuilder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder().body(new ProgressBody(originalResponse.body())).build();
            }
        });
        // Added only when credentials are configured. header() replaces any existing Authorization
        // value, and only requests to the staging host get it.
        if (basicAuthCreds != null) {
            httpClientBuilder.addInterceptor(new Interceptor() {
                @Override
                public @NonNull
                Response intercept(@NonNull Chain chain) throws IOException {
                    Request originalRequest = chain.request();
                    Request requestWithHeaders = originalRequest;
                    if (originalRequest.url().host().equals("staging.example")) {
                        requestWithHeaders = originalRequest.newBuilder()
                                .header("Authorization", basicAuthCreds)
                                .build();
                    }
                    return chain.proceed(requestWithHeaders);
                }
            });
        }
        // Unlike Api.REST_API, this instance registers an RxJava2 call adapter, so the Single and
        // Observable endpoints work here.
        apiRequests = new Retrofit.Builder()
                .baseUrl(config.get(BASE_URL))
                .client(httpClientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(Api.class);
    }

    public static ApiClient getClient() {
        return client;
    }

    public static void init(Map<String, String> config) {
        client = new ApiClient(config);
    }

    /**
     * Reads the JSON error body of a failed HTTP response as a ValidationResponse. Any failure,
     * such as a missing response, an empty error body or malformed JSON, returns null instead of
     * throwing.
     */
    public static ValidationResponse tryToParseValidationResponse(HttpException e) {
        try {
            return new Gson().fromJson(e.response().errorBody().charStream(), ValidationResponse.class);
        } catch (Throwable ex) {
            return null;
        }
    }

    /**
     * Sends the SDK level as a string, together with the device name.
     */
    public Call<ValidationResponse> registerDevice(String deviceId, String advId, String pushId) {
        return apiRequests.firstOpen(deviceId,
                advId,
                DEVICE_NAME,
                pushId,
                String.valueOf(Build.VERSION.SDK_INT));
    }

    public Call<KeyResponse> requestTrialKey() {
        return apiRequests.getTrialKey(LocalStorage.getDeviceUID());
    }

    /**
     * The old key is the current license code from LocalStorage. A null license makes this throw
     * NullPointerException before any request is built.
     */
    public Call<KeyResponse> extendKey(String newKey) {
        return apiRequests.extendKey(LocalStorage.getDeviceUID(),
                LocalStorage.getAdvId(),
                LocalStorage.getLicense().code,
                newKey);
    }

    public Single<KeyResponse> extendKeyRx(String newKey) {
        return apiRequests.extendKeyRx(LocalStorage.getDeviceUID(),
                LocalStorage.getAdvId(),
                LocalStorage.getLicense().code,
                newKey);
    }

    public Call<ProductsResponse> getProducts() {
        return apiRequests.getProducts();
    }

    public Call<ValueResponse> fetchSettings(String key) {
        return apiRequests.getSettings(key);
    }

    public Call<ResponseBody> downloadFile(String url) {
        return apiRequests.downloadFile(url);
    }

    /**
     * Sends a fixed version string, not the installed app version, along with the configured
     * client type.
     */
    public Call<UpdateModel> checkAppVersionRequest() {
        return apiRequests.checkCurrentAppVersion("1.0.100", clientType);
    }


    public Call<FilterUpdateModel> checkFiltersRequest() {
        return apiRequests.checkCurrentFilters();
    }

    /**
     * The license argument is sent as the userId field.
     */
    public Call<PaymentTokenModel> getPaymentTokenRequest(String license) {
        return apiRequests.getPaymentToken(license);
    }

    public Single<PaymentTokenModel> getPaymentToken(String license) {
        return apiRequests.getPaymentTokenSingle(license);
    }

    public Call<KeyResponse> sendPaymentNonce(String userId, String advID, String deviceId, int productID, String nonce) {
        return apiRequests.sendPaymentNonce(userId, advID, deviceId, productID, nonce);
    }

    public Call<PromocodeRequestModel> postCodeRequest(String promocode) {
        return apiRequests.postCode(promocode, LocalStorage.getDeviceUID(), DEVICE_NAME);
    }

    public Single<KeyResponse> postCodeRequestRx(String promocode) {
        return apiRequests.postCodeRx(promocode, LocalStorage.getDeviceUID(), DEVICE_NAME);
    }

    public Call<AwaxPaypalResponse> paypalRequest(int productID) {
        return apiRequests.paypalRequest(LocalStorage.getDeviceUID(), productID, LocalStorage.getAdvId());
    }

    public Single<AwaxPaypalResponse> paypalRequestRx(int productID) {
        return apiRequests.paypalRequestRx(LocalStorage.getDeviceUID(), productID, LocalStorage.getAdvId());
    }

    public Observable<StripePaymentResponse> createStripePayment(int productID, String email) {
        return apiRequests.createStripePayment(LocalStorage.getDeviceUID(), LocalStorage.getAdvId(), productID, email);
    }

    /**
     * Confirms a Stripe payment by asking the server for the status of the given intent.
     */
    public Single<KeyResponse> confirmPayment(String intentId) {
        return apiRequests.checkStripeStatus(LocalStorage.getDeviceUID(), LocalStorage.getAdvId(), intentId);
    }


}
