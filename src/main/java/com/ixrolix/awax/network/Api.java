/*
 * Retrofit interface for the backend HTTP endpoints: device registration, trial and key checks,
 * key extension, products, settings, update checks, file download, ignored apps and payments. Each
 * form POST sends its arguments as url-encoded fields named by their annotations. Several
 * endpoints are declared twice, once returning a Call for callback use and once returning a Single
 * or Observable for RxJava. The built-in REST_API registers no RxJava call adapter, so its Single
 * and Observable methods cannot be created. ApiClient builds its own instance with that adapter
 * and with extra headers.
 */
package com.ixrolix.awax.network;

import com.ixrolix.awax.model.AwaxPaypalResponse;
import com.ixrolix.awax.model.FilterUpdateModel;
import com.ixrolix.awax.model.IgnoredAppsResponse;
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

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface Api {

    /**
     * Staging host. When credentials are configured, ApiClient adds Basic auth only to requests
     * sent to this host.
     */
    String BASE_STAGING_URL = "http://staging.example/";
    String AMAZON_URL = "https://files.example/";
    String BASE_URL = "https://api.example/";

    /**
     * Built once, when the interface is first initialized. It targets BASE_URL with Retrofit's
     * default OkHttp client, so it lacks the interceptors and timeout that ApiClient sets.
     */
    Api REST_API = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(Api.class);

    /**
     * Same endpoint as getPaymentToken, but it needs an RxJava call adapter to be usable.
     */
    @FormUrlEncoded
    @POST("api/getToken")
    Single<PaymentTokenModel> getPaymentTokenSingle(@Field("userId") String userId);

    @FormUrlEncoded
    @POST("api/getToken")
    Call<PaymentTokenModel> getPaymentToken(@Field("userId") String userId);

    @FormUrlEncoded
    @POST("api/paypalRequest/")
    Call<AwaxPaypalResponse> paypalRequest(@Field("deviceID") String deviceID, @Field("id") int id, @Field("advID") String advID);

    @FormUrlEncoded
    @POST("api/paypalRequest/")
    Single<AwaxPaypalResponse> paypalRequestRx(@Field("deviceID") String deviceID, @Field("id") int id, @Field("advID") String advID);

    /**
     * ApiClient passes the payment nonce as payload, and the product id goes in the id field.
     */
    @FormUrlEncoded
    @POST("api/braintreePay")
    Call<KeyResponse> sendPaymentNonce(@Field("userId") String userId,
                                       @Field("advID") String advId,
                                       @Field("deviceID") String deviceId,
                                       @Field("id") int id,
                                       @Field("payload") String payload);


    /**
     * Both values are sent as query parameters. ApiClient supplies a fixed version string and its
     * configured client type.
     */
    @GET("api/checkForUpdate")
    Call<UpdateModel> checkCurrentAppVersion(@Query("version") String version,
                                             @Query("clientType") String clientType);

    @GET("api/checkForUpdate/filters")
    Call<FilterUpdateModel> checkCurrentFilters();

    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String url);

    @FormUrlEncoded
    @POST("api/checkKeyAndDevice")
    Call<PromocodeRequestModel> postCode(@Field("key") String key,
                                         @Field("deviceID") String deviceID,
                                         @Field("deviceName") String deviceName);

    /**
     * Same endpoint as postCode, but the result is read as a KeyResponse and wrapped in a Single.
     */
    @FormUrlEncoded
    @POST("api/checkKeyAndDevice")
    Single<KeyResponse> postCodeRx(@Field("key") String key,
                                   @Field("deviceID") String deviceID,
                                   @Field("deviceName") String deviceName);

    @FormUrlEncoded
    @POST("api/getSettingField")
    Call<ValueResponse> getSettings(@Field("name") String name);

    @FormUrlEncoded
    @POST("api/firstOpen")
    Call<ValidationResponse> firstOpen(@Field("deviceID") String deviceID, @Field("advID") String advID, @Field("deviceName") String deviceName, @Field("pushID") String pushID, @Field("androidVersion") String androidVersion);

    @GET("api/getProducts")
    Call<ProductsResponse> getProducts();

    /**
     * oldKey carries the current license code and key carries the new one.
     */
    @FormUrlEncoded
    @POST("api/extendKey")
    Single<KeyResponse> extendKeyRx(@Field("deviceID") String deviceID,
                                    @Field("advID") String advID,
                                    @Field("oldKey") String oldKey,
                                    @Field("key") String newKey);

    @FormUrlEncoded
    @POST("api/extendKey")
    Call<KeyResponse> extendKey(@Field("deviceID") String deviceID,
                                @Field("advID") String advID,
                                @Field("oldKey") String oldKey,
                                @Field("key") String newKey);

    /**
     * androidVersion is boxed, and Retrofit skips null field values, so passing null leaves that
     * field out of the request.
     */
    @FormUrlEncoded
    @POST("api/ignoredApps")
    Call<IgnoredAppsResponse> getIgnoredApps(@Field("awaxVersion") String awaxVersion,
                                             @Field("device") String device,
                                             @Field("androidVersion") Integer androidVersion);

    @FormUrlEncoded
    @POST("api/getTrial")
    Call<KeyResponse> getTrialKey(@Field("deviceID") String deviceId);

    /**
     * Unlike the other payment calls this returns an Observable, and ApiClient passes it through
     * unchanged.
     */
    @FormUrlEncoded
    @POST("api/stripe/createPayment/")
    Observable<StripePaymentResponse> createStripePayment(@Field("deviceID") String deviceID,
                                                          @Field("advID") String advID,
                                                          @Field("id") int productID,
                                                          @Field("email") String email);

    /**
     * Asks the server for the status of a Stripe payment intent by its id.
     * ApiClient.confirmPayment calls it.
     */
    @FormUrlEncoded
    @POST("api/stripe/checkStatus/")
    Single<KeyResponse> checkStripeStatus(@Field("deviceID") String deviceID,
                                          @Field("advID") String advID,
                                          @Field("intentID") String intentID);


}
