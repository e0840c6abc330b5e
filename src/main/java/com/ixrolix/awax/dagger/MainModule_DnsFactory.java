/*
 * Dagger factory for the module's Dns binding. Both get and the static dns method call
 * MainModule.dns and throw if it returns null. Because the factory has no dependencies, create
 * returns one shared instance, built lazily through the holder class.
 */
package com.ixrolix.awax.dagger;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import okhttp3.Dns;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class MainModule_DnsFactory implements Factory<Dns> {
  @Override
  public Dns get() {
    return dns();
  }

  public static MainModule_DnsFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Dns dns() {
    return Preconditions.checkNotNullFromProvides(MainModule.dns());
  }

  public static final class InstanceHolder {
    private static final MainModule_DnsFactory INSTANCE = new MainModule_DnsFactory();

    private InstanceHolder() {
    }
  }
}
