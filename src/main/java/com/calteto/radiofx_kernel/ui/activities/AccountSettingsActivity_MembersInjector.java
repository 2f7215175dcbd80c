/*
 * Fills the GlobalAppToggle field of an AccountSettingsActivity in two steps. The base-class field
 * is set through BaseActivity_MembersInjector, then the field reached through the
 * AccountSettingsActivity type is set. Each step reads its own provider, so each write gets
 * whatever its provider returns at injection time.
 */
package com.calteto.radiofx_kernel.ui.activities;

import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;

import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class AccountSettingsActivity_MembersInjector implements MembersInjector<AccountSettingsActivity> {
  private final Provider<GlobalAppToggle> mGlobalAppToggleProvider;

  private final Provider<GlobalAppToggle> mGlobalAppToggleProvider2;

  public AccountSettingsActivity_MembersInjector(
      Provider<GlobalAppToggle> mGlobalAppToggleProvider,
      Provider<GlobalAppToggle> mGlobalAppToggleProvider2) {
    this.mGlobalAppToggleProvider = mGlobalAppToggleProvider;
    this.mGlobalAppToggleProvider2 = mGlobalAppToggleProvider2;
  }

  public static MembersInjector<AccountSettingsActivity> create(
      Provider<GlobalAppToggle> mGlobalAppToggleProvider,
      Provider<GlobalAppToggle> mGlobalAppToggleProvider2) {
    return new AccountSettingsActivity_MembersInjector(mGlobalAppToggleProvider, mGlobalAppToggleProvider2);
  }

  /**
   * Same as the other create, but it first wraps each javax.inject provider with
   * Providers.asDaggerProvider.
   */
  public static MembersInjector<AccountSettingsActivity> create(
      javax.inject.Provider<GlobalAppToggle> mGlobalAppToggleProvider,
      javax.inject.Provider<GlobalAppToggle> mGlobalAppToggleProvider2) {
    return new AccountSettingsActivity_MembersInjector(Providers.asDaggerProvider(mGlobalAppToggleProvider), Providers.asDaggerProvider(mGlobalAppToggleProvider2));
  }

  @Override
  public void injectMembers(AccountSettingsActivity instance) {
    // The first write goes through a BaseActivity-typed reference and the second through an
    // AccountSettingsActivity-typed one. If the subclass declares its own mGlobalAppToggle, both
    // fields are set; otherwise the second value overwrites the first.
    BaseActivity_MembersInjector.injectMGlobalAppToggle(instance, mGlobalAppToggleProvider.get());
    injectMGlobalAppToggle(instance, mGlobalAppToggleProvider2.get());
  }

  public static void injectMGlobalAppToggle(AccountSettingsActivity instance,
      GlobalAppToggle mGlobalAppToggle) {
    instance.mGlobalAppToggle = mGlobalAppToggle;
  }
}
