/*
 * Dagger member injector for SmartTonesWebView that fills its GlobalAppToggle field from two
 * providers. The create factories build it from either Dagger or javax.inject providers, and
 * injectMembers then resolves each provider once per call and hands the values on.
 */
package com.calteto.radiofx_kernel.ui.activities;

import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;

import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class SmartTonesWebView_MembersInjector implements MembersInjector<SmartTonesWebView> {
  private final Provider<GlobalAppToggle> mGlobalAppToggleProvider;

  private final Provider<GlobalAppToggle> mGlobalAppToggleProvider2;

  public SmartTonesWebView_MembersInjector(Provider<GlobalAppToggle> mGlobalAppToggleProvider,
      Provider<GlobalAppToggle> mGlobalAppToggleProvider2) {
    this.mGlobalAppToggleProvider = mGlobalAppToggleProvider;
    this.mGlobalAppToggleProvider2 = mGlobalAppToggleProvider2;
  }

  public static MembersInjector<SmartTonesWebView> create(
      Provider<GlobalAppToggle> mGlobalAppToggleProvider,
      Provider<GlobalAppToggle> mGlobalAppToggleProvider2) {
    return new SmartTonesWebView_MembersInjector(mGlobalAppToggleProvider, mGlobalAppToggleProvider2);
  }

  /**
   * Overload for javax.inject providers: each one is wrapped with Providers.asDaggerProvider, so
   * both factories end up in the same constructor.
   */
  public static MembersInjector<SmartTonesWebView> create(
      javax.inject.Provider<GlobalAppToggle> mGlobalAppToggleProvider,
      javax.inject.Provider<GlobalAppToggle> mGlobalAppToggleProvider2) {
    return new SmartTonesWebView_MembersInjector(Providers.asDaggerProvider(mGlobalAppToggleProvider), Providers.asDaggerProvider(mGlobalAppToggleProvider2));
  }

  @Override
  public void injectMembers(SmartTonesWebView instance) {
    // The first provider's value goes through BaseActivity_MembersInjector, and the second
    // provider's value is then assigned directly. The two calls run in this order, and each get()
    // is resolved separately.
    BaseActivity_MembersInjector.injectMGlobalAppToggle(instance, mGlobalAppToggleProvider.get());
    injectMGlobalAppToggle(instance, mGlobalAppToggleProvider2.get());
  }

  public static void injectMGlobalAppToggle(SmartTonesWebView instance,
      GlobalAppToggle mGlobalAppToggle) {
    // Direct field write from another class, so mGlobalAppToggle must not be private in
    // SmartTonesWebView.
    instance.mGlobalAppToggle = mGlobalAppToggle;
  }
}
