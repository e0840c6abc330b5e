/*
 * Dagger factory for the application object. get and the static provideAwaxApp both return
 * MainModule.provideAwaxApp's value and throw if it is null, as happens before the static
 * application field is set. Because the factory has no dependencies, one shared instance is served
 * from the holder class.
 */
package com.ixrolix.awax.dagger;

import com.ixrolix.awax.AwaxApp;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class MainModule_ProvideAwaxAppFactory implements Factory<AwaxApp> {
  @Override
  public AwaxApp get() {
    return provideAwaxApp();
  }

  public static MainModule_ProvideAwaxAppFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AwaxApp provideAwaxApp() {
    return Preconditions.checkNotNullFromProvides(MainModule.provideAwaxApp());
  }

  public static final class InstanceHolder {
    private static final MainModule_ProvideAwaxAppFactory INSTANCE = new MainModule_ProvideAwaxAppFactory();

    private InstanceHolder() {
    }
  }
}
