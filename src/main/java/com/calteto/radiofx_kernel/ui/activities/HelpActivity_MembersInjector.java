/*
 * Fills both toggle fields of a HelpActivity: the one declared in BaseActivity and the one
 * HelpActivity declares itself. The two create overloads differ only in provider type; the
 * javax.inject form is wrapped into the dagger form first. injectMembers sets the base-class field
 * first, then the subclass field.
 */
package com.calteto.radiofx_kernel.ui.activities;

import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;

import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class HelpActivity_MembersInjector implements MembersInjector<HelpActivity> {
  /**
   * Source for the base-class field, which is written through BaseActivity_MembersInjector.
   */
  private final Provider<GlobalAppToggle> baseGlobalAppToggleProvider;

  /**
   * Source for the field declared in HelpActivity itself.
   */
  private final Provider<GlobalAppToggle> globalAppToggleProvider;

  public HelpActivity_MembersInjector(Provider<GlobalAppToggle> baseGlobalAppToggleProvider,
      Provider<GlobalAppToggle> globalAppToggleProvider) {
    this.baseGlobalAppToggleProvider = baseGlobalAppToggleProvider;
    this.globalAppToggleProvider = globalAppToggleProvider;
  }

  public static MembersInjector<HelpActivity> create(
      Provider<GlobalAppToggle> baseGlobalAppToggleProvider,
      Provider<GlobalAppToggle> globalAppToggleProvider) {
    return new HelpActivity_MembersInjector(baseGlobalAppToggleProvider, globalAppToggleProvider);
  }

  public static MembersInjector<HelpActivity> create(
      javax.inject.Provider<GlobalAppToggle> baseGlobalAppToggleProvider,
      javax.inject.Provider<GlobalAppToggle> globalAppToggleProvider) {
    return new HelpActivity_MembersInjector(Providers.asDaggerProvider(baseGlobalAppToggleProvider), Providers.asDaggerProvider(globalAppToggleProvider));
  }

  @Override
  public void injectMembers(HelpActivity instance) {
    // Each field gets its own get() call, so whether both fields hold one instance depends on the
    // provider's scope.
    BaseActivity_MembersInjector.injectMGlobalAppToggle(instance, baseGlobalAppToggleProvider.get());
    injectMGlobalAppToggle(instance, globalAppToggleProvider.get());
  }

  /**
   * Writes the field directly, which works only while the field in HelpActivity is non-private and
   * in this package.
   */
  public static void injectMGlobalAppToggle(HelpActivity instance,
      GlobalAppToggle mGlobalAppToggle) {
    instance.mGlobalAppToggle = mGlobalAppToggle;
  }
}
