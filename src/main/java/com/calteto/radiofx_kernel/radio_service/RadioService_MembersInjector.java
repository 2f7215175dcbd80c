/*
 * Sets RadioService's mGlobalAppToggle field from a provider each time injectMembers runs on an
 * instance.
 */
package com.calteto.radiofx_kernel.radio_service;

import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;

import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class RadioService_MembersInjector implements MembersInjector<RadioService> {
  private final Provider<GlobalAppToggle> mGlobalAppToggleProvider;

  public RadioService_MembersInjector(Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    this.mGlobalAppToggleProvider = mGlobalAppToggleProvider;
  }

  public static MembersInjector<RadioService> create(
      Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    return new RadioService_MembersInjector(mGlobalAppToggleProvider);
  }

  /**
   * Accepts a javax.inject Provider and wraps it with Providers.asDaggerProvider, so both
   * overloads produce the same injector.
   */
  public static MembersInjector<RadioService> create(
      javax.inject.Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    return new RadioService_MembersInjector(Providers.asDaggerProvider(mGlobalAppToggleProvider));
  }

  @Override
  public void injectMembers(RadioService instance) {
    // Calls get() once per injected instance, so each service receives whatever the provider
    // returns at that moment.
    injectMGlobalAppToggle(instance, mGlobalAppToggleProvider.get());
  }

  public static void injectMGlobalAppToggle(RadioService instance,
      GlobalAppToggle mGlobalAppToggle) {
    instance.mGlobalAppToggle = mGlobalAppToggle;
  }
}
