/*
 * Declares the entry points of the app's one component: each screen, fragment and the radio
 * service passes itself to the matching inject overload, and the component fills its
 * GlobalAppToggle fields from ConfigModule. @Singleton here matches the @Singleton provision in
 * the module, so one component hands every caller the same toggle object. RadioApp.onCreate builds
 * the component and stores it, and callers fetch it through DaggerCore.getComponent(), which
 * returns null before that. Each overload added here needs a matching override in DaggerCore's
 * CoreImpl, which implements this interface.
 */
package com.calteto.radiofx_kernel;

import com.calteto.radiofx_kernel.dagger.modules.ConfigModule;
import com.calteto.radiofx_kernel.radio_service.RadioService;
import com.calteto.radiofx_kernel.ui.activities.AccessibilityActivity;
import com.calteto.radiofx_kernel.ui.activities.AccountSettingsActivity;
import com.calteto.radiofx_kernel.ui.activities.AuthActivity;
import com.calteto.radiofx_kernel.ui.activities.BaseActivity;
import com.calteto.radiofx_kernel.ui.activities.CircleMenuActionActivity;
import com.calteto.radiofx_kernel.ui.activities.HelpActivity;
import com.calteto.radiofx_kernel.ui.activities.HelpDetailsActivity;
import com.calteto.radiofx_kernel.ui.activities.LoadingActivity;
import com.calteto.radiofx_kernel.ui.activities.MainActivity;
import com.calteto.radiofx_kernel.ui.activities.NowPlayingActivity;
import com.calteto.radiofx_kernel.ui.activities.SingleMainActivity;
import com.calteto.radiofx_kernel.ui.activities.SmartTonesWebView;
import com.calteto.radiofx_kernel.ui.fragments.PrimaryStationDoneFragment;
import com.calteto.radiofx_kernel.ui.fragments.SocialMediaFragment;
import com.calteto.radiofx_kernel.ui.fragments.StationInfoFragment;
import com.calteto.radiofx_kernel.ui.fragments.UserListFragment;
import com.calteto.radiofx_kernel.ui.fragments.auth.EmailFragment;
import com.calteto.radiofx_kernel.ui.fragments.auth.GenderFragment;
import com.calteto.radiofx_kernel.ui.fragments.auth.LetsGetStartedFragment;
import com.calteto.radiofx_kernel.ui.fragments.auth.PhoneVerifyFragment;
import com.calteto.radiofx_kernel.ui.fragments.auth.UserTempPasswordFragment;
import com.calteto.radiofx_kernel.ui.fragments.event.ShowsFollowingFragment;
import com.calteto.radiofx_kernel.ui.fragments.tabs.HomeFragment;
import com.calteto.radiofx_kernel.ui.fragments.tabs.TabsFragment;

import javax.inject.Singleton;

import dagger.Component;

/**
 * The app's injector: fills the @Inject GlobalAppToggle fields of the screens and the radio
 * service. Built by {@link RadioApp}, reached through {@link DaggerCore#getComponent()}.
 */
@Singleton
@Component(modules = ConfigModule.class)
public interface Core {
  /**
   * Java picks an overload at compile time from the argument's static type, not its runtime class.
   * A MainActivity passed through a reference typed BaseActivity lands here, and only the field
   * that BaseActivity's injector sets is filled, not MainActivity's own.
   */
  void inject(BaseActivity<?, ?> activity);

  void inject(RadioService radioService);

  void inject(AccessibilityActivity accessibilityActivity);

  void inject(AccountSettingsActivity accountSettingsActivity);

  void inject(AuthActivity authActivity);

  void inject(CircleMenuActionActivity circleMenuActionActivity);

  void inject(HelpActivity helpActivity);

  void inject(HelpDetailsActivity helpDetailsActivity);

  void inject(LoadingActivity loadingActivity);

  void inject(MainActivity mainActivity);

  void inject(NowPlayingActivity nowPlayingActivity);

  void inject(SingleMainActivity singleMainActivity);

  void inject(SmartTonesWebView smartTonesWebView);

  /**
   * The fragment overloads start here; CoreImpl fills each of them with its own class's injector
   * alone.
   */
  void inject(PrimaryStationDoneFragment primaryStationDoneFragment);

  void inject(SocialMediaFragment socialMediaFragment);

  void inject(StationInfoFragment stationInfoFragment);

  void inject(UserListFragment userListFragment);

  void inject(EmailFragment emailFragment);

  void inject(GenderFragment genderFragment);

  void inject(LetsGetStartedFragment letsGetStartedFragment);

  void inject(PhoneVerifyFragment phoneVerifyFragment);

  void inject(UserTempPasswordFragment userTempPasswordFragment);

  void inject(ShowsFollowingFragment showsFollowingFragment);

  void inject(HomeFragment homeFragment);

  void inject(TabsFragment tabsFragment);
}
