/*
 * Dagger member injector for SingleMainActivity: injectMembers fills two GlobalAppToggle fields,
 * first the one declared in BaseActivity through BaseActivity_MembersInjector, then
 * SingleMainActivity's own field, each from its own provider. The two create overloads build the
 * same injector from Dagger or javax.inject providers, and the javax ones are adapted with
 * Providers.asDaggerProvider.
 */
package com.calteto.radiofx_kernel.ui.activities;

import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.Provider;
import dagger.internal.Providers;
import dagger.internal.QualifierMetadata;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SingleMainActivity_MembersInjector implements MembersInjector<SingleMainActivity> {
  private final Provider<GlobalAppToggle> mGlobalAppToggleProvider;

  private final Provider<GlobalAppToggle> mGlobalAppToggleSecondProvider;

  public SingleMainActivity_MembersInjector(Provider<GlobalAppToggle> mGlobalAppToggleProvider,
      Provider<GlobalAppToggle> mGlobalAppToggleSecondProvider) {
    this.mGlobalAppToggleProvider = mGlobalAppToggleProvider;
    this.mGlobalAppToggleSecondProvider = mGlobalAppToggleSecondProvider;
  }

  public static MembersInjector<SingleMainActivity> create(
      Provider<GlobalAppToggle> mGlobalAppToggleProvider,
      Provider<GlobalAppToggle> mGlobalAppToggleSecondProvider) {
    return new SingleMainActivity_MembersInjector(mGlobalAppToggleProvider, mGlobalAppToggleSecondProvider);
  }

  public static MembersInjector<SingleMainActivity> create(
      javax.inject.Provider<GlobalAppToggle> mGlobalAppToggleProvider,
      javax.inject.Provider<GlobalAppToggle> mGlobalAppToggleSecondProvider) {
    return new SingleMainActivity_MembersInjector(Providers.asDaggerProvider(mGlobalAppToggleProvider), Providers.asDaggerProvider(mGlobalAppToggleSecondProvider));
  }

  @Override
  public void injectMembers(SingleMainActivity instance) {
    // The superclass field is filled first from the first provider; SingleMainActivity's field of
    // the same name gets the second provider's instance.
    BaseActivity_MembersInjector.injectMGlobalAppToggle(instance, mGlobalAppToggleProvider.get());
    injectMGlobalAppToggle(instance, mGlobalAppToggleSecondProvider.get());
  }

  @InjectedFieldSignature("com.calteto.radiofx_kernel.ui.activities.SingleMainActivity.mGlobalAppToggle")
  public static void injectMGlobalAppToggle(SingleMainActivity instance,
      GlobalAppToggle mGlobalAppToggle) {
    // Writes the field directly, so it must not be private.
    instance.mGlobalAppToggle = mGlobalAppToggle;
  }
}
