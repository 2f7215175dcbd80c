/*
 * Dagger members injector for SocialMediaFragment. It holds a provider of GlobalAppToggle, and
 * injectMembers fetches one instance and assigns it to the fragment's field. The two create
 * overloads accept either Dagger's own Provider or a javax.inject Provider, which is wrapped
 * through Providers.asDaggerProvider.
 */
package com.calteto.radiofx_kernel.ui.fragments;

import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;

import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class SocialMediaFragment_MembersInjector implements MembersInjector<SocialMediaFragment> {
  private final Provider<GlobalAppToggle> mGlobalAppToggleProvider;

  public SocialMediaFragment_MembersInjector(Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    this.mGlobalAppToggleProvider = mGlobalAppToggleProvider;
  }

  public static MembersInjector<SocialMediaFragment> create(
      Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    return new SocialMediaFragment_MembersInjector(mGlobalAppToggleProvider);
  }

  public static MembersInjector<SocialMediaFragment> create(
      javax.inject.Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    return new SocialMediaFragment_MembersInjector(Providers.asDaggerProvider(mGlobalAppToggleProvider));
  }

  @Override
  public void injectMembers(SocialMediaFragment instance) {
    injectMGlobalAppToggle(instance, mGlobalAppToggleProvider.get());
  }

  public static void injectMGlobalAppToggle(SocialMediaFragment instance,
      GlobalAppToggle mGlobalAppToggle) {
    // A direct field write, possible because mGlobalAppToggle is package-private and this class is
    // in the same package.
    instance.mGlobalAppToggle = mGlobalAppToggle;
  }
}
