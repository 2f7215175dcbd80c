/*
 * Binds R.layout.app_bar_home, whose root is a CoordinatorLayout, to typed fields for its toolbar,
 * title texts, animation icon and search bar. The inflate overloads build the tree and delegate to
 * bind. ActivityMainBinding instead calls bind directly on its included appBarLayoutHome view, so
 * the same bind path serves both a standalone inflate and an include. bind checks eight children
 * in field order and throws on the first missing one, so a returned binding always has every field
 * set.
 */
package com.calteto.radiofx_kernel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.calteto.radiofx_kernel.R;

/**
 * Holds the views of R.layout.app_bar_home: the toolbar with the station name and school, the
 * now-playing icon and the station search bar.
 */
public final class AppBarHomeBinding implements ViewBinding {
  /**
   * getRoot returns this view, which is the one to pass to setContentView or add to a parent.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView clearSearch;

  @NonNull
  public final LottieAnimationView nowPlayingAnimIcon;

  @NonNull
  public final LinearLayout searchBarContainer;

  @NonNull
  public final EditText searchSrcText;

  @NonNull
  public final TextView textName;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout toolbarContainerOuter;

  /**
   * Private, so instances come only from bind after all eight lookups have succeeded.
   */
  private AppBarHomeBinding(@NonNull CoordinatorLayout rootView, @NonNull ImageView clearSearch,
      @NonNull LottieAnimationView nowPlayingAnimIcon, @NonNull LinearLayout searchBarContainer,
      @NonNull EditText searchSrcText, @NonNull TextView textName, @NonNull TextView textTitle,
      @NonNull Toolbar toolbar, @NonNull LinearLayout toolbarContainerOuter) {
    this.rootView = rootView;
    this.clearSearch = clearSearch;
    this.nowPlayingAnimIcon = nowPlayingAnimIcon;
    this.searchBarContainer = searchBarContainer;
    this.searchSrcText = searchSrcText;
    this.textName = textName;
    this.textTitle = textTitle;
    this.toolbar = toolbar;
    this.toolbarContainerOuter = toolbarContainerOuter;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppBarHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the caller must place getRoot() in the hierarchy
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppBarHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so the parent only supplies layout params; attachToParent true with a
    // null parent throws at addView.
    View root = inflater.inflate(R.layout.app_bar_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppBarHomeBinding bind(@NonNull View rootView) {
    // Declared before the labelled block so its last value survives a break and names the missing
    // view in the exception.
    int id;
    // Lookups run in field order and id is set before each one, so a break names the first
    // absent view.
    missingId: {
      id = R.id.clear_search;
      ImageView clearSearch = ViewBindings.findChildViewById(rootView, id);
      if (clearSearch == null) {
        break missingId;
      }

      // ActivityStwebviewBinding looks up this same id, but each bind searches only its own
      // rootView, so the two layouts resolve it to different views.
      id = R.id.now_playing_anim_icon;
      LottieAnimationView nowPlayingAnimIcon = ViewBindings.findChildViewById(rootView, id);
      if (nowPlayingAnimIcon == null) {
        break missingId;
      }

      id = R.id.search_bar_container;
      LinearLayout searchBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchBarContainer == null) {
        break missingId;
      }

      id = R.id.search_src_text;
      EditText searchSrcText = ViewBindings.findChildViewById(rootView, id);
      if (searchSrcText == null) {
        break missingId;
      }

      id = R.id.text_name;
      TextView textName = ViewBindings.findChildViewById(rootView, id);
      if (textName == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // R.id.toolbar is also looked up by ActivityStwebviewBinding; the lookup is scoped to this
      // rootView, so the shared id does not collide.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_container_outer;
      LinearLayout toolbarContainerOuter = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContainerOuter == null) {
        break missingId;
      }

      // The cast needs the layout root to be a CoordinatorLayout; another root type throws
      // ClassCastException after every child has been found.
      return new AppBarHomeBinding((CoordinatorLayout) rootView, clearSearch, nowPlayingAnimIcon,
          searchBarContainer, searchSrcText, textName, textTitle, toolbar, toolbarContainerOuter);
    }
    // For example, if search_src_text is absent, clear_search, now_playing_anim_icon and
    // search_bar_container are found first, id holds R.id.search_src_text, and its full resource
    // name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
