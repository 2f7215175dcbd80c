/*
 * Binds the side drawer layout to typed fields: nineteen views looked up by id, plus the
 * ScrollView root. Both inflate overloads route through bind, which searches for each view in
 * declaration order and stops at the first one absent. A binding object therefore exists only when
 * every field is filled, and getRoot returns the ScrollView that holds them all.
 */
package com.calteto.radiofx_kernel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calteto.radiofx_kernel.R;

/**
 * Holds the views of R.layout.nav_header_home_page, the side drawer: the user, sign-in and sign-up,
 * and one row for each drawer item.
 */
public final class NavHeaderHomePageBinding implements ViewBinding {
  /**
   * Returned by getRoot; a ScrollView has one direct child, and the lookups in bind search the
   * whole tree below it, not just that child.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Typed as SwitchCompat, so the view under this id must be that class or a subclass, or bind
   * throws ClassCastException.
   */
  @NonNull
  public final SwitchCompat accessibilityToggle;

  /**
   * Bound separately from accessibilityToggle, and both must exist for bind to succeed.
   */
  @NonNull
  public final LinearLayout accessibilityToggleLayout;

  @NonNull
  public final TextView accountSettingsMenuItem;

  @NonNull
  public final TextView autoPlayMenuItem;

  @NonNull
  public final TextView favoritesMenuItem;

  @NonNull
  public final TextView followMenuItem;

  @NonNull
  public final TextView helpMenuItem;

  @NonNull
  public final TextView internationalMenuItem;

  @NonNull
  public final TextView languageMenuItem;

  @NonNull
  public final TextView logoutMenuItem;

  @NonNull
  public final TextView signIn;

  /**
   * A LinearLayout, unlike the TextView menu items, so it is a view group rather than a single
   * text row; signIn and signUp are bound in their own fields.
   */
  @NonNull
  public final LinearLayout signInSignupMenuItem;

  @NonNull
  public final TextView signUp;

  @NonNull
  public final TextView sleepMenuItem;

  @NonNull
  public final TextView smartTonesWalletMenuItem;

  @NonNull
  public final ImageView userImage;

  @NonNull
  public final TextView userName;

  /**
   * Also a LinearLayout, while wakeUpIconSwitch is bound as a field of its own.
   */
  @NonNull
  public final LinearLayout wakeMenuItem;

  @NonNull
  public final SwitchCompat wakeUpIconSwitch;

  /**
   * Private: instances come only from bind, after all nineteen lookups returned non-null views,
   * which backs every NonNull here.
   */
  private NavHeaderHomePageBinding(@NonNull ScrollView rootView,
      @NonNull SwitchCompat accessibilityToggle, @NonNull LinearLayout accessibilityToggleLayout,
      @NonNull TextView accountSettingsMenuItem, @NonNull TextView autoPlayMenuItem,
      @NonNull TextView favoritesMenuItem, @NonNull TextView followMenuItem,
      @NonNull TextView helpMenuItem, @NonNull TextView internationalMenuItem,
      @NonNull TextView languageMenuItem, @NonNull TextView logoutMenuItem,
      @NonNull TextView signIn, @NonNull LinearLayout signInSignupMenuItem,
      @NonNull TextView signUp, @NonNull TextView sleepMenuItem,
      @NonNull TextView smartTonesWalletMenuItem, @NonNull ImageView userImage,
      @NonNull TextView userName, @NonNull LinearLayout wakeMenuItem,
      @NonNull SwitchCompat wakeUpIconSwitch) {
    this.rootView = rootView;
    this.accessibilityToggle = accessibilityToggle;
    this.accessibilityToggleLayout = accessibilityToggleLayout;
    this.accountSettingsMenuItem = accountSettingsMenuItem;
    this.autoPlayMenuItem = autoPlayMenuItem;
    this.favoritesMenuItem = favoritesMenuItem;
    this.followMenuItem = followMenuItem;
    this.helpMenuItem = helpMenuItem;
    this.internationalMenuItem = internationalMenuItem;
    this.languageMenuItem = languageMenuItem;
    this.logoutMenuItem = logoutMenuItem;
    this.signIn = signIn;
    this.signInSignupMenuItem = signInSignupMenuItem;
    this.signUp = signUp;
    this.sleepMenuItem = sleepMenuItem;
    this.smartTonesWalletMenuItem = smartTonesWalletMenuItem;
    this.userImage = userImage;
    this.userName = userName;
    this.wakeMenuItem = wakeMenuItem;
    this.wakeUpIconSwitch = wakeUpIconSwitch;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the drawer root is returned unattached with no parent
   * layout params.
   */
  @NonNull
  public static NavHeaderHomePageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderHomePageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so the parent only supplies layout params; attachToParent true with a
    // null parent throws at addView.
    View root = inflater.inflate(R.layout.nav_header_home_page, parent, false);
    // When true, the root is appended as the parent's last child; bind sees the same view either
    // way.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any addView, so if bind throws, the inflated view has already been added
    // to the parent.
    return bind(root);
  }

  @NonNull
  public static NavHeaderHomePageBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and id is set before each one, so a break names the first
    // absent view.
    missingId: {
      // findChildViewById returns its result as the local's type, so a view under this id of
      // another class throws ClassCastException here instead of reaching the missing-id path.
      id = R.id.accessibility_toggle;
      SwitchCompat accessibilityToggle = ViewBindings.findChildViewById(rootView, id);
      if (accessibilityToggle == null) {
        break missingId;
      }

      id = R.id.accessibility_toggle_layout;
      LinearLayout accessibilityToggleLayout = ViewBindings.findChildViewById(rootView, id);
      if (accessibilityToggleLayout == null) {
        break missingId;
      }

      id = R.id.account_settings_menu_item;
      TextView accountSettingsMenuItem = ViewBindings.findChildViewById(rootView, id);
      if (accountSettingsMenuItem == null) {
        break missingId;
      }

      id = R.id.auto_play_menu_item;
      TextView autoPlayMenuItem = ViewBindings.findChildViewById(rootView, id);
      if (autoPlayMenuItem == null) {
        break missingId;
      }

      id = R.id.favorites_menu_item;
      TextView favoritesMenuItem = ViewBindings.findChildViewById(rootView, id);
      if (favoritesMenuItem == null) {
        break missingId;
      }

      id = R.id.follow_menu_item;
      TextView followMenuItem = ViewBindings.findChildViewById(rootView, id);
      if (followMenuItem == null) {
        break missingId;
      }

      id = R.id.help_menu_item;
      TextView helpMenuItem = ViewBindings.findChildViewById(rootView, id);
      if (helpMenuItem == null) {
        break missingId;
      }

      id = R.id.international_menu_item;
      TextView internationalMenuItem = ViewBindings.findChildViewById(rootView, id);
      if (internationalMenuItem == null) {
        break missingId;
      }

      id = R.id.language_menu_item;
      TextView languageMenuItem = ViewBindings.findChildViewById(rootView, id);
      if (languageMenuItem == null) {
        break missingId;
      }

      id = R.id.logout_menu_item;
      TextView logoutMenuItem = ViewBindings.findChildViewById(rootView, id);
      if (logoutMenuItem == null) {
        break missingId;
      }

      // If two views shared an id, the first match in tree order would be bound, since each search
      // stops at the first hit.
      id = R.id.sign_in;
      TextView signIn = ViewBindings.findChildViewById(rootView, id);
      if (signIn == null) {
        break missingId;
      }

      id = R.id.sign_in_signup_menu_item;
      LinearLayout signInSignupMenuItem = ViewBindings.findChildViewById(rootView, id);
      if (signInSignupMenuItem == null) {
        break missingId;
      }

      id = R.id.sign_up;
      TextView signUp = ViewBindings.findChildViewById(rootView, id);
      if (signUp == null) {
        break missingId;
      }

      id = R.id.sleep_menu_item;
      TextView sleepMenuItem = ViewBindings.findChildViewById(rootView, id);
      if (sleepMenuItem == null) {
        break missingId;
      }

      id = R.id.smart_tones_wallet_menu_item;
      TextView smartTonesWalletMenuItem = ViewBindings.findChildViewById(rootView, id);
      if (smartTonesWalletMenuItem == null) {
        break missingId;
      }

      // Example: if the layout lacked user_image but every earlier view existed, id is
      // R.id.user_image when the break runs, and the message names that id.
      id = R.id.user_image;
      ImageView userImage = ViewBindings.findChildViewById(rootView, id);
      if (userImage == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.wake_menu_item;
      LinearLayout wakeMenuItem = ViewBindings.findChildViewById(rootView, id);
      if (wakeMenuItem == null) {
        break missingId;
      }

      // Last lookup; getting past it means all nineteen views were found.
      id = R.id.wake_up_icon_switch;
      SwitchCompat wakeUpIconSwitch = ViewBindings.findChildViewById(rootView, id);
      if (wakeUpIconSwitch == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ScrollView, even after every
      // lookup passed; argument order must follow the constructor, since many parameters share the
      // TextView type and a swap would still compile.
      return new NavHeaderHomePageBinding((ScrollView) rootView, accessibilityToggle,
          accessibilityToggleLayout, accountSettingsMenuItem, autoPlayMenuItem, favoritesMenuItem,
          followMenuItem, helpMenuItem, internationalMenuItem, languageMenuItem, logoutMenuItem,
          signIn, signInSignupMenuItem, signUp, sleepMenuItem, smartTonesWalletMenuItem, userImage,
          userName, wakeMenuItem, wakeUpIconSwitch);
    }
    // Reached only through a break, so id holds the id of the lookup that failed; throwing here
    // means no partly filled binding is ever returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
