/*
 * Sets the GlobalAppToggle field on a LetsGetStartedFragment. The flow is one step: injectMembers
 * pulls a value from the stored provider and calls the static injectMGlobalAppToggle, which
 * plainly assigns it; nothing else on the fragment is touched.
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
public final class LetsGetStartedFragment_MembersInjector implements MembersInjector<LetsGetStartedFragment> {
  private final Provider<GlobalAppToggle> mGlobalAppToggleProvider;

  public LetsGetStartedFragment_MembersInjector(
      Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    this.mGlobalAppToggleProvider = mGlobalAppToggleProvider;
  }

  public static MembersInjector<LetsGetStartedFragment> create(
      Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    return new LetsGetStartedFragment_MembersInjector(mGlobalAppToggleProvider);
  }

  public static MembersInjector<LetsGetStartedFragment> create(
      javax.inject.Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    return new LetsGetStartedFragment_MembersInjector(Providers.asDaggerProvider(mGlobalAppToggleProvider));
  }

  @Override
  public void injectMembers(LetsGetStartedFragment instance) {
    // Calling this again on the same fragment overwrites the field with whatever the provider
    // returns at that moment.
    injectMGlobalAppToggle(instance, mGlobalAppToggleProvider.get());
  }

  // Also usable on its own when the caller already holds a toggle and needs no provider.
  public static void injectMGlobalAppToggle(LetsGetStartedFragment instance,
      GlobalAppToggle mGlobalAppToggle) {
    instance.mGlobalAppToggle = mGlobalAppToggle;
  }
}
