/*
 * Assigns a GlobalAppToggle taken from a provider to a TabsFragment's mGlobalAppToggle field. The
 * create overloads accept a Dagger provider or a javax.inject one, wrapping the latter.
 * injectMembers calls the provider's get on each call, then the static injector writes the value.
 */
package com.calteto.radiofx_kernel.ui.fragments.tabs;

import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;

import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class TabsFragment_MembersInjector implements MembersInjector<TabsFragment> {
  private final Provider<GlobalAppToggle> mGlobalAppToggleProvider;

  public TabsFragment_MembersInjector(Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    this.mGlobalAppToggleProvider = mGlobalAppToggleProvider;
  }

  public static MembersInjector<TabsFragment> create(
      Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    return new TabsFragment_MembersInjector(mGlobalAppToggleProvider);
  }

  public static MembersInjector<TabsFragment> create(
      javax.inject.Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    return new TabsFragment_MembersInjector(Providers.asDaggerProvider(mGlobalAppToggleProvider));
  }

  @Override
  public void injectMembers(TabsFragment instance) {
    injectMGlobalAppToggle(instance, mGlobalAppToggleProvider.get());
  }

  /**
   * Writes the field directly, which works because this class shares TabsFragment's package and
   * the field is package-private.
   */
  public static void injectMGlobalAppToggle(TabsFragment instance,
      GlobalAppToggle mGlobalAppToggle) {
    instance.mGlobalAppToggle = mGlobalAppToggle;
  }
}
