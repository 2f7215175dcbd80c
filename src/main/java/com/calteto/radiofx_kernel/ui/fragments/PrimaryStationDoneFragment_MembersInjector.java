/*
 * Writes a GlobalAppToggle into PrimaryStationDoneFragment's mGlobalAppToggle field through
 * Dagger's MembersInjector interface. The two create overloads take either a Dagger Provider or a
 * javax.inject Provider, wrapping the latter with Providers.asDaggerProvider. injectMembers pulls
 * one value from the held provider on each call.
 */
package com.calteto.radiofx_kernel.ui.fragments;

import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;

import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class PrimaryStationDoneFragment_MembersInjector implements MembersInjector<PrimaryStationDoneFragment> {
  private final Provider<GlobalAppToggle> mGlobalAppToggleProvider;

  public PrimaryStationDoneFragment_MembersInjector(Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    this.mGlobalAppToggleProvider = mGlobalAppToggleProvider;
  }

  public static MembersInjector<PrimaryStationDoneFragment> create(
      Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    return new PrimaryStationDoneFragment_MembersInjector(mGlobalAppToggleProvider);
  }

  @Override
  public void injectMembers(PrimaryStationDoneFragment instance) {
    // get() is called on every injection, so whether fragments share one toggle instance depends
    // on how the provider is scoped.
    injectMGlobalAppToggle(instance, mGlobalAppToggleProvider.get());
  }

  public static MembersInjector<PrimaryStationDoneFragment> create(
      javax.inject.Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    return new PrimaryStationDoneFragment_MembersInjector(Providers.asDaggerProvider(mGlobalAppToggleProvider));
  }

  public static void injectMGlobalAppToggle(PrimaryStationDoneFragment instance,
      GlobalAppToggle mGlobalAppToggle) {
    instance.mGlobalAppToggle = mGlobalAppToggle;
  }
}
