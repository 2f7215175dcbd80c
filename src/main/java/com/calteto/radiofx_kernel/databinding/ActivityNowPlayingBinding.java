/*
 * Binds the now-playing screen's inflated layout to typed references, so callers reach its views
 * through fields instead of repeated id lookups. The two inflate methods build the view tree from
 * R.layout.activity_now_playing and pass its root to bind. bind finds every required child by id,
 * wraps six included sub-layouts in their own binding classes, and only then calls the private
 * constructor. Construction happens only after every lookup has succeeded, so a returned binding
 * has no null field. If any id cannot be found, bind throws instead of returning a partial object.
 * getRoot hands back the root DrawerLayout.
 */
package com.calteto.radiofx_kernel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.media3.ui.DefaultTimeBar;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.ui.customviews.CircleMenuLayout;
import com.calteto.radiofx_kernel.ui.customviews.LogoView;
import com.calteto.radiofx_kernel.ui.customviews.SquareImageView;

/**
 * The constructor is private, so bind is the only way to get an instance. Every field is final, so
 * a freshly inflated layout needs a fresh binding rather than reassigned fields.
 */
public final class ActivityNowPlayingBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind stores this same object in drawerLayout as well, so both fields
   * refer to one view.
   */
  @NonNull
  private final DrawerLayout rootView;

  /**
   * Found by id inside the root, unlike drawerLayout, so this RelativeLayout is a descendant and
   * not the root itself.
   */
  @NonNull
  public final RelativeLayout activityNowPlaying;

  @NonNull
  public final RelativeLayout appBarLayout;

  @NonNull
  public final ImageButton btnBackward;

  @NonNull
  public final ImageButton btnBackwardLive;

  @NonNull
  public final ImageButton btnForward;

  @NonNull
  public final ImageButton btnForwardLive;

  @NonNull
  public final ImageButton btnFullScreen;

  @NonNull
  public final ImageButton btnNext;

  @NonNull
  public final ImageButton btnPlayPause;

  @NonNull
  public final ImageButton btnPlayPauseLive;

  @NonNull
  public final ImageButton btnPrevious;

  @NonNull
  public final SquareImageView circleMenuCenter;

  @NonNull
  public final CircleMenuLayout circularMenu;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final FrameLayout containerView;

  /**
   * Holds the binding of an included sub-layout rather than a View. bind finds the include's root
   * by id and hands it to ContestViewBinding.bind, so that layout's own children are reached
   * through this object.
   */
  @NonNull
  public final ContestViewBinding contestViewLayout;

  @NonNull
  public final LinearLayout contestsLayouts;

  @NonNull
  public final ImageView download;

  /**
   * Not looked up by id: bind casts the root view itself into this field, so it is the same object
   * getRoot() returns.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  /**
   * Found under R.id.exo_progress, an id not spelled like the field name.
   */
  @NonNull
  public final DefaultTimeBar exoProgress;

  @NonNull
  public final ImageView favoriteIcon;

  /**
   * Nested binding for the include found under R.id.fixed_item_layout, built with
   * LayoutChatFixedItemBinding.bind.
   */
  @NonNull
  public final LayoutChatFixedItemBinding fixedItemLayout;

  @NonNull
  public final ImageView goLiveLayout;

  @NonNull
  public final ImageView goLiveLayoutLive;

  @NonNull
  public final LinearLayout layoutIcons;

  @NonNull
  public final LinearLayout layoutTitles;

  @NonNull
  public final LogoView logoView;

  @NonNull
  public final ImageView menuIcon;

  /**
   * Nested binding for the header include found under R.id.navHeader. This is a separate lookup
   * from navView below.
   */
  @NonNull
  public final NavHeaderHomePageBinding navHeader;

  @NonNull
  public final NavigationView navView;

  @NonNull
  public final ImageView playPauseButton;

  @NonNull
  public final ConstraintLayout playPausePodcastView;

  @NonNull
  public final ConstraintLayout playPausePodcastViewLive;

  @NonNull
  public final FrameLayout playerControlView;

  /**
   * One of two SeekBars bound here, found under R.id.playerProgress. seekBar is found under
   * R.id.seekBar; a view carries one id, so the two fields never alias the same view.
   */
  @NonNull
  public final SeekBar playerProgress;

  @NonNull
  public final LinearLayout playerView;

  @NonNull
  public final PlayerView playerViewLayoutContainer;

  @NonNull
  public final RelativeLayout playerViewVideo;

  @NonNull
  public final PollViewBinding pollViewLayout;

  /**
   * Typed as a plain View, so any view class carrying this id is accepted.
   */
  @NonNull
  public final View positionView;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final ImageView share;

  @NonNull
  public final FrameLayout stationLogoContainer;

  @NonNull
  public final ImageView stationLogoImageView;

  @NonNull
  public final ImageView stationLogoImageViewArt;

  @NonNull
  public final TextView stationName;

  @NonNull
  public final TextView stationSchoolName;

  @NonNull
  public final LinearLayout timeLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView trackName;

  @NonNull
  public final TextView tvCurrentTime;

  @NonNull
  public final TextView tvTotalTime;

  /**
   * The include under R.id.videoLayout is bound with AdsViewBinding, so its children are read
   * through that class.
   */
  @NonNull
  public final AdsViewBinding videoLayout;

  /**
   * Nested binding for the include under R.id.webViewPlayer. It is looked up last, so it is
   * reached only after every other id has been found.
   */
  @NonNull
  public final WebpageviewplayerBinding webViewPlayer;

  /**
   * Takes its arguments purely by position, in the order bind collects them. Many neighbours share
   * a type, such as the nine ImageButtons or the run of ImageViews. Swapping two of them would
   * still compile while wiring fields to the wrong views.
   */
  private ActivityNowPlayingBinding(@NonNull DrawerLayout rootView,
      @NonNull RelativeLayout activityNowPlaying, @NonNull RelativeLayout appBarLayout,
      @NonNull ImageButton btnBackward, @NonNull ImageButton btnBackwardLive,
      @NonNull ImageButton btnForward, @NonNull ImageButton btnForwardLive,
      @NonNull ImageButton btnFullScreen, @NonNull ImageButton btnNext,
      @NonNull ImageButton btnPlayPause, @NonNull ImageButton btnPlayPauseLive,
      @NonNull ImageButton btnPrevious, @NonNull SquareImageView circleMenuCenter,
      @NonNull CircleMenuLayout circularMenu, @NonNull ImageView closeIcon,
      @NonNull FrameLayout containerView, @NonNull ContestViewBinding contestViewLayout,
      @NonNull LinearLayout contestsLayouts, @NonNull ImageView download,
      @NonNull DrawerLayout drawerLayout, @NonNull DefaultTimeBar exoProgress,
      @NonNull ImageView favoriteIcon, @NonNull LayoutChatFixedItemBinding fixedItemLayout,
      @NonNull ImageView goLiveLayout, @NonNull ImageView goLiveLayoutLive,
      @NonNull LinearLayout layoutIcons, @NonNull LinearLayout layoutTitles,
      @NonNull LogoView logoView, @NonNull ImageView menuIcon,
      @NonNull NavHeaderHomePageBinding navHeader, @NonNull NavigationView navView,
      @NonNull ImageView playPauseButton, @NonNull ConstraintLayout playPausePodcastView,
      @NonNull ConstraintLayout playPausePodcastViewLive,
      @NonNull FrameLayout playerControlView, @NonNull SeekBar playerProgress,
      @NonNull LinearLayout playerView, @NonNull PlayerView playerViewLayoutContainer,
      @NonNull RelativeLayout playerViewVideo, @NonNull PollViewBinding pollViewLayout,
      @NonNull View positionView, @NonNull SeekBar seekBar, @NonNull ImageView share,
      @NonNull FrameLayout stationLogoContainer, @NonNull ImageView stationLogoImageView,
      @NonNull ImageView stationLogoImageViewArt, @NonNull TextView stationName,
      @NonNull TextView stationSchoolName, @NonNull LinearLayout timeLayout,
      @NonNull Toolbar toolbar, @NonNull TextView trackName, @NonNull TextView tvCurrentTime,
      @NonNull TextView tvTotalTime, @NonNull AdsViewBinding videoLayout,
      @NonNull WebpageviewplayerBinding webViewPlayer) {
    // Plain reference assignments. The binding points at the same view objects that live under
    // rootView, so holding the binding keeps that whole tree reachable.
    this.rootView = rootView;
    this.activityNowPlaying = activityNowPlaying;
    this.appBarLayout = appBarLayout;
    this.btnBackward = btnBackward;
    this.btnBackwardLive = btnBackwardLive;
    this.btnForward = btnForward;
    this.btnForwardLive = btnForwardLive;
    this.btnFullScreen = btnFullScreen;
    this.btnNext = btnNext;
    this.btnPlayPause = btnPlayPause;
    this.btnPlayPauseLive = btnPlayPauseLive;
    this.btnPrevious = btnPrevious;
    this.circleMenuCenter = circleMenuCenter;
    this.circularMenu = circularMenu;
    this.closeIcon = closeIcon;
    this.containerView = containerView;
    this.contestViewLayout = contestViewLayout;
    this.contestsLayouts = contestsLayouts;
    this.download = download;
    this.drawerLayout = drawerLayout;
    this.exoProgress = exoProgress;
    this.favoriteIcon = favoriteIcon;
    this.fixedItemLayout = fixedItemLayout;
    this.goLiveLayout = goLiveLayout;
    this.goLiveLayoutLive = goLiveLayoutLive;
    this.layoutIcons = layoutIcons;
    this.layoutTitles = layoutTitles;
    this.logoView = logoView;
    this.menuIcon = menuIcon;
    this.navHeader = navHeader;
    this.navView = navView;
    this.playPauseButton = playPauseButton;
    this.playPausePodcastView = playPausePodcastView;
    this.playPausePodcastViewLive = playPausePodcastViewLive;
    this.playerControlView = playerControlView;
    this.playerProgress = playerProgress;
    this.playerView = playerView;
    this.playerViewLayoutContainer = playerViewLayoutContainer;
    this.playerViewVideo = playerViewVideo;
    this.pollViewLayout = pollViewLayout;
    this.positionView = positionView;
    this.seekBar = seekBar;
    this.share = share;
    this.stationLogoContainer = stationLogoContainer;
    this.stationLogoImageView = stationLogoImageView;
    this.stationLogoImageViewArt = stationLogoImageViewArt;
    this.stationName = stationName;
    this.stationSchoolName = stationSchoolName;
    this.timeLayout = timeLayout;
    this.toolbar = toolbar;
    this.trackName = trackName;
    this.tvCurrentTime = tvCurrentTime;
    this.tvTotalTime = tvTotalTime;
    this.videoLayout = videoLayout;
    this.webViewPlayer = webViewPlayer;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    // The outermost view of the inflated layout, as ViewBinding requires. It is the same object as
    // drawerLayout.
    return rootView;
  }

  @NonNull
  public static ActivityNowPlayingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout attributes have no parent to be resolved
    // against. The caller must attach getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNowPlayingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when attachToParent is true. parent is still
    // passed so the root gets layout parameters that fit it, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_now_playing, parent, false);
    // With attachToParent true and a null parent, addView is called on null and throws a
    // NullPointerException, so parent is required in that case.
    if (attachToParent) {
      parent.addView(root);
    }
    // All lookups and their checks live in bind, so both inflate overloads fail the same way when
    // an id is absent.
    return bind(root);
  }

  /**
   * Resolves every required view under rootView and builds the binding. rootView must be a
   * DrawerLayout, because bind casts it for both the root field and drawerLayout. That cast runs
   * only after the lookups before it have passed, so an absent earlier id produces the
   * NullPointerException below instead of a ClassCastException.
   */
  @NonNull
  public static ActivityNowPlayingBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one ends the lookup.
    int id;
    // id is declared outside this labeled block and set just before each lookup. After any break
    // it still names the view that was not found, and the code after the block uses it to build
    // the error.
    missingId: {
      id = R.id.activity_now_playing;
      // The generic result is assigned straight to the declared type. A view with the right id but
      // a different class therefore fails with a ClassCastException at this assignment, not at a
      // later use.
      RelativeLayout activityNowPlaying = ViewBindings.findChildViewById(rootView, id);
      if (activityNowPlaying == null) {
        break missingId;
      }

      id = R.id.appBarLayout;
      RelativeLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.btnBackward;
      ImageButton btnBackward = ViewBindings.findChildViewById(rootView, id);
      if (btnBackward == null) {
        break missingId;
      }

      id = R.id.btnBackwardLive;
      ImageButton btnBackwardLive = ViewBindings.findChildViewById(rootView, id);
      if (btnBackwardLive == null) {
        break missingId;
      }

      id = R.id.btnForward;
      ImageButton btnForward = ViewBindings.findChildViewById(rootView, id);
      if (btnForward == null) {
        break missingId;
      }

      id = R.id.btnForwardLive;
      ImageButton btnForwardLive = ViewBindings.findChildViewById(rootView, id);
      if (btnForwardLive == null) {
        break missingId;
      }

      id = R.id.btnFullScreen;
      ImageButton btnFullScreen = ViewBindings.findChildViewById(rootView, id);
      if (btnFullScreen == null) {
        break missingId;
      }

      id = R.id.btnNext;
      ImageButton btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btnPlayPause;
      ImageButton btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.btnPlayPauseLive;
      ImageButton btnPlayPauseLive = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPauseLive == null) {
        break missingId;
      }

      id = R.id.btnPrevious;
      ImageButton btnPrevious = ViewBindings.findChildViewById(rootView, id);
      if (btnPrevious == null) {
        break missingId;
      }

      id = R.id.circleMenuCenter;
      SquareImageView circleMenuCenter = ViewBindings.findChildViewById(rootView, id);
      if (circleMenuCenter == null) {
        break missingId;
      }

      id = R.id.circularMenu;
      CircleMenuLayout circularMenu = ViewBindings.findChildViewById(rootView, id);
      if (circularMenu == null) {
        break missingId;
      }

      id = R.id.closeIcon;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = R.id.containerView;
      FrameLayout containerView = ViewBindings.findChildViewById(rootView, id);
      if (containerView == null) {
        break missingId;
      }

      id = R.id.contestViewLayout;
      // An include is fetched as a plain View first, because only its root id is known here. The
      // null check runs before that view is wrapped.
      View contestViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (contestViewLayout == null) {
        break missingId;
      }
      // The nested bind resolves the include's own children. Any exception it throws leaves this
      // method at once and bypasses the missing-view message built below.
      ContestViewBinding binding_contestViewLayout = ContestViewBinding.bind(contestViewLayout);

      id = R.id.contestsLayouts;
      LinearLayout contestsLayouts = ViewBindings.findChildViewById(rootView, id);
      if (contestsLayouts == null) {
        break missingId;
      }

      id = R.id.download;
      ImageView download = ViewBindings.findChildViewById(rootView, id);
      if (download == null) {
        break missingId;
      }

      // The drawer is the root itself, so there is no id to look up and no null check.
      // findChildViewById searches inside rootView, so the root could not be found that way.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      // The id is exo_progress, spelled with an underscore, while the field is exoProgress.
      id = R.id.exo_progress;
      DefaultTimeBar exoProgress = ViewBindings.findChildViewById(rootView, id);
      if (exoProgress == null) {
        break missingId;
      }

      id = R.id.favoriteIcon;
      ImageView favoriteIcon = ViewBindings.findChildViewById(rootView, id);
      if (favoriteIcon == null) {
        break missingId;
      }

      id = R.id.fixed_item_layout;
      // Fetched as a plain View like the other includes, then wrapped just below once it is known
      // to exist.
      View fixedItemLayout = ViewBindings.findChildViewById(rootView, id);
      if (fixedItemLayout == null) {
        break missingId;
      }
      LayoutChatFixedItemBinding binding_fixedItemLayout = LayoutChatFixedItemBinding.bind(fixedItemLayout);

      id = R.id.goLiveLayout;
      ImageView goLiveLayout = ViewBindings.findChildViewById(rootView, id);
      if (goLiveLayout == null) {
        break missingId;
      }

      id = R.id.goLiveLayoutLive;
      ImageView goLiveLayoutLive = ViewBindings.findChildViewById(rootView, id);
      if (goLiveLayoutLive == null) {
        break missingId;
      }

      id = R.id.layoutIcons;
      LinearLayout layoutIcons = ViewBindings.findChildViewById(rootView, id);
      if (layoutIcons == null) {
        break missingId;
      }

      id = R.id.layoutTitles;
      LinearLayout layoutTitles = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitles == null) {
        break missingId;
      }

      id = R.id.logoView;
      LogoView logoView = ViewBindings.findChildViewById(rootView, id);
      if (logoView == null) {
        break missingId;
      }

      id = R.id.menu_icon;
      ImageView menuIcon = ViewBindings.findChildViewById(rootView, id);
      if (menuIcon == null) {
        break missingId;
      }

      id = R.id.navHeader;
      // The header is looked up before nav_view. This order only affects which id an error names
      // when both are absent.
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

      id = R.id.playPauseButton;
      ImageView playPauseButton = ViewBindings.findChildViewById(rootView, id);
      if (playPauseButton == null) {
        break missingId;
      }

      id = R.id.playPausePodcastView;
      ConstraintLayout playPausePodcastView = ViewBindings.findChildViewById(rootView, id);
      if (playPausePodcastView == null) {
        break missingId;
      }

      id = R.id.playPausePodcastViewLive;
      ConstraintLayout playPausePodcastViewLive = ViewBindings.findChildViewById(rootView, id);
      if (playPausePodcastViewLive == null) {
        break missingId;
      }

      id = R.id.playerControlView;
      FrameLayout playerControlView = ViewBindings.findChildViewById(rootView, id);
      if (playerControlView == null) {
        break missingId;
      }

      id = R.id.playerProgress;
      SeekBar playerProgress = ViewBindings.findChildViewById(rootView, id);
      if (playerProgress == null) {
        break missingId;
      }

      id = R.id.playerView;
      LinearLayout playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.playerViewLayoutContainer;
      // Only a reference to the media3 PlayerView is kept; binding it here attaches no player to
      // it.
      PlayerView playerViewLayoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerViewLayoutContainer == null) {
        break missingId;
      }

      id = R.id.playerViewVideo;
      RelativeLayout playerViewVideo = ViewBindings.findChildViewById(rootView, id);
      if (playerViewVideo == null) {
        break missingId;
      }

      id = R.id.pollViewLayout;
      View pollViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (pollViewLayout == null) {
        break missingId;
      }
      PollViewBinding binding_pollViewLayout = PollViewBinding.bind(pollViewLayout);

      id = R.id.positionView;
      // The plain View type means this assignment cannot fail with a ClassCastException for any
      // view class.
      View positionView = ViewBindings.findChildViewById(rootView, id);
      if (positionView == null) {
        break missingId;
      }

      id = R.id.seekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.share;
      ImageView share = ViewBindings.findChildViewById(rootView, id);
      if (share == null) {
        break missingId;
      }

      id = R.id.station_logo_container;
      FrameLayout stationLogoContainer = ViewBindings.findChildViewById(rootView, id);
      if (stationLogoContainer == null) {
        break missingId;
      }

      id = R.id.stationLogoImageView;
      ImageView stationLogoImageView = ViewBindings.findChildViewById(rootView, id);
      if (stationLogoImageView == null) {
        break missingId;
      }

      id = R.id.stationLogoImageViewArt;
      ImageView stationLogoImageViewArt = ViewBindings.findChildViewById(rootView, id);
      if (stationLogoImageViewArt == null) {
        break missingId;
      }

      // station_name and station_school_name are snake_case ids. As with exo_progress, the field
      // name alone does not give the id to search for.
      id = R.id.station_name;
      TextView stationName = ViewBindings.findChildViewById(rootView, id);
      if (stationName == null) {
        break missingId;
      }

      id = R.id.station_school_name;
      TextView stationSchoolName = ViewBindings.findChildViewById(rootView, id);
      if (stationSchoolName == null) {
        break missingId;
      }

      id = R.id.timeLayout;
      LinearLayout timeLayout = ViewBindings.findChildViewById(rootView, id);
      if (timeLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.trackName;
      TextView trackName = ViewBindings.findChildViewById(rootView, id);
      if (trackName == null) {
        break missingId;
      }

      id = R.id.tvCurrentTime;
      TextView tvCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentTime == null) {
        break missingId;
      }

      id = R.id.tvTotalTime;
      TextView tvTotalTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalTime == null) {
        break missingId;
      }

      id = R.id.videoLayout;
      View videoLayout = ViewBindings.findChildViewById(rootView, id);
      if (videoLayout == null) {
        break missingId;
      }
      AdsViewBinding binding_videoLayout = AdsViewBinding.bind(videoLayout);

      id = R.id.webViewPlayer;
      // Last lookup in the chain; its include is wrapped with WebpageviewplayerBinding before
      // construction.
      View webViewPlayer = ViewBindings.findChildViewById(rootView, id);
      if (webViewPlayer == null) {
        break missingId;
      }
      WebpageviewplayerBinding binding_webViewPlayer = WebpageviewplayerBinding.bind(webViewPlayer);

      // Reached only when every check above has passed, so no argument is null. The order must
      // match the constructor's parameter list exactly, with nested bindings passed in place of
      // their raw include views.
      return new ActivityNowPlayingBinding((DrawerLayout) rootView, activityNowPlaying, appBarLayout,
          btnBackward, btnBackwardLive, btnForward, btnForwardLive, btnFullScreen, btnNext,
          btnPlayPause, btnPlayPauseLive, btnPrevious, circleMenuCenter, circularMenu, closeIcon,
          containerView, binding_contestViewLayout, contestsLayouts, download, drawerLayout,
          exoProgress, favoriteIcon, binding_fixedItemLayout, goLiveLayout, goLiveLayoutLive,
          layoutIcons, layoutTitles, logoView, menuIcon, binding_navHeader, navView, playPauseButton,
          playPausePodcastView, playPausePodcastViewLive, playerControlView, playerProgress,
          playerView, playerViewLayoutContainer, playerViewVideo, binding_pollViewLayout,
          positionView, seekBar, share, stationLogoContainer, stationLogoImageView,
          stationLogoImageViewArt, stationName, stationSchoolName, timeLayout, toolbar, trackName,
          tvCurrentTime, tvTotalTime, binding_videoLayout, binding_webViewPlayer);
    }
    // Only the break path reaches here, and id then holds the last id tried. For example, if
    // btnNext were absent, the first seven lookups succeed and id is R.id.btnNext at the break.
    // getResourceName then returns a package:type/entry name ending in id/btnNext.
    String missingId = rootView.getResources().getResourceName(id);
    // The message names only the first absent view in lookup order. Later ids are never checked,
    // so correcting one can reveal the next on the following run.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
