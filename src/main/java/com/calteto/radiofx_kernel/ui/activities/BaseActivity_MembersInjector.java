/*
 * Sets the GlobalAppToggle field of any BaseActivity, whatever its presenter and view-binding
 * types, from a provider. Its static injectMGlobalAppToggle is also what the
 * AccountSettingsActivity and CircleMenuActionActivity injectors call to fill the base-class field
 * before their own.
 */
package com.calteto.radiofx_kernel.ui.activities;

import androidx.viewbinding.ViewBinding;

import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;

import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class BaseActivity_MembersInjector<P extends BasePresenter, VB extends ViewBinding> implements MembersInjector<BaseActivity<P, VB>> {
  private final Provider<GlobalAppToggle> mGlobalAppToggleProvider;

  public BaseActivity_MembersInjector(Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    this.mGlobalAppToggleProvider = mGlobalAppToggleProvider;
  }

  /**
   * The type parameters are inferred at the call site; the injector holds no state except the
   * provider.
   */
  public static <P extends BasePresenter, VB extends ViewBinding> MembersInjector<BaseActivity<P, VB>> create(
      Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    return new BaseActivity_MembersInjector<P, VB>(mGlobalAppToggleProvider);
  }

  public static <P extends BasePresenter, VB extends ViewBinding> MembersInjector<BaseActivity<P, VB>> create(
      javax.inject.Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    return new BaseActivity_MembersInjector<P, VB>(Providers.asDaggerProvider(mGlobalAppToggleProvider));
  }

  @Override
  public void injectMembers(BaseActivity<P, VB> instance) {
    injectMGlobalAppToggle(instance, mGlobalAppToggleProvider.get());
  }

  /**
   * Being static and generic, this lets subclass injectors fill the base-class field without
   * building this injector.
   */
  public static <P extends BasePresenter, VB extends ViewBinding> void injectMGlobalAppToggle(
      BaseActivity<P, VB> instance, GlobalAppToggle mGlobalAppToggle) {
    instance.mGlobalAppToggle = mGlobalAppToggle;
  }
}
