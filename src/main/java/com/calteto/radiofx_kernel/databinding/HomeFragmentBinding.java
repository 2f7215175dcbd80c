/*
 * Turns an inflated home_fragment layout into an object whose final fields hold its RelativeLayout
 * root, the player, seek, logo and menu views found by id, and child binding objects for three
 * included sub-layouts. Both inflate overloads inflate detached, optionally add the root to the
 * given parent, and then call bind. bind walks a fixed sequence of id lookups and builds the
 * instance only after every one returned a view. The first absent id ends the walk and is named in
 * a NullPointerException. Each included section is found by its root id and handed to its own bind
 * method, giving the contestViewLayout, fixedItemLayout and pollViewLayout fields.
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
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.DefaultTimeBar;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.ui.customviews.CircleMenuLayout;
import com.calteto.radiofx_kernel.ui.customviews.LogoView;
import com.calteto.radiofx_kernel.ui.customviews.SquareImageView;

/**
 * Only bind constructs instances, so each field of a held instance refers to a view from one tree,
 * and the nested bindings wrap sub-trees of that same tree.
 */
public final class HomeFragmentBinding implements ViewBinding {
  /**
   * The inflated top view, exposed only via getRoot; bind passes rootView for this field and for
   * activityNowPlaying, so both hold the same object.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Not a separate child: bind fills it by casting rootView itself, so changing its properties
   * changes the root that getRoot returns.
   */
  @NonNull
  public final RelativeLayout activityNowPlaying;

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
  public final FrameLayout containerView;

  /**
   * A nested binding rather than a view: bind finds the included layout's root by the
   * contestViewLayout id and lets ContestViewBinding.bind resolve the views inside it.
   */
  @NonNull
  public final ContestViewBinding contestViewLayout;

  @NonNull
  public final LinearLayout contestsLayouts;

  @NonNull
  public final DefaultTimeBar exoProgress;

  /**
   * Nested binding built by LayoutChatFixedItemBinding.bind from the view with id
   * fixed_item_layout.
   */
  @NonNull
  public final LayoutChatFixedItemBinding fixedItemLayout;

  @NonNull
  public final ImageView goLiveLayout;

  @NonNull
  public final ImageView goLiveLayoutLive;

  @NonNull
  public final ImageView imageLine;

  @NonNull
  public final LogoView logoView;

  @NonNull
  public final ImageView mainImage;

  @NonNull
  public final ImageView mainLogo;

  @NonNull
  public final ImageView playPauseButton;

  @NonNull
  public final ConstraintLayout playPausePodcastView;

  @NonNull
  public final ConstraintLayout playPausePodcastViewLive;

  @NonNull
  public final FrameLayout playerControlView;

  @NonNull
  public final SeekBar playerProgress;

  @NonNull
  public final LinearLayout playerView;

  /**
   * A media3 PlayerView taken from the layout; this class only locates it and does not connect any
   * player to it.
   */
  @NonNull
  public final PlayerView playerViewLayoutContainer;

  @NonNull
  public final RelativeLayout playerViewVideo;

  @NonNull
  public final ImageView podcastButton;

  /**
   * Nested binding built by PollViewBinding.bind from the view with id pollViewLayout.
   */
  @NonNull
  public final PollViewBinding pollViewLayout;

  /**
   * Typed as plain View, so any view class under the positionView id satisfies bind; most other
   * fields demand their declared subclass.
   */
  @NonNull
  public final View positionView;

  @NonNull
  public final CardView secondLogo;

  /**
   * Distinct from playerProgress: the two SeekBar fields come from different ids and refer to
   * different views.
   */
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
  public final LinearLayout timeLayout;

  @NonNull
  public final TextView trackName;

  @NonNull
  public final TextView tvCurrentTime;

  @NonNull
  public final TextView tvTotalTime;

  /**
   * Plain assignment. The argument order must match the call at the end of bind, because many
   * neighbouring parameters share a type and a swap would still compile.
   */
  private HomeFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout activityNowPlaying, @NonNull ImageButton btnBackward,
      @NonNull ImageButton btnBackwardLive, @NonNull ImageButton btnForward,
      @NonNull ImageButton btnForwardLive, @NonNull ImageButton btnFullScreen,
      @NonNull ImageButton btnNext, @NonNull ImageButton btnPlayPause,
      @NonNull ImageButton btnPlayPauseLive, @NonNull ImageButton btnPrevious,
      @NonNull SquareImageView circleMenuCenter, @NonNull CircleMenuLayout circularMenu,
      @NonNull FrameLayout containerView, @NonNull ContestViewBinding contestViewLayout,
      @NonNull LinearLayout contestsLayouts, @NonNull DefaultTimeBar exoProgress,
      @NonNull LayoutChatFixedItemBinding fixedItemLayout, @NonNull ImageView goLiveLayout,
      @NonNull ImageView goLiveLayoutLive, @NonNull ImageView imageLine,
      @NonNull LogoView logoView, @NonNull ImageView mainImage, @NonNull ImageView mainLogo,
      @NonNull ImageView playPauseButton, @NonNull ConstraintLayout playPausePodcastView,
      @NonNull ConstraintLayout playPausePodcastViewLive, @NonNull FrameLayout playerControlView,
      @NonNull SeekBar playerProgress, @NonNull LinearLayout playerView,
      @NonNull PlayerView playerViewLayoutContainer, @NonNull RelativeLayout playerViewVideo,
      @NonNull ImageView podcastButton, @NonNull PollViewBinding pollViewLayout,
      @NonNull View positionView, @NonNull CardView secondLogo, @NonNull SeekBar seekBar,
      @NonNull ImageView share, @NonNull FrameLayout stationLogoContainer,
      @NonNull ImageView stationLogoImageView, @NonNull ImageView stationLogoImageViewArt,
      @NonNull LinearLayout timeLayout, @NonNull TextView trackName,
      @NonNull TextView tvCurrentTime, @NonNull TextView tvTotalTime) {
    this.rootView = rootView;
    this.activityNowPlaying = activityNowPlaying;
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
    this.containerView = containerView;
    this.contestViewLayout = contestViewLayout;
    this.contestsLayouts = contestsLayouts;
    this.exoProgress = exoProgress;
    this.fixedItemLayout = fixedItemLayout;
    this.goLiveLayout = goLiveLayout;
    this.goLiveLayoutLive = goLiveLayoutLive;
    this.imageLine = imageLine;
    this.logoView = logoView;
    this.mainImage = mainImage;
    this.mainLogo = mainLogo;
    this.playPauseButton = playPauseButton;
    this.playPausePodcastView = playPausePodcastView;
    this.playPausePodcastViewLive = playPausePodcastViewLive;
    this.playerControlView = playerControlView;
    this.playerProgress = playerProgress;
    this.playerView = playerView;
    this.playerViewLayoutContainer = playerViewLayoutContainer;
    this.playerViewVideo = playerViewVideo;
    this.podcastButton = podcastButton;
    this.pollViewLayout = pollViewLayout;
    this.positionView = positionView;
    this.secondLogo = secondLogo;
    this.seekBar = seekBar;
    this.share = share;
    this.stationLogoContainer = stationLogoContainer;
    this.stationLogoImageView = stationLogoImageView;
    this.stationLogoImageViewArt = stationLogoImageViewArt;
    this.timeLayout = timeLayout;
    this.trackName = trackName;
    this.tvCurrentTime = tvCurrentTime;
    this.tvTotalTime = tvTotalTime;
  }

  /**
   * Returns the same object that is stored in activityNowPlaying.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes have nothing to resolve against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaches by hand instead of passing true, because LayoutInflater with attachToRoot true
    // returns the parent, not the inflated RelativeLayout that bind must cast.
    View root = inflater.inflate(R.layout.home_fragment, parent, false);
    // With attachToParent true the parent must be non-null, or addView is called on null and
    // throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Does no inflation: it searches below an existing root for every required id and fails on the
   * first one absent, so this sequence and the layout file must change together when ids are added
   * or removed.
   */
  @NonNull
  public static HomeFragmentBinding bind(@NonNull View rootView) {
    // Any missing view leaves the block with its id kept for the error below.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a RelativeLayout fails at once
      // with ClassCastException rather than with the missing-view error.
      RelativeLayout activityNowPlaying = (RelativeLayout) rootView;

      id = R.id.btnBackward;
      // findChildViewById is generic, so assigning its result to a typed local inserts a cast; a
      // view with this id but another class throws ClassCastException instead of counting as
      // missing.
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

      // SquareImageView and CircleMenuLayout are the app's own view classes; the view under each
      // id must be an instance of them or the typed assignment fails.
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

      id = R.id.containerView;
      FrameLayout containerView = ViewBindings.findChildViewById(rootView, id);
      if (containerView == null) {
        break missingId;
      }

      id = R.id.contestViewLayout;
      // Fetched as plain View because only the include's root is checked here; its inner views are
      // resolved by ContestViewBinding.bind once this null check passes.
      View contestViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (contestViewLayout == null) {
        break missingId;
      }
      // Called in the middle of the walk, so any exception from it surfaces before the later ids
      // below are tried.
      ContestViewBinding binding_contestViewLayout = ContestViewBinding.bind(contestViewLayout);

      id = R.id.contestsLayouts;
      LinearLayout contestsLayouts = ViewBindings.findChildViewById(rootView, id);
      if (contestsLayouts == null) {
        break missingId;
      }

      // The id resource is exo_progress while the field is exoProgress; the layout must declare a
      // DefaultTimeBar under that id.
      id = R.id.exo_progress;
      DefaultTimeBar exoProgress = ViewBindings.findChildViewById(rootView, id);
      if (exoProgress == null) {
        break missingId;
      }

      id = R.id.fixed_item_layout;
      // Same pattern as the contest section: the included root is found first, then its binding is
      // built from it.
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

      id = R.id.imageLine;
      ImageView imageLine = ViewBindings.findChildViewById(rootView, id);
      if (imageLine == null) {
        break missingId;
      }

      id = R.id.logoView;
      LogoView logoView = ViewBindings.findChildViewById(rootView, id);
      if (logoView == null) {
        break missingId;
      }

      id = R.id.mainImage;
      ImageView mainImage = ViewBindings.findChildViewById(rootView, id);
      if (mainImage == null) {
        break missingId;
      }

      id = R.id.mainLogo;
      ImageView mainLogo = ViewBindings.findChildViewById(rootView, id);
      if (mainLogo == null) {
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
      PlayerView playerViewLayoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerViewLayoutContainer == null) {
        break missingId;
      }

      id = R.id.playerViewVideo;
      RelativeLayout playerViewVideo = ViewBindings.findChildViewById(rootView, id);
      if (playerViewVideo == null) {
        break missingId;
      }

      id = R.id.podcastButton;
      ImageView podcastButton = ViewBindings.findChildViewById(rootView, id);
      if (podcastButton == null) {
        break missingId;
      }

      id = R.id.pollViewLayout;
      // Same include pattern again; the poll sub-layout is bound as a whole through
      // PollViewBinding.
      View pollViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (pollViewLayout == null) {
        break missingId;
      }
      PollViewBinding binding_pollViewLayout = PollViewBinding.bind(pollViewLayout);

      id = R.id.positionView;
      View positionView = ViewBindings.findChildViewById(rootView, id);
      if (positionView == null) {
        break missingId;
      }

      id = R.id.secondLogo;
      CardView secondLogo = ViewBindings.findChildViewById(rootView, id);
      if (secondLogo == null) {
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

      id = R.id.timeLayout;
      LinearLayout timeLayout = ViewBindings.findChildViewById(rootView, id);
      if (timeLayout == null) {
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
      // Last lookup; reaching the return below means every id above resolved.
      TextView tvTotalTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalTime == null) {
        break missingId;
      }

      // rootView appears twice, once as the private root and once as activityNowPlaying, and the
      // three binding_ objects fill the nested binding fields in place of raw views.
      return new HomeFragmentBinding((RelativeLayout) rootView, activityNowPlaying, btnBackward,
          btnBackwardLive, btnForward, btnForwardLive, btnFullScreen, btnNext, btnPlayPause,
          btnPlayPauseLive, btnPrevious, circleMenuCenter, circularMenu, containerView,
          binding_contestViewLayout, contestsLayouts, exoProgress, binding_fixedItemLayout,
          goLiveLayout, goLiveLayoutLive, imageLine, logoView, mainImage, mainLogo, playPauseButton,
          playPausePodcastView, playPausePodcastViewLive, playerControlView, playerProgress,
          playerView, playerViewLayoutContainer, playerViewVideo, podcastButton,
          binding_pollViewLayout, positionView, secondLogo, seekBar, share, stationLogoContainer,
          stationLogoImageView, stationLogoImageViewArt, timeLayout, trackName, tvCurrentTime,
          tvTotalTime);
    }
    // Reached only through a break; getResourceName maps the stored int id to a package:type/entry
    // name, so an absent tvTotalTime gives a message ending in id/tvTotalTime.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException marks the missing view, and its message carries the resource name
    // rather than the int id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
