/*
 * Fills the two toggle fields of a NowPlayingActivity, the BaseActivity one and the subclass's
 * own, each from a separate provider. The javax.inject overload of create converts its providers
 * with Providers.asDaggerProvider, so both overloads build the same injector. injectMembers writes
 * the base-class field first and the subclass field second.
 */
package com.calteto.radiofx_kernel.ui.activities;

import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;

import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class NowPlayingActivity_MembersInjector implements MembersInjector<NowPlayingActivity> {
  /**
   * Feeds the field inherited from BaseActivity, which is set through
   * BaseActivity_MembersInjector.
   */
  private final Provider<GlobalAppToggle> baseGlobalAppToggleProvider;

  /**
   * Feeds the field that NowPlayingActivity declares itself.
   */
  private final Provider<GlobalAppToggle> globalAppToggleProvider;

  public NowPlayingActivity_MembersInjector(
      Provider<GlobalAppToggle> baseGlobalAppToggleProvider,
      Provider<GlobalAppToggle> globalAppToggleProvider) {
    this.baseGlobalAppToggleProvider = baseGlobalAppToggleProvider;
    this.globalAppToggleProvider = globalAppToggleProvider;
  }

  public static MembersInjector<NowPlayingActivity> create(
      Provider<GlobalAppToggle> baseGlobalAppToggleProvider,
      Provider<GlobalAppToggle> globalAppToggleProvider) {
    return new NowPlayingActivity_MembersInjector(baseGlobalAppToggleProvider, globalAppToggleProvider);
  }

  public static MembersInjector<NowPlayingActivity> create(
      javax.inject.Provider<GlobalAppToggle> baseGlobalAppToggleProvider,
      javax.inject.Provider<GlobalAppToggle> globalAppToggleProvider) {
    return new NowPlayingActivity_MembersInjector(Providers.asDaggerProvider(baseGlobalAppToggleProvider), Providers.asDaggerProvider(globalAppToggleProvider));
  }

  @Override
  public void injectMembers(NowPlayingActivity instance) {
    // Two get() calls mean two lookups; the fields share an instance only when the provider
    // returns the same object both times.
    BaseActivity_MembersInjector.injectMGlobalAppToggle(instance, baseGlobalAppToggleProvider.get());
    injectMGlobalAppToggle(instance, globalAppToggleProvider.get());
  }

  /**
   * Writes the field in place, so it must stay non-private and in this package.
   */
  public static void injectMGlobalAppToggle(NowPlayingActivity instance,
      GlobalAppToggle mGlobalAppToggle) {
    instance.mGlobalAppToggle = mGlobalAppToggle;
  }
}
