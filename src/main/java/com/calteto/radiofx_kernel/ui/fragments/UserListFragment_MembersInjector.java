/*
 * Fills the mGlobalAppToggle field of a UserListFragment. A provider is stored once at
 * construction, and every injectMembers call fetches a value from it and assigns it through
 * injectMGlobalAppToggle, which can also be called directly with a ready instance.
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
public final class UserListFragment_MembersInjector implements MembersInjector<UserListFragment> {
  private final Provider<GlobalAppToggle> mGlobalAppToggleProvider;

  public UserListFragment_MembersInjector(Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    this.mGlobalAppToggleProvider = mGlobalAppToggleProvider;
  }

  public static MembersInjector<UserListFragment> create(
      Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    return new UserListFragment_MembersInjector(mGlobalAppToggleProvider);
  }

  public static MembersInjector<UserListFragment> create(
      javax.inject.Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    return new UserListFragment_MembersInjector(Providers.asDaggerProvider(mGlobalAppToggleProvider));
  }

  @Override
  public void injectMembers(UserListFragment instance) {
    injectMGlobalAppToggle(instance, mGlobalAppToggleProvider.get());
  }

  // A null instance throws NullPointerException on the assignment; a null toggle is stored as is.
  public static void injectMGlobalAppToggle(UserListFragment instance,
      GlobalAppToggle mGlobalAppToggle) {
    instance.mGlobalAppToggle = mGlobalAppToggle;
  }
}
