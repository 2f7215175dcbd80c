/*
 * Sets the GlobalAppToggle field of a StationInfoFragment from a provider held by this injector.
 * One of the two create overloads is called with a Dagger or a javax.inject provider, then
 * injectMembers asks that provider for a value each time it runs and hands it to the static
 * setter.
 */
package com.calteto.radiofx_kernel.ui.fragments;

import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;

import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class StationInfoFragment_MembersInjector implements MembersInjector<StationInfoFragment> {
  private final Provider<GlobalAppToggle> mGlobalAppToggleProvider;

  public StationInfoFragment_MembersInjector(Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    this.mGlobalAppToggleProvider = mGlobalAppToggleProvider;
  }

  public static MembersInjector<StationInfoFragment> create(
      Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    return new StationInfoFragment_MembersInjector(mGlobalAppToggleProvider);
  }

  public static MembersInjector<StationInfoFragment> create(
      javax.inject.Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    // The javax.inject provider is wrapped with Providers.asDaggerProvider so that both overloads
    // store the same provider type.
    return new StationInfoFragment_MembersInjector(Providers.asDaggerProvider(mGlobalAppToggleProvider));
  }

  @Override
  public void injectMembers(StationInfoFragment instance) {
    injectMGlobalAppToggle(instance, mGlobalAppToggleProvider.get());
  }

  public static void injectMGlobalAppToggle(StationInfoFragment instance,
      GlobalAppToggle mGlobalAppToggle) {
    instance.mGlobalAppToggle = mGlobalAppToggle;
  }
}
