/*
 * Provides the app's network stack to the Dagger graph. provideApiClient combines a custom DNS
 * resolver with the application object to build a Retrofit Api that converts JSON with Gson and
 * returns RxJava 2 types. The resolver sends every hostname lookup to Google's public
 * DNS-over-HTTPS JSON service instead of the system resolver. Requests pass through interceptors
 * that add client headers and, optionally, basic auth for one staging host. A further interceptor
 * wraps each response body in a ProgressBody.
 */
package com.ixrolix.awax.dagger;

import android.content.Context;

import com.google.gson.Gson;
import com.ixrolix.awax.AwaxApp;
import com.ixrolix.awax.LocalStorage;
import com.ixrolix.awax.R;
import com.ixrolix.awax.network.Api;
import com.ixrolix.awax.network.DnsResponse;
import com.ixrolix.awax.network.ProgressBody;

import dagger.Provides;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@dagger.Module
public abstract class MainModule {

    @Provides
    public static Api provideApiClient(
            Dns dns,
            AwaxApp app) {
        return buildAwaxWebApi(dns, app);
    }

    //DNS
    @Provides
    public static Dns dns() {
        // The lookup uses a fresh default OkHttpClient, which resolves the DNS service's own host
        // through the system resolver, so it does not recurse into this resolver.
        return (hostname) -> {
            ArrayList<InetAddress> list = new ArrayList<>();
            try {

                final Request request = new Request.Builder()
                        .url("https://dns.google.com/resolve?name=" + hostname)
                        .get()
                        .build();

                final Response response = (new OkHttpClient.Builder()).build().newCall(request).execute();

                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful() && body != null) {
                        final String jsonString = body.string();
                        final DnsResponse dnsResponse = new Gson().fromJson(jsonString, DnsResponse.class);
                        // An empty answer list is thrown as an exception, which the catch below
                        // reports as UnknownHostException. A missing answer field fails the same
                        // way. An unsuccessful response or a null body instead falls through and
                        // returns the empty list.
                        if (dnsResponse.answer.isEmpty()) {
                            throw new IOException("answer.isEmpty");
                        }
                        for (DnsResponse.Answer answer : dnsResponse.answer) {
                            // Each answer's data string goes to InetAddress.getByName, which
                            // parses an IP literal without another lookup.
                            InetAddress inetAddress = InetAddress.getByName(answer.data);
                            list.add(inetAddress);
                        }
                    }
                }
                return list;
            } catch (Exception e) {
                // Any failure, from the request, the JSON parsing or the address parsing, surfaces
                // as UnknownHostException naming the host, the exception OkHttp's Dns.lookup
                // declares.
                throw new UnknownHostException(hostname);
            }
        };
    }

    @Provides
    public static AwaxApp provideAwaxApp() {
        // Reads a static field, so it yields null until that field is set, and the generated
        // factory's null check then throws.
        return AwaxApp.awaxApp;
    }

    @Provides
    public static TestItem provideTestItem(AwaxApp app) {
        return new TestItem(app);
    }

    private static Api buildAwaxWebApi(
            Dns dns,
            Context appContext) {

        // Adds the client type and the current app language to every request. The language is read
        // per request, so a change takes effect without rebuilding the client.
        Interceptor headerInterceptor = (interceptorChain) -> {
            Request newRequest = interceptorChain.request().newBuilder()
                    .addHeader("x-client-type", "online")
                    .addHeader("x-client-lang", LocalStorage.getAppLanguage())
                    .build();
            return interceptorChain.proceed(newRequest);
        };

        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        if (dns != null) {
            httpClientBuilder.dns(dns);
        }

        httpClientBuilder.connectTimeout(10, TimeUnit.SECONDS);
        httpClientBuilder.addInterceptor(headerInterceptor);
        // As a network interceptor, this wraps the body as it comes off the network, before
        // application interceptors see the response.
        httpClientBuilder.addNetworkInterceptor(chain -> {
            Response response = chain.proceed(chain.request());
            return response.newBuilder()
                    .body(new ProgressBody(response.body()))
                    .build();
        });

        // Basic auth is added only when the htaccess_required resource equals "true", and then
        // only to requests for the staging host. header() replaces any Authorization header
        // already on the request.
        if ("true".equals(appContext.getString(R.string.htaccess_required))) {
            String credential = Credentials.basic(appContext.getString(R.string.htaccess_name), appContext.getString(R.string.htaccess_passwd));
            httpClientBuilder.addInterceptor(chain->{
                Request request = chain.request();
                if (request.url().host().equals("staging.service.example")) {
                    request = request.newBuilder()
                            .header("Authorization", credential)
                            .build();
                }

                return chain.proceed(request);
            });
        }

        return new Retrofit.Builder()
                .baseUrl(appContext.getString(R.string.server_url))
                .client(httpClientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(Api.class);
    }
}
