package com.calteto.radiofx_kernel.ui.fragments.tabs;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.appcompat.widget.Toolbar;
import com.ad.core.adManager.AdManagerListener;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.calteto.radiofx_kernel.LibCore;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.databinding.HomeFragmentBinding;
import com.calteto.radiofx_kernel.model.Attributes;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.ui.activities.BaseActivity;
import com.calteto.radiofx_kernel.ui.customviews.CircleMenuLayout;
import com.calteto.radiofx_kernel.ui.customviews.bubbleshowcase.BubbleShowCase;
import com.calteto.radiofx_kernel.ui.customviews.bubbleshowcase.BubbleShowCaseBuilder;
import com.calteto.radiofx_kernel.ui.presenters.NowPlayingPresenter;
import com.calteto.radiofx_kernel.ui.views.ChatView;
import com.calteto.radiofx_kernel.ui.views.NowPlayingView;
import com.calteto.radiofx_kernel.utils.Utils;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.inject.Inject;

/**
 * Home tab fragment. Builds the circular menu and its toggle-driven items,
 * positions the menu and its center button against the toolbar and tab layout,
 * and sets up the station-dependent header data.
 */
public class HomeFragment extends RadioInteractorFragment<NowPlayingPresenter, HomeFragmentBinding> implements CircleMenuLayout.OnMenuItemClickListener, NowPlayingView, ChatView, InstallStateUpdatedListener, AdManagerListener {

    private int height;
    /**
     * Chooses whether the tab layout height counts toward the menu's vertical offset.
     */
    private boolean isVideoPlayer;

    /**
     * Must be injected before setUpCircularMenu runs, since every toggle check reads it.
     */
    @Inject
    GlobalAppToggle mGlobalAppToggle;
    /**
     * When null, station colours, the track name and the podcast link item are skipped.
     */
    private UsersMetadata mStation;

    private void setUpData() {
        // This fragment serves several host apps, so some behaviour branches on the package name.
        if (requireContext().getPackageName().equals("com.radiofx.newscasters")) {
            binding.playPauseButton.setVisibility(View.GONE);
        }

        if (requireContext().getPackageName().equals("com.radiofx.gotohealth") || requireContext().getPackageName().equals("com.radiofx.gotohealthdevb") || requireContext().getPackageName().equals("com.radiofx.inflexionpoint")) {
            binding.playPauseButton.setVisibility(View.GONE);
            binding.podcastButton.setVisibility(View.VISIBLE);

            // Posted so the code runs after layout. Before that, getWidth() and
            // getLocationOnScreen() report zeros.
            binding.podcastButton.post(() -> {

                int[] centerCenterOfScreen = new int[2];
                binding.circleMenuCenter.getLocationOnScreen(centerCenterOfScreen);
                // This is a horizontal offset built from the x coordinate at index 0. Example: if
                // the center button starts at x=400 and is 200 wide, its middle is at 500. Halving
                // that gives 250, and a 90-wide podcast button subtracts 60, so the left margin is
                // 190. The integer divisions truncate before the double subtraction, and the cast
                // truncates again.
                int y =
                        (int) ((centerCenterOfScreen[0] + binding.circleMenuCenter.getWidth() / 2) / 2 - binding.podcastButton.getWidth() / 1.5);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) binding.podcastButton.getLayoutParams();
                layoutParams.leftMargin = y;
                binding.podcastButton.setLayoutParams(layoutParams);
            });

            // Looks up a drawable named "podcast" under the app id's package. The lookup yields 0
            // if no such drawable exists.
            int resId = getResources().getIdentifier("podcast", "drawable", LibCore.getCore().getAppId());
            binding.podcastButton.setImageResource(resId);
        }

        if (mStation != null) {
            final Attributes attributes = mStation.getAttributes();

            if (attributes != null) {
                // Color.parseColor throws IllegalArgumentException if the theme string is not a
                // recognised color such as "#RRGGBB" or "#AARRGGBB".
                int stationColor = Color.parseColor(attributes.getStationTheme());
                binding.playerView.setBackgroundColor(stationColor);

                // A TextView scrolls marquee text only while it is selected.
                binding.trackName.setSelected(true);
                // Utils.songInfo is static and set only while null, so any value already there
                // wins. The fallback text reads "school : name".
                if (Utils.songInfo == null)
                    Utils.songInfo = mStation.getAttributes().getStationSchool() + " : " + mStation.getAttributes().getStationName();
                binding.trackName.setText(Utils.songInfo);
                binding.logoView.setProgressColor(stationColor);
                ((BaseActivity) requireActivity()).changeStatusBarColor(stationColor);
            }
        }

    }

    private void setUpCircularMenu() {
        binding.circleMenuCenter.setImageResource(R.drawable.go);
        // ViewGroups skip onDraw by default; this enables the menu's own drawing.
        binding.circularMenu.setWillNotDraw(false);

        // Keys are icon ids and values are tags, so two enabled items that share an icon, such as
        // calendar_wave, video, big, cup or dollar, collapse into one. The later put replaces the
        // tag but keeps the earlier item's position. LinkedHashMap keeps insertion order, so the
        // menu order follows the order of the blocks below. The 7 is only the initial capacity.
        HashMap<Integer /*Menu static icon resource*/, String /*Menu item tag*/> menuItems = new LinkedHashMap<>(7);
        Resources resources;
        try {
            // Loads the resources of the package named by the app id, so drawables that exist only
            // in that package can be looked up below. If no such package is found, this is null.
            resources = requireContext().getPackageManager().getResourcesForApplication(LibCore.getCore().getAppId());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            resources = null;
        }

        if (mGlobalAppToggle.isChatEnabled()) {
            if (requireContext().getPackageName().equals("org.socialradio.mywmee")) {
                menuItems.put(R.drawable.tiktok, "CHAT");
            } else {
                menuItems.put(R.drawable.chat, "CHAT");
            }
        }

        if (mGlobalAppToggle.isCalendarEnabled()) {
            menuItems.put(R.drawable.calendar, "CALENDAR");
        }

        if (mGlobalAppToggle.isPhoneEnabled()) {
            if (requireContext().getPackageName().equals("com.kref.player")) {
                menuItems.put(R.drawable.text, "PHONE");
            } else {
                menuItems.put(R.drawable.phone, "PHONE");
            }
        }

        if (mGlobalAppToggle.isInfoEnabled()) {
            menuItems.put(R.drawable.info, "INFO");
        }

        if (mGlobalAppToggle.isFacebookEnabled()) {
            if (requireContext().getPackageName().equals("com.radiofx.knel")) {
                menuItems.put(R.drawable.ic_shop_card, "FACEBOOK");
            } else {
                menuItems.put(R.drawable.facebook, "FACEBOOK");
            }
        }

        if (mGlobalAppToggle.isTwitterEnabled()) {
            if (requireContext().getPackageName().equals("com.radiofx.ksky")) {
                menuItems.put(R.drawable.twitter_sky, "TWITTER");
            } else if (requireContext().getPackageName().equals("com.radiofx.kemoam")) {
                menuItems.put(R.drawable.big, "TWITTER");
            } else if (requireContext().getPackageName().equals("com.radiofx.b104")) {
                menuItems.put(R.drawable.big, "TWITTER");
            } else if (requireContext().getPackageName().equals("com.radiofx.knel")) {
                menuItems.put(R.drawable.web_link_ic, "TWITTER");
            } else {
                menuItems.put(R.drawable.twitter, "TWITTER");
            }
        }

        if (mGlobalAppToggle.isInstagramEnabled()) {
            if (requireContext().getPackageName().equals("com.radiofx.kemoam")) {
                menuItems.put(R.drawable.sports, "INSTAGRAM");
            } else {
                menuItems.put(R.drawable.instagram, "INSTAGRAM");
            }
        }

        if (mGlobalAppToggle.ismIsVideoStreamEnabled()) {
            menuItems.put(R.drawable.video, "VIDEO_STREAM");
        }

        if (mGlobalAppToggle.isPodcastsEnabled()) {
            //Check if present in target project new icon, if not use icon from library
            int podcastMenuIconFromTarget = resources.getIdentifier("ic_podcasts", "drawable", LibCore.getCore().getAppId());
            if (requireContext().getPackageName().equals("com.radiofx.wokb")) {
                menuItems.put(R.drawable.video, "PODCAST");
            } else if (requireContext().getPackageName().equals("com.radiofx.kbze") || requireContext().getPackageName().equals("com.nia.wkbx")) {
                menuItems.put(R.drawable.radio_chart_drum, "PODCAST");
            } else if (requireContext().getPackageName().equals("com.WAVSAM.WAVSAM")) {
                menuItems.put(R.drawable.video, "PODCAST");
            } else if (podcastMenuIconFromTarget != 0)
                menuItems.put(podcastMenuIconFromTarget, "PODCAST");
            else
                menuItems.put(R.drawable.ic_podcast_vector_24dp, "PODCAST");
        }

        if (mGlobalAppToggle.isYoutubeEnabled()) {
            if (requireContext().getPackageName().equals("com.radiofx.norfolkne")) {
                menuItems.put(R.drawable.big, "YOUTUBE");
            } else {
                menuItems.put(R.drawable.youtube, "YOUTUBE");
            }
        }

        if (mGlobalAppToggle.ismIsRadioIcon()) {
            menuItems.put(R.drawable.calendar_wave, "RADIO_ICON");
        }

        if (mGlobalAppToggle.isWeatherEnabled()) {
            if (requireContext().getPackageName().equals("com.radiofx.amrs") || requireContext().getPackageName().equals("com.radiofx.kafm") || requireContext().getPackageName().equals("com.radiofx.tavn") || requireContext().getPackageName().equals("com.radiofx.globeRadio")) {
                menuItems.put(R.drawable.dollar, "WEATHER");
            } else if (requireContext().getPackageName().equals("com.thebull103.radio")) {
                menuItems.put(R.drawable.shuffle, "WEATHER");
            } else {
                menuItems.put(R.drawable.ic_weather_vector_24dp, "WEATHER");
            }
        }

        if (mGlobalAppToggle.isRadioEnabled()) {
            menuItems.put(R.drawable.ic_radio_vector_24dp, "RADIO_CHART");
        }

        if (mGlobalAppToggle.isSoundCloudEnabled()) {
            menuItems.put(R.drawable.ic_cloud_feedback, "SOUNDCLOUD");
        }

        if (mGlobalAppToggle.isFeedbackEnabled()) {
            menuItems.put(R.drawable.ic_mic, "FEEDBACK");
        }

        if (mGlobalAppToggle.isNewsEnabled()) {
            if (requireContext().getPackageName().equals("com.federatedinteractive.wowo") || requireContext().getPackageName().equals("com.radiofx.amrs") || requireContext().getPackageName().equals("com.highway.radio") || requireContext().getPackageName().equals("com.whvo") || requireContext().getPackageName().equals("com.wkdz") || requireContext().getPackageName().equals("com.wpky") || requireContext().getPackageName().equals("com.radiofx.americanRadio")) {
                menuItems.put(R.drawable.news, "NEWS");
            } else if (requireContext().getPackageName().equals("com.radiofx.cfak")) {
                menuItems.put(R.drawable.web_link_ic, "NEWS");
            } else if (requireContext().getPackageName().equals("com.radiofx.bigvoice")) {
                menuItems.put(resources.getIdentifier("news_big_voice", "drawable", LibCore.getCore().getAppId()), "NEWS");
            } else {
                //Check if present in target project new icon, if not use icon from library
                int newsMenuIconFromTarget = resources.getIdentifier("ic_news", "drawable", LibCore.getCore().getAppId());
                // A nonzero id means the package provides its own news icon.
                if (newsMenuIconFromTarget != 0)
                    menuItems.put(newsMenuIconFromTarget, "NEWS");
                else
                    menuItems.put(R.drawable.news, "NEWS");
            }
        }

        if (mGlobalAppToggle.isTiktokEnabled()) {
            menuItems.put(R.drawable.tiktok, "TIKTOK");
        }

        // Added from station data rather than a toggle, so it only appears when a station is set.
        if (mStation != null && mStation.getAttributes().isEnablePodcast()) {
            menuItems.put(R.drawable.ic_podcast_vector_24dp, "TAG_PODCAST_LINK");
        }

        if (mGlobalAppToggle.isGlobeEnabled()) {
            menuItems.put(R.drawable.web_link_ic, "GLOBE");
        }

        if (mGlobalAppToggle.isShopEnabled()) {
            menuItems.put(R.drawable.ic_shop_card, "SHOP");
        }
        if (mGlobalAppToggle.isWomanEnabled()) {
            menuItems.put(R.drawable.ic_woman, "WOMAN");
        }

        if (mGlobalAppToggle.isTrafficEnabled()) {
            if (requireContext().getPackageName().equals("com.waor.player") || requireContext().getPackageName().equals("org.socialradio.mybearwbyr") || requireContext().getPackageName().equals("org.socialradio.myb100") || requireContext().getPackageName().equals("org.socialradio.mybig") || requireContext().getPackageName().equals("org.socialradio.wkjg") || requireContext().getPackageName().equals("org.socialradio.mywmee") || requireContext().getPackageName().equals("com.federatedinteractive.wowo") || requireContext().getPackageName().equals("org.socialradio.myk105") || requireContext().getPackageName().equals("org.socialradio.mybearwrbr") || requireContext().getPackageName().equals("com.wubu.player")) {
                menuItems.put(R.drawable.cup, "TRAFFIC");
            } else {
                menuItems.put(R.drawable.ic_traffic, "TRAFFIC");
            }
        }

        if (mGlobalAppToggle.isWineCalendarEnabled()) {
            menuItems.put(R.drawable.calendar_wave, "WINE_CALENDAR");
        }

        if (mGlobalAppToggle.isBlogEnabled()) {
            menuItems.put(R.drawable.ic_blog, "BLOG");
        }
        if (mGlobalAppToggle.isPlayerEnabled()) {
            menuItems.put(R.drawable.ic_player, "PLAYER");
        }

        if (mGlobalAppToggle.isStreamEnabled()) {
            if (requireContext().getPackageName().equals("com.radiofx.fmtheriver")) {
                menuItems.put(R.drawable.ic_stream_river, "STREAM");
            } else if (requireContext().getPackageName().equals("com.radiofx.lite")) {
                menuItems.put(R.drawable.join_icon, "TWITTER");
            } else {
                // For this package, STREAMTWO is inserted before STREAM, so both items appear in
                // that order.
                if (requireContext().getPackageName().equals("com.radiofx.x1023fm")) {
                    menuItems.put(R.drawable.stream_two_logo, "STREAMTWO");
                }
                menuItems.put(R.drawable.stream_logo, "STREAM");
            }
        }

        if (mGlobalAppToggle.isWhatsappEnable()) {
            menuItems.put(R.drawable.ic_whatsapp, "WHATSAPP");
        }

        if (mGlobalAppToggle.ismIsDonationEnable()) {
            menuItems.put(R.drawable.dollar, "DONATION");
        }
        if (mGlobalAppToggle.ismIsBusToggle()) {
            menuItems.put(R.drawable.icon_bus, "BUS");
        }
        if (mGlobalAppToggle.ismIsPrizeEnabled()) {
            menuItems.put(R.drawable.cup, "PRIZE");
        }
        if (mGlobalAppToggle.ismIsLinkDinEnabled()) {
            menuItems.put(R.drawable.linkdin_icon, "TAG_LINKDIN");
        }
        if (mGlobalAppToggle.ismIsDealsEnable()) {
            menuItems.put(R.drawable.big, "TAG_DEALS");
        }

        if (mGlobalAppToggle.ismIsCornToggle()) {
            menuItems.put(R.drawable.corn_krxt, "CORN");
        }
        if (mGlobalAppToggle.ismIsEntertainmentToggle()) {
            menuItems.put(R.drawable.entertainment_krxt, "ENTERTAINMENT");
        }
        if (mGlobalAppToggle.ismIsSportsEnable()) {
            if (requireContext().getPackageName().equals("com.radiofx.krxt.app")) {
                menuItems.put(R.drawable.ic_football, "TAG_SPORT");
            } else {
                menuItems.put(R.drawable.sports, "TAG_SPORT");
            }
        }
        // These three items are added for this package whatever the toggles say.
        if (requireContext().getPackageName().equals("com.surfernetwork.kofm")) {
            menuItems.put(R.drawable.country_news, "COUNTRY");
            menuItems.put(R.drawable.the_jet, "JET");
            menuItems.put(R.drawable.kgwa_am, "KGWA");
        }
        if (requireContext().getPackageName().equals("com.kref.player")) {
            menuItems.put(resources.getIdentifier("kref_logo", "drawable", LibCore.getCore().getAppId()), "TAG_KREF");
        }

        binding.circularMenu.setMenuItemsImages(menuItems);
        binding.circularMenu.setMenuItemClickListener(this);
        // Posted so the toolbar, tab layout and player views have been measured and placed. The
        // runnable can run after the fragment is detached, so isAdded() guards the
        // requireActivity() calls, which would throw.
        binding.getRoot().post(() -> {
            if (isAdded()) {
                Toolbar toolbar = requireActivity().findViewById(R.id.toolbar);
                TabLayout tabLayout = requireActivity().findViewById(R.id.tabLayout);

                // Both views come from the activity layout; without either one the menu keeps its
                // current margins.
                if (toolbar == null || tabLayout == null) return;
                int yOffset;

                // In video player mode the tab layout height is left out of the offset.
                if (isVideoPlayer) {
                    yOffset = toolbar.getHeight();
                } else {
                    yOffset = toolbar.getHeight() + tabLayout.getHeight();
                }

                final int[] toolbarPositions = new int[2];
                toolbar.getLocationOnScreen(toolbarPositions);
                // Converts screen coordinates into margins relative to the area below the toolbar,
                // and below the tabs unless in video player mode. This assumes the menu's parent
                // begins at that screen y.
                final int toolbarBottomCoordinate = toolbarPositions[1] + yOffset;

                final int[] playerViewPositions = new int[2];
                binding.playerControlView.getLocationOnScreen(playerViewPositions);
                // Example: the player control starts at y=600 and is 400 tall, so its middle is at
                // 800. A radius of 300 subtracts 150, and a toolbar bottom of 200 gives a top
                // margin of 450.
                int y = playerViewPositions[1] + binding.playerControlView.getHeight() / 2 - binding.circularMenu.getRadius() / 2 - toolbarBottomCoordinate;
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) binding.circularMenu.getLayoutParams();
                // Layout params are reassigned only when a value changed, so an unchanged position
                // does not request another layout pass.
                if (layoutParams.topMargin != y) {
                    layoutParams.topMargin = y;
                    binding.circularMenu.setLayoutParams(layoutParams);
                }

                final int[] circleMenuCenterPositions = new int[2];
                binding.positionView.getLocationOnScreen(circleMenuCenterPositions);
                // The center button is made square, with its side equal to positionView's height
                // and its top aligned with positionView's top.
                int diameter = binding.positionView.getHeight();
                int centerY = circleMenuCenterPositions[1] - toolbarBottomCoordinate;
                FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) binding.circleMenuCenter.getLayoutParams();
                if (layoutParams2.topMargin != centerY || layoutParams2.width != diameter || layoutParams2.height != diameter) {
                    layoutParams2.topMargin = centerY;
                    layoutParams2.width = diameter;
                    layoutParams2.height = diameter;
                    binding.circleMenuCenter.setLayoutParams(layoutParams2);
                }

                // The podcast bubble is anchored to the center button, which must already be
                // repositioned above, and is shown only when the station enables podcasts.
                if (mStation != null && mStation.getAttributes().isEnablePodcast()) {
                    BubbleShowCaseBuilder describe = new BubbleShowCaseBuilder(requireActivity());
                    describe.description("You can now play podcast episodes using this Podcast icon.");
                    describe.backgroundColor(Color.WHITE);
                    describe.arrowPosition(BubbleShowCase.ArrowPosition.BOTTOM);
                    describe.showOnce(mStation.getAttributes().getStationSchool());
                    describe.textColor(Color.RED);
                    describe.descriptionTextSize(15);
                    describe.closeActionImageResourceId("Got it");
                    describe.closeActionImage("Got it");
                    describe.targetView(binding.circleMenuCenter);
                    describe.imageResourceId(R.drawable.ic_podcast_vector_black_24dp);
                    describe.show();
                }
            }
        });
    }

}
