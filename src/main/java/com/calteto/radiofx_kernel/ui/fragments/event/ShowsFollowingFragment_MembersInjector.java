/*
 * Sets the GlobalAppToggle field of a ShowsFollowingFragment. The constructor or either create
 * factory stores a provider, and injectMembers takes one value from it per call and passes it to
 * the static setter, which writes the field directly.
 */
package com.calteto.radiofx_kernel.ui.fragments.event;

import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;

import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class ShowsFollowingFragment_MembersInjector implements MembersInjector<ShowsFollowingFragment> {
  private final Provider<GlobalAppToggle> mGlobalAppToggleProvider;

  public ShowsFollowingFragment_MembersInjector(Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    this.mGlobalAppToggleProvider = mGlobalAppToggleProvider;
  }

  public static MembersInjector<ShowsFollowingFragment> create(
      Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    return new ShowsFollowingFragment_MembersInjector(mGlobalAppToggleProvider);
  }

  /**
   * Wraps a javax.inject provider into Dagger's own Provider type, so both provider kinds produce
   * the same injector.
   */
  public static MembersInjector<ShowsFollowingFragment> create(
      javax.inject.Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    return new ShowsFollowingFragment_MembersInjector(Providers.asDaggerProvider(mGlobalAppToggleProvider));
  }

  @Override
  public void injectMembers(ShowsFollowingFragment instance) {
    // get() runs on every injection, so the provider's scoping decides whether fragments share one
    // toggle.
    injectMGlobalAppToggle(instance, mGlobalAppToggleProvider.get());
  }

  public static void injectMGlobalAppToggle(ShowsFollowingFragment instance,
      GlobalAppToggle mGlobalAppToggle) {
    instance.mGlobalAppToggle = mGlobalAppToggle;
  }
}
