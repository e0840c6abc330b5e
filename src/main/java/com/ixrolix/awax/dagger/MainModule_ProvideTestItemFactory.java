/*
 * Dagger factory that creates a TestItem through MainModule.provideTestItem, taking the
 * application object from its provider each time get is called. Each call yields a new TestItem.
 * The static method lets a component call the module directly and rejects a null result.
 */
package com.ixrolix.awax.dagger;

import com.ixrolix.awax.AwaxApp;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class MainModule_ProvideTestItemFactory implements Factory<TestItem> {
  private final Provider<AwaxApp> awaxAppProvider;

  public MainModule_ProvideTestItemFactory(Provider<AwaxApp> awaxAppProvider) {
    this.awaxAppProvider = awaxAppProvider;
  }

  @Override
  public TestItem get() {
    return provideTestItem(awaxAppProvider.get());
  }

  public static MainModule_ProvideTestItemFactory create(Provider<AwaxApp> awaxAppProvider) {
    return new MainModule_ProvideTestItemFactory(awaxAppProvider);
  }

  public static TestItem provideTestItem(AwaxApp app) {
    return Preconditions.checkNotNullFromProvides(MainModule.provideTestItem(app));
  }
}
