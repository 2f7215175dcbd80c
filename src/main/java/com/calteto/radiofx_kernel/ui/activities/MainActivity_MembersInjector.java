/*
 * Fills the two toggle fields of a MainActivity: the one inherited from BaseActivity and the one
 * MainActivity declares. Either provider type can be passed to create, and javax.inject providers
 * are wrapped into dagger providers. injectMembers sets the base-class field before the subclass
 * field.
 */
package com.calteto.radiofx_kernel.ui.activities;

import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;

import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  /**
   * Provides the value for the BaseActivity field, written via BaseActivity_MembersInjector.
   */
  private final Provider<GlobalAppToggle> baseGlobalAppToggleProvider;

  /**
   * Provides the value for the field declared in MainActivity.
   */
  private final Provider<GlobalAppToggle> globalAppToggleProvider;

  public MainActivity_MembersInjector(Provider<GlobalAppToggle> baseGlobalAppToggleProvider,
      Provider<GlobalAppToggle> globalAppToggleProvider) {
    this.baseGlobalAppToggleProvider = baseGlobalAppToggleProvider;
    this.globalAppToggleProvider = globalAppToggleProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<GlobalAppToggle> baseGlobalAppToggleProvider,
      Provider<GlobalAppToggle> globalAppToggleProvider) {
    return new MainActivity_MembersInjector(baseGlobalAppToggleProvider, globalAppToggleProvider);
  }

  public static MembersInjector<MainActivity> create(
      javax.inject.Provider<GlobalAppToggle> baseGlobalAppToggleProvider,
      javax.inject.Provider<GlobalAppToggle> globalAppToggleProvider) {
    return new MainActivity_MembersInjector(Providers.asDaggerProvider(baseGlobalAppToggleProvider), Providers.asDaggerProvider(globalAppToggleProvider));
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Each field is filled by its own get() call, so both fields hold the same object only if the
    // provider is scoped to return one.
    BaseActivity_MembersInjector.injectMGlobalAppToggle(instance, baseGlobalAppToggleProvider.get());
    injectMGlobalAppToggle(instance, globalAppToggleProvider.get());
  }

  /**
   * Assigns the field directly; the field in MainActivity must be non-private and in this package.
   */
  public static void injectMGlobalAppToggle(MainActivity instance,
      GlobalAppToggle mGlobalAppToggle) {
    instance.mGlobalAppToggle = mGlobalAppToggle;
  }
}
