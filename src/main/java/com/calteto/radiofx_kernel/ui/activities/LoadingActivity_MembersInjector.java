/*
 * Fills the single toggle field of LoadingActivity from one provider; unlike the injectors for
 * BaseActivity subclasses, it has no base-class step. The create overload that takes a
 * javax.inject provider wraps it into the dagger type first.
 */
package com.calteto.radiofx_kernel.ui.activities;

import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;

import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class LoadingActivity_MembersInjector implements MembersInjector<LoadingActivity> {
  private final Provider<GlobalAppToggle> globalAppToggleProvider;

  public LoadingActivity_MembersInjector(Provider<GlobalAppToggle> globalAppToggleProvider) {
    this.globalAppToggleProvider = globalAppToggleProvider;
  }

  public static MembersInjector<LoadingActivity> create(
      Provider<GlobalAppToggle> globalAppToggleProvider) {
    return new LoadingActivity_MembersInjector(globalAppToggleProvider);
  }

  public static MembersInjector<LoadingActivity> create(
      javax.inject.Provider<GlobalAppToggle> globalAppToggleProvider) {
    return new LoadingActivity_MembersInjector(Providers.asDaggerProvider(globalAppToggleProvider));
  }

  @Override
  public void injectMembers(LoadingActivity instance) {
    // Takes one instance from the provider for each injection.
    injectMGlobalAppToggle(instance, globalAppToggleProvider.get());
  }

  /**
   * Direct field write, so the field in LoadingActivity must stay non-private and in this package.
   */
  public static void injectMGlobalAppToggle(LoadingActivity instance,
      GlobalAppToggle mGlobalAppToggle) {
    instance.mGlobalAppToggle = mGlobalAppToggle;
  }
}
