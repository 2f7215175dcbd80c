/*
 * Implements the Core component. A Builder takes the ConfigModule, and build() wraps the module's
 * toggle factory in a memoizing provider. Every inject overload then hands that provider's single
 * GlobalAppToggle to the members-injector classes of the target type. The built component sits in
 * a static field so any screen or service can reach it: RadioApp stores it at startup with
 * setComponent, and getComponent returns whatever is stored. Several activities get two injector
 * calls, BaseActivity's first and then their own; the other activities, the service and all
 * fragments get one.
 */
package com.calteto.radiofx_kernel;

import com.calteto.radiofx_kernel.dagger.modules.ConfigModule;
import com.calteto.radiofx_kernel.dagger.modules.ConfigModule_ProvideWheelMenuToggleFactory;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.radio_service.RadioService;
import com.calteto.radiofx_kernel.radio_service.RadioService_MembersInjector;
import com.calteto.radiofx_kernel.ui.activities.AccessibilityActivity;
import com.calteto.radiofx_kernel.ui.activities.AccessibilityActivity_MembersInjector;
import com.calteto.radiofx_kernel.ui.activities.AccountSettingsActivity;
import com.calteto.radiofx_kernel.ui.activities.AccountSettingsActivity_MembersInjector;
import com.calteto.radiofx_kernel.ui.activities.AuthActivity;
import com.calteto.radiofx_kernel.ui.activities.AuthActivity_MembersInjector;
import com.calteto.radiofx_kernel.ui.activities.BaseActivity;
import com.calteto.radiofx_kernel.ui.activities.BaseActivity_MembersInjector;
import com.calteto.radiofx_kernel.ui.activities.CircleMenuActionActivity;
import com.calteto.radiofx_kernel.ui.activities.CircleMenuActionActivity_MembersInjector;
import com.calteto.radiofx_kernel.ui.activities.HelpActivity;
import com.calteto.radiofx_kernel.ui.activities.HelpActivity_MembersInjector;
import com.calteto.radiofx_kernel.ui.activities.HelpDetailsActivity;
import com.calteto.radiofx_kernel.ui.activities.HelpDetailsActivity_MembersInjector;
import com.calteto.radiofx_kernel.ui.activities.LoadingActivity;
import com.calteto.radiofx_kernel.ui.activities.LoadingActivity_MembersInjector;
import com.calteto.radiofx_kernel.ui.activities.MainActivity;
import com.calteto.radiofx_kernel.ui.activities.MainActivity_MembersInjector;
import com.calteto.radiofx_kernel.ui.activities.NowPlayingActivity;
import com.calteto.radiofx_kernel.ui.activities.NowPlayingActivity_MembersInjector;
import com.calteto.radiofx_kernel.ui.activities.SingleMainActivity;
import com.calteto.radiofx_kernel.ui.activities.SingleMainActivity_MembersInjector;
import com.calteto.radiofx_kernel.ui.activities.SmartTonesWebView;
import com.calteto.radiofx_kernel.ui.activities.SmartTonesWebView_MembersInjector;
import com.calteto.radiofx_kernel.ui.fragments.PrimaryStationDoneFragment;
import com.calteto.radiofx_kernel.ui.fragments.PrimaryStationDoneFragment_MembersInjector;
import com.calteto.radiofx_kernel.ui.fragments.SocialMediaFragment;
import com.calteto.radiofx_kernel.ui.fragments.SocialMediaFragment_MembersInjector;
import com.calteto.radiofx_kernel.ui.fragments.StationInfoFragment;
import com.calteto.radiofx_kernel.ui.fragments.StationInfoFragment_MembersInjector;
import com.calteto.radiofx_kernel.ui.fragments.UserListFragment;
import com.calteto.radiofx_kernel.ui.fragments.UserListFragment_MembersInjector;
import com.calteto.radiofx_kernel.ui.fragments.auth.EmailFragment;
import com.calteto.radiofx_kernel.ui.fragments.auth.EmailFragment_MembersInjector;
import com.calteto.radiofx_kernel.ui.fragments.auth.GenderFragment;
import com.calteto.radiofx_kernel.ui.fragments.auth.GenderFragment_MembersInjector;
import com.calteto.radiofx_kernel.ui.fragments.auth.LetsGetStartedFragment;
import com.calteto.radiofx_kernel.ui.fragments.auth.LetsGetStartedFragment_MembersInjector;
import com.calteto.radiofx_kernel.ui.fragments.auth.PhoneVerifyFragment;
import com.calteto.radiofx_kernel.ui.fragments.auth.PhoneVerifyFragment_MembersInjector;
import com.calteto.radiofx_kernel.ui.fragments.auth.UserTempPasswordFragment;
import com.calteto.radiofx_kernel.ui.fragments.auth.UserTempPasswordFragment_MembersInjector;
import com.calteto.radiofx_kernel.ui.fragments.event.ShowsFollowingFragment;
import com.calteto.radiofx_kernel.ui.fragments.event.ShowsFollowingFragment_MembersInjector;
import com.calteto.radiofx_kernel.ui.fragments.tabs.HomeFragment;
import com.calteto.radiofx_kernel.ui.fragments.tabs.HomeFragment_MembersInjector;
import com.calteto.radiofx_kernel.ui.fragments.tabs.TabsFragment;
import com.calteto.radiofx_kernel.ui.fragments.tabs.TabsFragment_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Written by hand in the form dagger-compiler gives a component (no annotation processing runs
 * in this build). {@link #getComponent()} hands out the component that {@link RadioApp} built.
 */
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class DaggerCore {
  // Null until setComponent runs, so getComponent called earlier returns null, and any inject call
  // on that result throws NullPointerException.
  private static Core component;

  // Only the static members are used; the class is never instantiated.
  private DaggerCore() {
  }

  public static Builder builder() {
    return new Builder();
  }

  // Returns whatever setComponent last stored; it never builds a component on its own.
  public static Core getComponent() {
    return component;
  }

  // Package-private, so only code in this package can replace the component. A second call swaps
  // in a component with its own toggle provider: objects injected before keep the old toggle, and
  // later injections get the new one.
  static void setComponent(Core core) {
    component = core;
  }

  public static final class Builder {
    /**
     * Stays null until configModule(...) is called; build() checks it.
     */
    private ConfigModule configModule;

    private Builder() {
    }

    /**
     * A null module fails here with NullPointerException, at the call that passed it, rather than
     * later in build().
     */
    public Builder configModule(ConfigModule configModule) {
      this.configModule = Preconditions.checkNotNull(configModule);
      return this;
    }

    public Core build() {
      // Throws IllegalStateException when configModule(...) was never called, so no component is
      // built without a module.
      Preconditions.checkBuilderRequirement(configModule, ConfigModule.class);
      // Each build yields a separate CoreImpl with its own memoized provider. Two builds therefore
      // mean two GlobalAppToggle objects, each read from R.raw.app_toggles.
      return new CoreImpl(configModule);
    }
  }

  private static final class CoreImpl implements Core {
    private final CoreImpl coreImpl = this;

    /**
     * Set once in initialize and only read afterwards; every injection below takes its value from
     * here.
     */
    private Provider<GlobalAppToggle> provideWheelMenuToggleProvider;

    private CoreImpl(ConfigModule configModuleParam) {

      // The provider is wired before the constructor returns, so no inject call can see it null.
      initialize(configModuleParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final ConfigModule configModuleParam) {
      // DoubleCheck makes the provider lazy and memoized. The module's provideWheelMenuToggle runs
      // on the first get(), not at build time, and every later get() returns that same object. It
      // does this under a lock, so two threads racing on the first get still share one instance.
      // Example: injecting MainActivity and then HomeFragment calls get() three times, but only
      // the first creates a GlobalAppToggle.
      this.provideWheelMenuToggleProvider = DoubleCheck.provider(ConfigModule_ProvideWheelMenuToggleFactory.create(configModuleParam));
    }

    @Override
    public void inject(BaseActivity<?, ?> activity) {
      // Reached only when the argument's static type is BaseActivity; it fills just the field that
      // BaseActivity's injector sets.
      injectBaseActivity(activity);
    }

    @Override
    public void inject(RadioService radioService) {
      // Each public overload forwards to the private method for its type. That method does the
      // field writes and returns the instance, a value these overloads discard.
      injectRadioService(radioService);
    }

    @Override
    public void inject(AccessibilityActivity accessibilityActivity) {
      injectAccessibilityActivity(accessibilityActivity);
    }

    @Override
    public void inject(AccountSettingsActivity accountSettingsActivity) {
      injectAccountSettingsActivity(accountSettingsActivity);
    }

    @Override
    public void inject(AuthActivity authActivity) {
      injectAuthActivity(authActivity);
    }

    @Override
    public void inject(CircleMenuActionActivity circleMenuActionActivity) {
      injectCircleMenuActionActivity(circleMenuActionActivity);
    }

    @Override
    public void inject(HelpActivity helpActivity) {
      injectHelpActivity(helpActivity);
    }

    @Override
    public void inject(HelpDetailsActivity helpDetailsActivity) {
      injectHelpDetailsActivity(helpDetailsActivity);
    }

    @Override
    public void inject(LoadingActivity loadingActivity) {
      injectLoadingActivity(loadingActivity);
    }

    @Override
    public void inject(MainActivity mainActivity) {
      injectMainActivity(mainActivity);
    }

    @Override
    public void inject(NowPlayingActivity nowPlayingActivity) {
      injectNowPlayingActivity(nowPlayingActivity);
    }

    @Override
    public void inject(SingleMainActivity singleMainActivity) {
      injectSingleMainActivity(singleMainActivity);
    }

    @Override
    public void inject(SmartTonesWebView smartTonesWebView) {
      injectSmartTonesWebView(smartTonesWebView);
    }

    @Override
    public void inject(PrimaryStationDoneFragment primaryStationDoneFragment) {
      injectPrimaryStationDoneFragment(primaryStationDoneFragment);
    }

    @Override
    public void inject(SocialMediaFragment socialMediaFragment) {
      injectSocialMediaFragment(socialMediaFragment);
    }

    @Override
    public void inject(StationInfoFragment stationInfoFragment) {
      injectStationInfoFragment(stationInfoFragment);
    }

    @Override
    public void inject(UserListFragment userListFragment) {
      injectUserListFragment(userListFragment);
    }

    @Override
    public void inject(EmailFragment emailFragment) {
      injectEmailFragment(emailFragment);
    }

    @Override
    public void inject(GenderFragment genderFragment) {
      injectGenderFragment(genderFragment);
    }

    @Override
    public void inject(LetsGetStartedFragment letsGetStartedFragment) {
      injectLetsGetStartedFragment(letsGetStartedFragment);
    }

    @Override
    public void inject(PhoneVerifyFragment phoneVerifyFragment) {
      injectPhoneVerifyFragment(phoneVerifyFragment);
    }

    @Override
    public void inject(UserTempPasswordFragment userTempPasswordFragment) {
      injectUserTempPasswordFragment(userTempPasswordFragment);
    }

    @Override
    public void inject(ShowsFollowingFragment showsFollowingFragment) {
      injectShowsFollowingFragment(showsFollowingFragment);
    }

    @Override
    public void inject(HomeFragment homeFragment) {
      injectHomeFragment(homeFragment);
    }

    @Override
    public void inject(TabsFragment tabsFragment) {
      injectTabsFragment(tabsFragment);
    }

    /**
     * One injector call: whatever subclass the object really is, only BaseActivity's field is set.
     */
    private BaseActivity<?, ?> injectBaseActivity(BaseActivity<?, ?> instance) {
      BaseActivity_MembersInjector.injectMGlobalAppToggle(instance, provideWheelMenuToggleProvider.get());
      return instance;
    }

    private RadioService injectRadioService(RadioService instance) {
      RadioService_MembersInjector.injectMGlobalAppToggle(instance, provideWheelMenuToggleProvider.get());
      return instance;
    }

    /**
     * Only AccessibilityActivity's own injector runs; no BaseActivity injector call comes before
     * it, unlike several of the activities below.
     */
    private AccessibilityActivity injectAccessibilityActivity(AccessibilityActivity instance) {
      AccessibilityActivity_MembersInjector.injectMGlobalAppToggle(instance, provideWheelMenuToggleProvider.get());
      return instance;
    }

    /**
     * Two fields are written, BaseActivity's first and then this class's. Each write makes its own
     * get() call, and both calls return the same memoized object, so both fields refer to one
     * toggle. Dropping the first call would leave the field set through BaseActivity's injector
     * unfilled for this screen.
     */
    private AccountSettingsActivity injectAccountSettingsActivity(AccountSettingsActivity instance) {
      BaseActivity_MembersInjector.injectMGlobalAppToggle(instance, provideWheelMenuToggleProvider.get());
      AccountSettingsActivity_MembersInjector.injectMGlobalAppToggle(instance, provideWheelMenuToggleProvider.get());
      return instance;
    }

    private AuthActivity injectAuthActivity(AuthActivity instance) {
      // Like AccessibilityActivity, AuthActivity gets only its own injector.
      AuthActivity_MembersInjector.injectMGlobalAppToggle(instance, provideWheelMenuToggleProvider.get());
      return instance;
    }

    private CircleMenuActionActivity injectCircleMenuActionActivity(CircleMenuActionActivity instance) {
      BaseActivity_MembersInjector.injectMGlobalAppToggle(instance, provideWheelMenuToggleProvider.get());
      CircleMenuActionActivity_MembersInjector.injectMGlobalAppToggle(instance, provideWheelMenuToggleProvider.get());
      return instance;
    }

    private HelpActivity injectHelpActivity(HelpActivity instance) {
      BaseActivity_MembersInjector.injectMGlobalAppToggle(instance, provideWheelMenuToggleProvider.get());
      HelpActivity_MembersInjector.injectMGlobalAppToggle(instance, provideWheelMenuToggleProvider.get());
      return instance;
    }

    private HelpDetailsActivity injectHelpDetailsActivity(HelpDetailsActivity instance) {
      BaseActivity_MembersInjector.injectMGlobalAppToggle(instance, provideWheelMenuToggleProvider.get());
      HelpDetailsActivity_MembersInjector.injectMGlobalAppToggle(instance, provideWheelMenuToggleProvider.get());
      return instance;
    }

    private LoadingActivity injectLoadingActivity(LoadingActivity instance) {
      // LoadingActivity, the screen a tapped push notification opens, also gets only its own
      // injector.
      LoadingActivity_MembersInjector.injectMGlobalAppToggle(instance, provideWheelMenuToggleProvider.get());
      return instance;
    }

    /**
     * Same two-step order as AccountSettingsActivity: the base-class field first, then
     * MainActivity's.
     */
    private MainActivity injectMainActivity(MainActivity instance) {
      BaseActivity_MembersInjector.injectMGlobalAppToggle(instance, provideWheelMenuToggleProvider.get());
      MainActivity_MembersInjector.injectMGlobalAppToggle(instance, provideWheelMenuToggleProvider.get());
      return instance;
    }

    private NowPlayingActivity injectNowPlayingActivity(NowPlayingActivity instance) {
      BaseActivity_MembersInjector.injectMGlobalAppToggle(instance, provideWheelMenuToggleProvider.get());
      NowPlayingActivity_MembersInjector.injectMGlobalAppToggle(instance, provideWheelMenuToggleProvider.get());
      return instance;
    }

    private SingleMainActivity injectSingleMainActivity(SingleMainActivity instance) {
      BaseActivity_MembersInjector.injectMGlobalAppToggle(instance, provideWheelMenuToggleProvider.get());
      SingleMainActivity_MembersInjector.injectMGlobalAppToggle(instance, provideWheelMenuToggleProvider.get());
      return instance;
    }

    /**
     * This screen also goes through BaseActivity's injector first, so its base-class field gets
     * the shared toggle like the other two-step screens.
     */
    private SmartTonesWebView injectSmartTonesWebView(SmartTonesWebView instance) {
      BaseActivity_MembersInjector.injectMGlobalAppToggle(instance, provideWheelMenuToggleProvider.get());
      SmartTonesWebView_MembersInjector.injectMGlobalAppToggle(instance, provideWheelMenuToggleProvider.get());
      return instance;
    }

    /**
     * Each fragment gets exactly one injector call, its own class's, with the shared toggle.
     */
    private PrimaryStationDoneFragment injectPrimaryStationDoneFragment(PrimaryStationDoneFragment instance) {
      PrimaryStationDoneFragment_MembersInjector.injectMGlobalAppToggle(instance, provideWheelMenuToggleProvider.get());
      return instance;
    }

    private SocialMediaFragment injectSocialMediaFragment(SocialMediaFragment instance) {
      SocialMediaFragment_MembersInjector.injectMGlobalAppToggle(instance, provideWheelMenuToggleProvider.get());
      return instance;
    }

    private StationInfoFragment injectStationInfoFragment(StationInfoFragment instance) {
      StationInfoFragment_MembersInjector.injectMGlobalAppToggle(instance, provideWheelMenuToggleProvider.get());
      return instance;
    }

    private UserListFragment injectUserListFragment(UserListFragment instance) {
      UserListFragment_MembersInjector.injectMGlobalAppToggle(instance, provideWheelMenuToggleProvider.get());
      return instance;
    }

    private EmailFragment injectEmailFragment(EmailFragment instance) {
      EmailFragment_MembersInjector.injectMGlobalAppToggle(instance, provideWheelMenuToggleProvider.get());
      return instance;
    }

    private GenderFragment injectGenderFragment(GenderFragment instance) {
      GenderFragment_MembersInjector.injectMGlobalAppToggle(instance, provideWheelMenuToggleProvider.get());
      return instance;
    }

    private LetsGetStartedFragment injectLetsGetStartedFragment(LetsGetStartedFragment instance) {
      LetsGetStartedFragment_MembersInjector.injectMGlobalAppToggle(instance, provideWheelMenuToggleProvider.get());
      return instance;
    }

    private PhoneVerifyFragment injectPhoneVerifyFragment(PhoneVerifyFragment instance) {
      PhoneVerifyFragment_MembersInjector.injectMGlobalAppToggle(instance, provideWheelMenuToggleProvider.get());
      return instance;
    }

    private UserTempPasswordFragment injectUserTempPasswordFragment(UserTempPasswordFragment instance) {
      UserTempPasswordFragment_MembersInjector.injectMGlobalAppToggle(instance, provideWheelMenuToggleProvider.get());
      return instance;
    }

    private ShowsFollowingFragment injectShowsFollowingFragment(ShowsFollowingFragment instance) {
      ShowsFollowingFragment_MembersInjector.injectMGlobalAppToggle(instance, provideWheelMenuToggleProvider.get());
      return instance;
    }

    private HomeFragment injectHomeFragment(HomeFragment instance) {
      HomeFragment_MembersInjector.injectMGlobalAppToggle(instance, provideWheelMenuToggleProvider.get());
      return instance;
    }

    /**
     * This is the last overload. A new type added to Core needs an override above and a private
     * method like this one; without them CoreImpl no longer implements Core and the build fails.
     */
    private TabsFragment injectTabsFragment(TabsFragment instance) {
      TabsFragment_MembersInjector.injectMGlobalAppToggle(instance, provideWheelMenuToggleProvider.get());
      return instance;
    }
  }
}
