package com.calteto.radiofx_kernel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calteto.radiofx_kernel.R;
import com.google.android.material.navigation.NavigationView;

/**
 * Holds the views of R.layout.activity_main: the drawer, the app bar, the fragment container, the
 * drawer header and the pre-roll video overlay.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  /**
   * A nested binding, not a view: the included layout's root is appBarLayoutHome.getRoot().
   */
  @NonNull
  public final AppBarHomeBinding appBarLayoutHome;

  /**
   * The same object as the root; the root is exposed under its own layout id.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FrameLayout fragmentContainer;

  /**
   * A nested binding, not a view: the included layout's root is navHeader.getRoot().
   */
  @NonNull
  public final NavHeaderHomePageBinding navHeader;

  @NonNull
  public final NavigationView navView;

  /**
   * A nested binding, not a view: the included layout's root is videoLayout.getRoot().
   */
  @NonNull
  public final AdsViewBinding videoLayout;

  private ActivityMainBinding(@NonNull DrawerLayout rootView,
      @NonNull AppBarHomeBinding appBarLayoutHome, @NonNull DrawerLayout drawerLayout,
      @NonNull FrameLayout fragmentContainer, @NonNull NavHeaderHomePageBinding navHeader,
      @NonNull NavigationView navView, @NonNull AdsViewBinding videoLayout) {
    this.rootView = rootView;
    this.appBarLayoutHome = appBarLayoutHome;
    this.drawerLayout = drawerLayout;
    this.fragmentContainer = fragmentContainer;
    this.navHeader = navHeader;
    this.navView = navView;
    this.videoLayout = videoLayout;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so the parent only supplies layout params; attachToParent true with a
    // null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and id is set before each one, so a break names the first
    // absent view.
    missingId: {
      id = R.id.appBarLayoutHome;
      View appBarLayoutHome = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayoutHome == null) {
        break missingId;
      }
      AppBarHomeBinding binding_appBarLayoutHome = AppBarHomeBinding.bind(appBarLayoutHome);

      // The root is taken by cast, not looked up, because it is not its own child.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.navHeader;
      View navHeader = ViewBindings.findChildViewById(rootView, id);
      if (navHeader == null) {
        break missingId;
      }
      NavHeaderHomePageBinding binding_navHeader = NavHeaderHomePageBinding.bind(navHeader);

      id = R.id.nav_view;
      NavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.videoLayout;
      View videoLayout = ViewBindings.findChildViewById(rootView, id);
      if (videoLayout == null) {
        break missingId;
      }
      AdsViewBinding binding_videoLayout = AdsViewBinding.bind(videoLayout);

      return new ActivityMainBinding((DrawerLayout) rootView, binding_appBarLayoutHome,
          drawerLayout, fragmentContainer, binding_navHeader, navView, binding_videoLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
