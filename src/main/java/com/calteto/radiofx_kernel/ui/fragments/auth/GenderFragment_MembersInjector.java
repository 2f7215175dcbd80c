/*
 * Supplies a GenderFragment with its GlobalAppToggle. Construction or either create method records
 * a provider; injectMembers then reads a value from it and passes it to injectMGlobalAppToggle,
 * which assigns the field.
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
public final class GenderFragment_MembersInjector implements MembersInjector<GenderFragment> {
  private final Provider<GlobalAppToggle> mGlobalAppToggleProvider;

  public GenderFragment_MembersInjector(Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    this.mGlobalAppToggleProvider = mGlobalAppToggleProvider;
  }

  public static MembersInjector<GenderFragment> create(
      Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    return new GenderFragment_MembersInjector(mGlobalAppToggleProvider);
  }

  // Accepts a javax.inject provider and adapts it to the Dagger provider type the constructor
  // requires, so callers holding either kind can build the injector.
  public static MembersInjector<GenderFragment> create(
      javax.inject.Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    return new GenderFragment_MembersInjector(Providers.asDaggerProvider(mGlobalAppToggleProvider));
  }

  @Override
  public void injectMembers(GenderFragment instance) {
    injectMGlobalAppToggle(instance, mGlobalAppToggleProvider.get());
  }

  public static void injectMGlobalAppToggle(GenderFragment instance,
      GlobalAppToggle mGlobalAppToggle) {
    instance.mGlobalAppToggle = mGlobalAppToggle;
  }
}
