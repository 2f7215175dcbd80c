/*
 * Populates the GlobalAppToggle field of a UserTempPasswordFragment from a stored provider. Either
 * create overload builds the injector, the javax.inject one after adapting its argument, and
 * injectMembers then fetches one value and assigns it through injectMGlobalAppToggle.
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
public final class UserTempPasswordFragment_MembersInjector implements MembersInjector<UserTempPasswordFragment> {
  private final Provider<GlobalAppToggle> mGlobalAppToggleProvider;

  public UserTempPasswordFragment_MembersInjector(
      Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    this.mGlobalAppToggleProvider = mGlobalAppToggleProvider;
  }

  public static MembersInjector<UserTempPasswordFragment> create(
      Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    return new UserTempPasswordFragment_MembersInjector(mGlobalAppToggleProvider);
  }

  public static MembersInjector<UserTempPasswordFragment> create(
      javax.inject.Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    return new UserTempPasswordFragment_MembersInjector(Providers.asDaggerProvider(mGlobalAppToggleProvider));
  }

  @Override
  public void injectMembers(UserTempPasswordFragment instance) {
    // A provider lookup happens on each call rather than once at construction.
    injectMGlobalAppToggle(instance, mGlobalAppToggleProvider.get());
  }

  public static void injectMGlobalAppToggle(UserTempPasswordFragment instance,
      GlobalAppToggle mGlobalAppToggle) {
    // Plain assignment; a second call replaces the earlier value.
    instance.mGlobalAppToggle = mGlobalAppToggle;
  }
}
