/*
 * Fills the two toggle fields of a HelpDetailsActivity, the BaseActivity one and the one declared
 * in the subclass, each from its own provider. The create overload that takes javax.inject
 * providers wraps them with Providers.asDaggerProvider before building the injector. injectMembers
 * always writes the base-class field before the subclass field.
 */
package com.calteto.radiofx_kernel.ui.activities;

import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;

import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class HelpDetailsActivity_MembersInjector implements MembersInjector<HelpDetailsActivity> {
  /**
   * Supplies the BaseActivity field, set through BaseActivity_MembersInjector.
   */
  private final Provider<GlobalAppToggle> baseGlobalAppToggleProvider;

  /**
   * Supplies the field that HelpDetailsActivity declares.
   */
  private final Provider<GlobalAppToggle> globalAppToggleProvider;

  public HelpDetailsActivity_MembersInjector(Provider<GlobalAppToggle> baseGlobalAppToggleProvider,
      Provider<GlobalAppToggle> globalAppToggleProvider) {
    this.baseGlobalAppToggleProvider = baseGlobalAppToggleProvider;
    this.globalAppToggleProvider = globalAppToggleProvider;
  }

  public static MembersInjector<HelpDetailsActivity> create(
      Provider<GlobalAppToggle> baseGlobalAppToggleProvider,
      Provider<GlobalAppToggle> globalAppToggleProvider) {
    return new HelpDetailsActivity_MembersInjector(baseGlobalAppToggleProvider, globalAppToggleProvider);
  }

  public static MembersInjector<HelpDetailsActivity> create(
      javax.inject.Provider<GlobalAppToggle> baseGlobalAppToggleProvider,
      javax.inject.Provider<GlobalAppToggle> globalAppToggleProvider) {
    return new HelpDetailsActivity_MembersInjector(Providers.asDaggerProvider(baseGlobalAppToggleProvider), Providers.asDaggerProvider(globalAppToggleProvider));
  }

  @Override
  public void injectMembers(HelpDetailsActivity instance) {
    // Two separate get() calls, so the two fields share one instance only if the provider returns
    // the same object each time.
    BaseActivity_MembersInjector.injectMGlobalAppToggle(instance, baseGlobalAppToggleProvider.get());
    injectMGlobalAppToggle(instance, globalAppToggleProvider.get());
  }

  /**
   * Plain field assignment; it needs the field in HelpDetailsActivity to be non-private and in
   * this package.
   */
  public static void injectMGlobalAppToggle(HelpDetailsActivity instance,
      GlobalAppToggle mGlobalAppToggle) {
    instance.mGlobalAppToggle = mGlobalAppToggle;
  }
}
