/*
 * Fills the GlobalAppToggle field of a CircleMenuActionActivity in two steps. The base-class field
 * is set through BaseActivity_MembersInjector, then the field reached through the
 * CircleMenuActionActivity type is set. Each step reads its own provider, so each write gets
 * whatever its provider returns when injectMembers runs.
 */
package com.calteto.radiofx_kernel.ui.activities;

import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;

import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class CircleMenuActionActivity_MembersInjector implements MembersInjector<CircleMenuActionActivity> {
  private final Provider<GlobalAppToggle> mGlobalAppToggleProvider;

  private final Provider<GlobalAppToggle> mGlobalAppToggleProvider2;

  public CircleMenuActionActivity_MembersInjector(
      Provider<GlobalAppToggle> mGlobalAppToggleProvider,
      Provider<GlobalAppToggle> mGlobalAppToggleProvider2) {
    this.mGlobalAppToggleProvider = mGlobalAppToggleProvider;
    this.mGlobalAppToggleProvider2 = mGlobalAppToggleProvider2;
  }

  public static MembersInjector<CircleMenuActionActivity> create(
      Provider<GlobalAppToggle> mGlobalAppToggleProvider,
      Provider<GlobalAppToggle> mGlobalAppToggleProvider2) {
    return new CircleMenuActionActivity_MembersInjector(mGlobalAppToggleProvider, mGlobalAppToggleProvider2);
  }

  /**
   * Same as the other create, but it first wraps each javax.inject provider with
   * Providers.asDaggerProvider.
   */
  public static MembersInjector<CircleMenuActionActivity> create(
      javax.inject.Provider<GlobalAppToggle> mGlobalAppToggleProvider,
      javax.inject.Provider<GlobalAppToggle> mGlobalAppToggleProvider2) {
    return new CircleMenuActionActivity_MembersInjector(Providers.asDaggerProvider(mGlobalAppToggleProvider), Providers.asDaggerProvider(mGlobalAppToggleProvider2));
  }

  @Override
  public void injectMembers(CircleMenuActionActivity instance) {
    // The first write goes through a BaseActivity-typed reference and the second through a
    // CircleMenuActionActivity-typed one. If the subclass declares its own mGlobalAppToggle, both
    // fields are set; otherwise the second value overwrites the first.
    BaseActivity_MembersInjector.injectMGlobalAppToggle(instance, mGlobalAppToggleProvider.get());
    injectMGlobalAppToggle(instance, mGlobalAppToggleProvider2.get());
  }

  public static void injectMGlobalAppToggle(CircleMenuActionActivity instance,
      GlobalAppToggle mGlobalAppToggle) {
    instance.mGlobalAppToggle = mGlobalAppToggle;
  }
}
