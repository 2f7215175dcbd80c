/*
 * Assigns the package-visible mGlobalAppToggle that AuthActivity marks with @Inject, taking a
 * value from the held provider each time injectMembers runs.
 */
package com.calteto.radiofx_kernel.ui.activities;

import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;

import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class AuthActivity_MembersInjector implements MembersInjector<AuthActivity> {
  private final Provider<GlobalAppToggle> mGlobalAppToggleProvider;

  public AuthActivity_MembersInjector(Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    this.mGlobalAppToggleProvider = mGlobalAppToggleProvider;
  }

  public static MembersInjector<AuthActivity> create(
      Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    return new AuthActivity_MembersInjector(mGlobalAppToggleProvider);
  }

  /**
   * javax.inject overload, wrapped with Providers.asDaggerProvider so that both create methods
   * build the same injector.
   */
  public static MembersInjector<AuthActivity> create(
      javax.inject.Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    return new AuthActivity_MembersInjector(Providers.asDaggerProvider(mGlobalAppToggleProvider));
  }

  @Override
  public void injectMembers(AuthActivity instance) {
    injectMGlobalAppToggle(instance, mGlobalAppToggleProvider.get());
  }

  /**
   * Direct field write; it works because the field has no access modifier and this class shares
   * AuthActivity's package.
   */
  public static void injectMGlobalAppToggle(AuthActivity instance, GlobalAppToggle mGlobalAppToggle) {
    instance.mGlobalAppToggle = mGlobalAppToggle;
  }
}
