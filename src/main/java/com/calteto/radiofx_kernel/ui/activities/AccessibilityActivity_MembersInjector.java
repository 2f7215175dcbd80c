/*
 * Sets the GlobalAppToggle field of an AccessibilityActivity from a provider, taking a fresh value
 * from the provider on each injectMembers call.
 */
package com.calteto.radiofx_kernel.ui.activities;

import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;

import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class AccessibilityActivity_MembersInjector implements MembersInjector<AccessibilityActivity> {
  private final Provider<GlobalAppToggle> mGlobalAppToggleProvider;

  public AccessibilityActivity_MembersInjector(Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    this.mGlobalAppToggleProvider = mGlobalAppToggleProvider;
  }

  public static MembersInjector<AccessibilityActivity> create(
      Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    return new AccessibilityActivity_MembersInjector(mGlobalAppToggleProvider);
  }

  /**
   * Overload for javax.inject providers, which are wrapped with Providers.asDaggerProvider so that
   * both create methods build the same injector.
   */
  public static MembersInjector<AccessibilityActivity> create(
      javax.inject.Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    return new AccessibilityActivity_MembersInjector(Providers.asDaggerProvider(mGlobalAppToggleProvider));
  }

  @Override
  public void injectMembers(AccessibilityActivity instance) {
    injectMGlobalAppToggle(instance, mGlobalAppToggleProvider.get());
  }

  /**
   * Writes the field directly, so the field must stay visible from this package.
   */
  public static void injectMGlobalAppToggle(AccessibilityActivity instance,
      GlobalAppToggle mGlobalAppToggle) {
    instance.mGlobalAppToggle = mGlobalAppToggle;
  }
}
