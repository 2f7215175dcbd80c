/*
 * Gives a PhoneVerifyFragment its GlobalAppToggle. A provider is fixed at construction;
 * injectMembers fetches from it and delegates the assignment to injectMGlobalAppToggle, which sets
 * the field on the given fragment.
 */
package com.calteto.radiofx_kernel.ui.fragments.auth;

import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;

import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class PhoneVerifyFragment_MembersInjector implements MembersInjector<PhoneVerifyFragment> {
  private final Provider<GlobalAppToggle> mGlobalAppToggleProvider;

  public PhoneVerifyFragment_MembersInjector(Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    this.mGlobalAppToggleProvider = mGlobalAppToggleProvider;
  }

  public static MembersInjector<PhoneVerifyFragment> create(
      Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    return new PhoneVerifyFragment_MembersInjector(mGlobalAppToggleProvider);
  }

  // Overload for callers holding a javax.inject provider; Providers.asDaggerProvider adapts it
  // before it reaches the constructor.
  public static MembersInjector<PhoneVerifyFragment> create(
      javax.inject.Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    return new PhoneVerifyFragment_MembersInjector(Providers.asDaggerProvider(mGlobalAppToggleProvider));
  }

  @Override
  public void injectMembers(PhoneVerifyFragment instance) {
    // One provider lookup per call, so each injected fragment receives whatever instance the
    // provider hands out at that time.
    injectMGlobalAppToggle(instance, mGlobalAppToggleProvider.get());
  }

  public static void injectMGlobalAppToggle(PhoneVerifyFragment instance,
      GlobalAppToggle mGlobalAppToggle) {
    instance.mGlobalAppToggle = mGlobalAppToggle;
  }
}
