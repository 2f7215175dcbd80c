/*
 * Turns navigation requests into platform calls and keeps no state beyond its single instance.
 * Activity methods build an explicit Intent, add the extras the target needs, and start it from
 * the caller's Context; the three AuthActivity launches differ only in the extra key they set.
 * Fragment methods go through show. The entry screens (sign-in, sign-up, get started) replace what
 * was there for good. The steps that follow (e-mail, name, birthday, gender, phone and the
 * temporary-password screens) are pushed on the back stack, so Back walks through them in reverse
 * order.
 */
package com.calteto.radiofx_kernel.managers;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.model.HelpItem;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.ui.activities.AccountSettingsActivity;
import com.calteto.radiofx_kernel.ui.activities.AuthActivity;
import com.calteto.radiofx_kernel.ui.activities.CircleMenuActionActivity;
import com.calteto.radiofx_kernel.ui.activities.HelpActivity;
import com.calteto.radiofx_kernel.ui.activities.HelpDetailsActivity;
import com.calteto.radiofx_kernel.ui.activities.MainActivity;
import com.calteto.radiofx_kernel.ui.activities.SingleMainActivity;
import com.calteto.radiofx_kernel.ui.fragments.auth.UserTempPasswordFragment;
import com.calteto.radiofx_kernel.ui.fragments.auth.GenderFragment;
import com.calteto.radiofx_kernel.ui.fragments.auth.BirthdayFragment;
import com.calteto.radiofx_kernel.ui.fragments.auth.EmailFragment;
import com.calteto.radiofx_kernel.ui.fragments.auth.LetsGetStartedFragment;
import com.calteto.radiofx_kernel.ui.fragments.auth.NameFragment;
import com.calteto.radiofx_kernel.ui.fragments.auth.PhoneVerifyFragment;
import com.calteto.radiofx_kernel.ui.fragments.auth.RequestTempPasswordFragment;
import com.calteto.radiofx_kernel.ui.fragments.auth.SignInFragment;
import com.calteto.radiofx_kernel.ui.fragments.auth.SignUpFragment;
import com.calteto.radiofx_kernel.ui.fragments.tabs.TabsFragment;

/**
 * Opens the app's screens: activities by intent, and fragments in the host's
 * R.id.fragment_container.
 */
public class NavigationManager {
    /**
     * Keys of the two extras that sendToHelpDetails attaches; a screen reading them must use these
     * same strings, since they are the only link between sender and receiver.
     */
    public static final String EXTRA_HELP_TITLE = "help_title";
    public static final String EXTRA_HELP_TEXT = "help_text";

    /**
     * Created on first use by getInstance and shared by every caller; it holds no fields of its
     * own, so sharing it carries no state between screens.
     */
    private static NavigationManager navigationManager;

    private NavigationManager() {
    }

    public static NavigationManager getInstance() {
        if (navigationManager == null) {
            navigationManager = new NavigationManager();
        }
        return navigationManager;
    }

    // ==================== ACTIVITIES ====================

    public void sendToHomeScreen(Context context, boolean isSingleStation) {
        // With no flags the home screen is pushed on top of the caller, so Back returns to the
        // screen that called this.
        context.startActivity(homeIntent(context, isSingleStation));
    }

    /**
     * The home screen as the only screen of a new task.
     */
    public void sendToClearStackHomeActivity(Context context, boolean isSingleStation) {
        // FLAG_ACTIVITY_CLEAR_TASK takes effect only together with FLAG_ACTIVITY_NEW_TASK: every
        // activity already in the task is finished before the home screen starts, so Back from it
        // leaves the app instead of returning to, say, sign-in.
        context.startActivity(homeIntent(context, isSingleStation)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    public void sendToGetStarted(Context context) {
        // AuthActivity learns which screen to open first only from the extra key it finds; here
        // that key is GET_STARTED, set to true.
        context.startActivity(new Intent(context, AuthActivity.class).putExtra("GET_STARTED", true));
    }

    /**
     * Onboarding starts at the get-started screen.
     */
    public void sendToTutorial(Context context) {
        sendToGetStarted(context);
    }

    public void sendToSignIn(Context context, String from) {
        // Unlike the other AuthActivity launches, LOG_IN carries the caller's from string as its
        // value rather than true.
        context.startActivity(new Intent(context, AuthActivity.class).putExtra("LOG_IN", from));
    }

    public void sendToSignUp(Context context) {
        context.startActivity(new Intent(context, AuthActivity.class).putExtra("SIGN_UP", true));
    }

    public void sendToHelp(Context context) {
        context.startActivity(new Intent(context, HelpActivity.class));
    }

    public void sendToHelpDetails(Context context, HelpItem item) {
        context.startActivity(new Intent(context, HelpDetailsActivity.class)
                .putExtra(EXTRA_HELP_TITLE, item.title)
                .putExtra(EXTRA_HELP_TEXT, item.text));
    }

    public void sendToSettings(Context context) {
        context.startActivity(new Intent(context, AccountSettingsActivity.class));
    }

    /**
     * The followed shows of the stored station.
     */
    public void sendToShowsFollowing(Context context) {
        // The id is read from the stored user metadata at the moment of the call, so that metadata
        // has to be stored before this runs.
        context.startActivity(CircleMenuActionActivity.getCallingIntent(context,
                CircleMenuActionActivity.ACTION_FOLLOW_SCREEN, RealmManager.realmManager().getUserMetaData().getId()));
    }

    /**
     * The station page that the action names.
     */
    public void sendToCalendarScreen(Context context, String action, UsersMetadata station) {
        // Only the station's id, not the UsersMetadata object, goes into the intent; station must
        // not be null.
        context.startActivity(CircleMenuActionActivity.getCallingIntent(context, action, station.getId()));
    }

    public void sendToCalendarScreenWithPool(Context context, String action, UsersMetadata station, String pollId) {
        context.startActivity(CircleMenuActionActivity.getCallingIntentWithPoll(context, action, station.getId(), pollId));
    }

    public void sendToWebViewWithLink(Context context, String action, String link, UsersMetadata station) {
        context.startActivity(CircleMenuActionActivity.getCallingIntentForWebView(context, action, link, station.getId()));
    }

    private static Intent homeIntent(Context context, boolean isSingleStation) {
        // Both home methods go through here, so the choice between SingleMainActivity and
        // MainActivity is made in one place.
        return new Intent(context, isSingleStation ? SingleMainActivity.class : MainActivity.class);
    }

    // ==================== FRAGMENTS ====================

    public TabsFragment showTabsFragment(FragmentManager fragmentManager, int tab) {
        TabsFragment tabsFragment = TabsFragment.newInstance(tab);
        fragmentManager.beginTransaction().replace(R.id.fragment_container, tabsFragment).commit();
        // Replaced directly rather than through show, with no back stack entry; commit() only
        // schedules the change, so the returned fragment is not yet attached and has no views when
        // the caller gets it.
        return tabsFragment;
    }

    public void showLogInFragment(FragmentManager fragmentManager) {
        // No back stack entry: Back after sign-in does not bring back the fragment it replaced.
        show(fragmentManager, new SignInFragment(), false);
    }

    public void showSignUpFragmentNoBackStack(FragmentManager fragmentManager) {
        show(fragmentManager, new SignUpFragment(), false);
    }

    public void showGetStatedFragment(FragmentManager fragmentManager) {
        show(fragmentManager, new LetsGetStartedFragment(), false);
    }

    /**
     * The e-mail step of a Facebook sign-up, with the Facebook token and the account's e-mail.
     */
    public void showEmailFragmentFacebook(FragmentManager fragmentManager, String token, String email) {
        // Pushed on the back stack, so Back pops this step and shows the previous one again.
        show(fragmentManager, EmailFragment.newInstance(token, email), true);
    }

    public void showNameFragmentBackStack(FragmentManager fragmentManager) {
        show(fragmentManager, new NameFragment(), true);
    }

    public void showBirthDayFragment(FragmentManager fragmentManager) {
        show(fragmentManager, new BirthdayFragment(), true);
    }

    public void showGenderFragment(FragmentManager fragmentManager) {
        show(fragmentManager, new GenderFragment(), true);
    }

    public void showUserTempPasswordFragment(FragmentManager fragmentManager, String phone) {
        show(fragmentManager, UserTempPasswordFragment.getInstance(phone), true);
    }

    public void showPhoneNumberFragment(FragmentManager fragmentManager) {
        show(fragmentManager, new PhoneVerifyFragment(), true);
    }

    public void showRequestTempPasswordFragment(FragmentManager fragmentManager) {
        show(fragmentManager, new RequestTempPasswordFragment(), true);
    }

    /**
     * replace removes every fragment in the container before adding the new one. A null name in
     * addToBackStack records the transaction unnamed, and popping it reverses exactly this
     * replace. commit() throws once the host's state has been saved, so these methods must run
     * while the host is active.
     */
    private static void show(FragmentManager fragmentManager, Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }
}
