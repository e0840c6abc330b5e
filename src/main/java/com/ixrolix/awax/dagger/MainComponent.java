/*
 * Declares the graph's entry points: the secured API client, the application object and a
 * TestItem, all supplied through MainModule.
 */
package com.ixrolix.awax.dagger;

import com.ixrolix.awax.AwaxApp;
import com.ixrolix.awax.network.Api;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(
  modules = {
    MainModule.class
  }
)
public abstract class MainComponent {

  public abstract Api getSecuredApi();

  public abstract AwaxApp getAwaxApp();

  public abstract TestItem getTestItem();
}
