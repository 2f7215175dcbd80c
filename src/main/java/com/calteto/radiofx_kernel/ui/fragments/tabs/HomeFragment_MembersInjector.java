/*
 * Fills the GlobalAppToggle field of a HomeFragment. A provider is kept in the injector, and each
 * injectMembers call draws one value from it and hands it to the static setter, which assigns the
 * field.
 */
package com.calteto.radiofx_kernel.ui.fragments.tabs;

import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;

import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class HomeFragment_MembersInjector implements MembersInjector<HomeFragment> {
  private final Provider<GlobalAppToggle> mGlobalAppToggleProvider;

  public HomeFragment_MembersInjector(Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    this.mGlobalAppToggleProvider = mGlobalAppToggleProvider;
  }

  public static MembersInjector<HomeFragment> create(
      Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    return new HomeFragment_MembersInjector(mGlobalAppToggleProvider);
  }

  /**
   * Adapts a javax.inject provider to Dagger's Provider type before building the same injector.
   */
  public static MembersInjector<HomeFragment> create(
      javax.inject.Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    return new HomeFragment_MembersInjector(Providers.asDaggerProvider(mGlobalAppToggleProvider));
  }

  @Override
  public void injectMembers(HomeFragment instance) {
    injectMGlobalAppToggle(instance, mGlobalAppToggleProvider.get());
  }

  /**
   * Static, so a caller can set the field with a toggle it already holds, without a provider.
   */
  public static void injectMGlobalAppToggle(HomeFragment instance,
      GlobalAppToggle mGlobalAppToggle) {
    instance.mGlobalAppToggle = mGlobalAppToggle;
  }
}
