/*
 * Builds the MainComponent graph by calling MainModule's static factory methods directly. No
 * instance is cached here, so each getter call runs its providers afresh. getSecuredApi therefore
 * builds a new DNS resolver and Retrofit client every time, and getTestItem returns a new TestItem
 * on each call.
 */
package com.ixrolix.awax.dagger;

import com.ixrolix.awax.AwaxApp;
import com.ixrolix.awax.network.Api;

import dagger.internal.DaggerGenerated;

@DaggerGenerated
public final class DaggerMainComponent {
  private DaggerMainComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static MainComponent create() {
    return new Builder().build();
  }

  public static final class Builder {
    private Builder() {
    }

    public MainComponent build() {
      return new MainComponentImpl();
    }
  }

  public static final class MainComponentImpl extends MainComponent {
    private final MainComponentImpl mainComponentImpl = this;

    private MainComponentImpl() {
    }

    @Override
    public AwaxApp getAwaxApp() {
      return MainModule_ProvideAwaxAppFactory.provideAwaxApp();
    }

    @Override
    public Api getSecuredApi() {
      // The application object doubles as the Context from which buildAwaxWebApi reads its string
      // resources.
      return MainModule_ProvideApiClientFactory.provideApiClient(MainModule_DnsFactory.dns(), MainModule_ProvideAwaxAppFactory.provideAwaxApp());
    }

    @Override
    public TestItem getTestItem() {
      return MainModule_ProvideTestItemFactory.provideTestItem(MainModule_ProvideAwaxAppFactory.provideAwaxApp());
    }
  }
}
