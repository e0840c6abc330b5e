/*
 * Dagger factory that builds the Api by taking a Dns and an AwaxApp from its providers on each get
 * call and passing them to MainModule.provideApiClient. Because it holds providers, create returns
 * a new factory rather than a shared one. The static provideApiClient lets a component call the
 * module directly, and it rejects a null result.
 */
package com.ixrolix.awax.dagger;

import com.ixrolix.awax.AwaxApp;
import com.ixrolix.awax.network.Api;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import okhttp3.Dns;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class MainModule_ProvideApiClientFactory implements Factory<Api> {
  private final Provider<Dns> dnsProvider;

  private final Provider<AwaxApp> appProvider;

  public MainModule_ProvideApiClientFactory(Provider<Dns> dnsProvider,
      Provider<AwaxApp> appProvider) {
    this.dnsProvider = dnsProvider;
    this.appProvider = appProvider;
  }

  @Override
  public Api get() {
    return provideApiClient(dnsProvider.get(), appProvider.get());
  }

  public static MainModule_ProvideApiClientFactory create(Provider<Dns> dnsProvider,
      Provider<AwaxApp> appProvider) {
    return new MainModule_ProvideApiClientFactory(dnsProvider, appProvider);
  }

  public static Api provideApiClient(Dns dns, AwaxApp app) {
    return Preconditions.checkNotNullFromProvides(MainModule.provideApiClient(dns, app));
  }
}
