/*
 * Constructor-injection factory for TestItem: get pulls the application object from its provider
 * and calls the constructor through newInstance. The Singleton scope is only recorded as metadata
 * for Dagger. The factory itself caches nothing, so each get returns a new object.
 */
package com.ixrolix.awax.dagger;

import com.ixrolix.awax.AwaxApp;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class TestItem_Factory implements Factory<TestItem> {
  private final Provider<AwaxApp> awaxAppProvider;

  public TestItem_Factory(Provider<AwaxApp> awaxAppProvider) {
    this.awaxAppProvider = awaxAppProvider;
  }

  @Override
  public TestItem get() {
    return newInstance(awaxAppProvider.get());
  }

  public static TestItem_Factory create(Provider<AwaxApp> awaxAppProvider) {
    return new TestItem_Factory(awaxAppProvider);
  }

  public static TestItem newInstance(AwaxApp app) {
    return new TestItem(app);
  }
}
