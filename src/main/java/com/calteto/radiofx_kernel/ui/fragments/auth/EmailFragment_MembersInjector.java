/*
 * Injects the shared GlobalAppToggle into an EmailFragment. The injector keeps one provider,
 * obtained either directly or by adapting a javax.inject provider, and on each injectMembers call
 * it takes a value from that provider and writes it to the fragment's field.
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
public final class EmailFragment_MembersInjector implements MembersInjector<EmailFragment> {
  private final Provider<GlobalAppToggle> mGlobalAppToggleProvider;

  public EmailFragment_MembersInjector(Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    this.mGlobalAppToggleProvider = mGlobalAppToggleProvider;
  }

  public static MembersInjector<EmailFragment> create(
      Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    return new EmailFragment_MembersInjector(mGlobalAppToggleProvider);
  }

  public static MembersInjector<EmailFragment> create(
      javax.inject.Provider<GlobalAppToggle> mGlobalAppToggleProvider) {
    return new EmailFragment_MembersInjector(Providers.asDaggerProvider(mGlobalAppToggleProvider));
  }

  @Override
  public void injectMembers(EmailFragment instance) {
    // The provider is queried on every call, so whether two fragments get the same toggle depends
    // on the provider's scoping, not on this class.
    injectMGlobalAppToggle(instance, mGlobalAppToggleProvider.get());
  }

  public static void injectMGlobalAppToggle(EmailFragment instance,
      GlobalAppToggle mGlobalAppToggle) {
    instance.mGlobalAppToggle = mGlobalAppToggle;
  }
}
