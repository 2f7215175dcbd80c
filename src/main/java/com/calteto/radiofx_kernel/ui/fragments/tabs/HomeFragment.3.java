package com.calteto.radiofx_kernel.ui.fragments.tabs;
import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProvider;
import com.ad.core.adManager.AdManagerListener;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.calteto.radiofx_kernel.DaggerCore;
import com.calteto.radiofx_kernel.LibCore;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.databinding.HomeFragmentBinding;
import com.calteto.radiofx_kernel.managers.NavigationManager;
import com.calteto.radiofx_kernel.managers.PopupUtils;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.APIResponsePollInfo;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.model.apipodcast.TempDataHolder;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.ui.customviews.CircleMenuLayout;
import com.calteto.radiofx_kernel.ui.presenters.NowPlayingPresenter;
import com.calteto.radiofx_kernel.ui.viewmodel.PlayerUiStateViewModel;
import com.calteto.radiofx_kernel.ui.views.ChatView;
import com.calteto.radiofx_kernel.ui.views.NowPlayingView;
import com.calteto.radiofx_kernel.utils.AdsWizAudioAds;
import com.calteto.radiofx_kernel.utils.AnalyticsHelper;
import com.calteto.radiofx_kernel.utils.Utils;
import java.util.Objects;

import javax.inject.Inject;

/**
 * Home tab of the player. Besides the now-playing, chat and ad callbacks it declares, it routes
 * taps on the circular menu to web views, in-app screens or external apps, depending on the tapped
 * item's tag and the host app's package name.
 */
public class HomeFragment extends RadioInteractorFragment<NowPlayingPresenter, HomeFragmentBinding> implements CircleMenuLayout.OnMenuItemClickListener, NowPlayingView, ChatView, InstallStateUpdatedListener, AdManagerListener {

    @Inject
    GlobalAppToggle mGlobalAppToggle;
    /**
     * Optional poll data. When present, CHAT passes the id of its first entry; when null, CHAT
     * opens the plain chat screen.
     */
    private APIResponsePollInfo mPollInfo;
    private UsersMetadata mStation;
    /**
     * Only created when VIDEO_STREAM is tapped.
     */
    private Handler mHandler;
    /**
     * Static, so the value is shared by every instance and is overwritten each time VIDEO_STREAM
     * copies it from the activity's view model.
     */
    public static boolean isFullscreen;

    /**
     * Set to true by VIDEO_STREAM and never reset in this method.
     */
    private boolean isVideoPlayer;

    /**
     * Dispatches one menu tap. The tag must match a case label exactly, since the switch on a
     * String is case-sensitive. An unknown tag does nothing. Many cases first compare the host
     * package name, so one shared build can give each station its own target. The generic resource
     * lookup is only the fallback.
     */
    @Override
    public void onItemClick(View view, String tag) {
        PackageManager manager = requireContext().getPackageManager();
        Resources resources = null;
        // Link strings are read from the resources of the package named by LibCore's app id, not
        // from this module's R class. Each link must therefore exist in that package under the
        // exact name used below. If the package is not found, resources stays null.
        try {
            resources = manager.getResourcesForApplication(LibCore.getCore().getAppId());
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        switch (tag) {
            case "PLAYER": {
                // getIdentifier returns 0 when no string of that name exists in the app package.
                int resId = resources.getIdentifier("player_link", "string", LibCore.getCore().getAppId());
                NavigationManager.getInstance().sendToWebViewWithLink(requireContext(), "com.calteto.radiofx_kernel.ACTION_LINK", resources.getString(resId), mStation);
                break;
            }
            case "STREAM": {
                int resId = resources.getIdentifier("stream_link", "string", LibCore.getCore().getAppId());
                NavigationManager.getInstance().sendToWebViewWithLink(requireContext(), "com.calteto.radiofx_kernel.ACTION_LINK", resources.getString(resId), mStation);
                break;
            }
            case "STREAMTWO": {
                int resId = resources.getIdentifier("stream_link_two", "string", LibCore.getCore().getAppId());
                NavigationManager.getInstance().sendToWebViewWithLink(requireContext(), "com.calteto.radiofx_kernel.ACTION_LINK", resources.getString(resId), mStation);
                break;
            }
            // The order matters here. Injection must run before mGlobalAppToggle is read below,
            // because the field is only filled by inject(this).
            case "VIDEO_STREAM":
                onMenuCenterClicked();
                isVideoPlayer = true;
                DaggerCore.getComponent().inject(this);
                // Podcast state is cleared and podcast playback is marked as not playing before
                // the video UI is prepared and bound.
                TempDataHolder.getInstance().clearAll();
                PreferencesManager.setPodcastPlayPause(requireContext(), false);
                // The view model is scoped to the activity, so the fullscreen flag read here is
                // the one other fragments in the same activity see.
                PlayerUiStateViewModel playerUiViewModel = new ViewModelProvider(requireActivity()).get(PlayerUiStateViewModel.class);
                isFullscreen = playerUiViewModel.isFullscreen;
                handleArgs();
                mHandler = new Handler();
                if (mGlobalAppToggle.ismIsAdsEnable()) {
                    // Audio ads are only switched on here, never off, so a value set earlier by
                    // other code stays as it was when ads are disabled.
                    AdsWizAudioAds.isAdwizz = true;
                }
                prepareVideoStreamUi();
                onBindViews();
                break;
            case "CHAT":
                // Hosts matched by package name get a fixed external link. All others open the
                // in-app chat screen.
                if(requireContext().getPackageName().equals("org.socialradio.mywmee")){
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.tiktok.com/@example_station_k")));
                }else {
                    AnalyticsHelper.trackWheelChat(requireContext(), mStation.getId());
                    // The poll's data list must hold at least one element, because get(0) is read
                    // whenever mPollInfo is set. The id is passed as a string.
                    if (mPollInfo != null) {
                        NavigationManager.getInstance().sendToCalendarScreenWithPool(requireContext(), "com.calteto.radiofx_kernel.ACTION_CHAT", mStation,
                                String.valueOf(mPollInfo.getData().get(0).getId()));
                    } else {
                        NavigationManager.getInstance().sendToCalendarScreen(requireContext(), "com.calteto.radiofx_kernel.ACTION_CHAT", mStation);
                    }
                }
                break;
            case "TAG_SPORT": {
                int resId = resources.getIdentifier("sport_link", "string", LibCore.getCore().getAppId());
                NavigationManager.getInstance().sendToWebViewWithLink(requireContext(), "com.calteto.radiofx_kernel.ACTION_LINK", resources.getString(resId), mStation);
                break;
            }
            case "TAG_KREF": {
                int resId = resources.getIdentifier("kref_link", "string", LibCore.getCore().getAppId());
                NavigationManager.getInstance().sendToWebViewWithLink(requireContext(), "com.calteto.radiofx_kernel.ACTION_LINK", resources.getString(resId), mStation);
                break;
            }
            case "CALENDAR": {
                // This package opens its calendar link in an external viewer. All others use the
                // in-app schedule screen.
                if (requireContext().getPackageName().equals("com.wgrt.radio")) {
                    final int resId = Objects.requireNonNull(resources).getIdentifier("calendar_link", "string", LibCore.getCore().getAppId());
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(resources.getString(resId))));
                } else {
                    AnalyticsHelper.trackWheelSchedule(requireContext(), mStation.getId());
                    NavigationManager.getInstance().sendToCalendarScreen(requireContext(), "com.calteto.radiofx_kernel.ACTION_SHOW_CALENDAR", mStation);
                }
                break;
            }
            case "CORN": {
                int resId = resources.getIdentifier("corn_link", "string", LibCore.getCore().getAppId());
                NavigationManager.getInstance().sendToWebViewWithLink(requireContext(), "com.calteto.radiofx_kernel.ACTION_LINK", resources.getString(resId), mStation);
                break;
            }
            case "ENTERTAINMENT": {
                final int resId = resources.getIdentifier("entertainment_link", "string", LibCore.getCore().getAppId());
                NavigationManager.getInstance().sendToWebViewWithLink(requireContext(), "com.calteto.radiofx_kernel.ACTION_LINK", resources.getString(resId), mStation);
                break;
            }
            case "GLOBE": {
                // requireActivity() and requireContext() report the same package name here, so the
                // three checks compare the same value.
                if (requireActivity().getPackageName().equals("com.radiofx.examplehost") || requireActivity().getPackageName().equals("com.radiofx.gotohealth")
                        || requireContext().getPackageName().equals("com.radiofx.gotohealthdevb")) {
                    AnalyticsHelper.trackWheelInstagram(requireContext(), mStation.getId());
                    NavigationManager.getInstance().sendToCalendarScreen(requireContext(), "com.calteto.radiofx_kernel.ACTION_GLOBE", mStation);
                } else {
                    final int resId = resources.getIdentifier("news_link", "string", LibCore.getCore().getAppId());
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(resources.getString(resId))));
                }
                break;
            }
            // The string resource named "packageName" holds the id of another app to open. If the
            // host defines no such string, resId is 0 and the tap is ignored.
            case "RADIO_ICON": {
                final int resId = resources.getIdentifier("packageName", "string", LibCore.getCore().getAppId());
                if (resId != 0) {
                    String packageName = resources.getString(resId);
                    PackageManager packageManager = requireContext().getPackageManager();
                    // getLaunchIntentForPackage returns null when that app is not installed or has
                    // no launcher activity. In that case the user is sent to its store listing.
                    Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
                    if (launchIntent != null) {
                        // NEW_TASK lets the target app start in its own task instead of on top of
                        // this one.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(launchIntent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e1) {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }

                }
                break;
            }
            case "NEWS": {
                if (requireContext().getPackageName().equals("com.radiofx.amrs")) {
                    NavigationManager.getInstance().sendToWebViewWithLink(requireContext(), "com.calteto.radiofx_kernel.ACTION_LINK",  "https://www.station-b.example/category/news/", mStation);
                }else if(requireContext().getPackageName().equals("com.radiofx.cfak")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.station-c.example/")));
                }else {
                    final int resId = resources.getIdentifier("news_link", "string", LibCore.getCore().getAppId());
                    NavigationManager.getInstance().sendToWebViewWithLink(requireContext(), "com.calteto.radiofx_kernel.ACTION_LINK", resources.getString(resId), mStation);
                }
                break;
            }
            case "SHOP": {
                if (requireContext().getPackageName().equals("com.radiofx.amrs")) {
                    NavigationManager.getInstance().sendToWebViewWithLink(requireContext(), "com.calteto.radiofx_kernel.ACTION_LINK", "https://www.station-b.example/shop/", mStation);
                } else {
                    final int resId = resources.getIdentifier("shop_link", "string", LibCore.getCore().getAppId());
                    NavigationManager.getInstance().sendToWebViewWithLink(requireContext(), "com.calteto.radiofx_kernel.ACTION_LINK", resources.getString(resId), mStation);
                }
                break;
            }
            case "PODCAST": {
                if (requireContext().getPackageName().equals("com.radiofx.khbr")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://news-a.example/index113.htm")));
                } else if (requireContext().getPackageName().equals("com.radiofx.riverwxbc")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.station-d.example/podcast/podcasts/")));
                } else if (requireContext().getPackageName().equals("com.radiofx.wokb")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.station-e.example/live-stream")));
                } else if (requireContext().getPackageName().equals("com.radiofx.kbze")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://us7.maindigitalstream.com/2376/")));
                } else {
                    AnalyticsHelper.trackWheelInstagram(requireContext(), mStation.getId());
                    NavigationManager.getInstance().sendToCalendarScreen(requireContext(), "com.calteto.radiofx_kernel.ACTION_PODCAST", mStation);
                    Toast.makeText(requireContext(), "Podcast", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case "COUNTRY": {
                AnalyticsHelper.trackWheelInstagram(requireContext(), mStation.getId());
                NavigationManager.getInstance().sendToCalendarScreen(requireContext(), "com.calteto.radiofx_kernel.ACTION_COUNTRY", mStation);
                Toast.makeText(requireContext(), "Country", Toast.LENGTH_SHORT).show();
                break;
            }
            case "JET": {
                AnalyticsHelper.trackWheelInstagram(requireContext(), mStation.getId());
                NavigationManager.getInstance().sendToCalendarScreen(requireContext(), "com.calteto.radiofx_kernel.ACTION_JET", mStation);
                Toast.makeText(requireContext(), "jet", Toast.LENGTH_SHORT).show();
                break;
            }
            case "DONATION": {
                if (requireContext().getPackageName().equals("com.wnop2.player")) {
                    AnalyticsHelper.trackWheelInstagram(requireContext(), mStation.getId());
                    NavigationManager.getInstance().sendToCalendarScreen(requireContext(), "com.calteto.radiofx_kernel.ACTION_DONATION", mStation);
                } else {
                    final int resId = resources.getIdentifier("donation_link", "string", LibCore.getCore().getAppId());
                    String url = resources.getString(resId);
                    NavigationManager.getInstance().sendToWebViewWithLink(requireContext(), "com.calteto.radiofx_kernel.ACTION_LINK", url, mStation);
                }
                break;
            }
            case "TIKTOK": {
                if (requireContext().getPackageName().equals("com.radiofx.shoboy")) {
                    // Each listed host maps to one fixed profile name. A host not listed here does
                    // nothing on this tag.
                    openTikTokProfile("example_show_a");
                } else if (requireContext().getPackageName().equals("com.latin.radio")) {
                    openTikTokProfile("example_station_b");
                } else if (requireContext().getPackageName().equals("com.kkmv.radioplayer")) {
                    openTikTokProfile("example_station_c");
                } else if (requireContext().getPackageName().equals("com.kedj.radioplayer")) {
                    openTikTokProfile("example_station_d");
                } else if (requireContext().getPackageName().equals("com.radiofx.tigrenoco") || requireContext().getPackageName().equals("com.radiofx.tigresoco")) {
                    openTikTokProfile("example_station_e");
                } else if (requireContext().getPackageName().equals("com.klmo.klmo98")) {
                    openTikTokProfile("example_station_f");
                } else if (requireContext().getPackageName().equals("com.klmo.klmo98")) {
                    openTikTokProfile("example_station_f");
                } else if (requireContext().getPackageName().equals("com.radiofx.solr")) {
                    openTikTokProfile("example_station_g");
                } else if (requireContext().getPackageName().equals("com.radiofx.whkp")) {
                    openTikTokProfile("example_station_h");
                } else if (requireContext().getPackageName().equals("com.pivotradio.mtttot")) {
                    openTikTokProfile("example_user_i");
                } else if (requireContext().getPackageName().equals("com.radiofx.bigvoice")) {
                    openTikTokProfile("example_station_j");
                }
                break;
            }
            case "WINE_CALENDAR": {
                if (requireContext().getPackageName().equals("org.socialradio.wkjg")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://radio.securenetsystems.net/v5/EXAMPLE")));
                } else {
                    // This is the only case that checks resources for null before using it. resId
                    // falls back to 0 in that case.
                    int resId = resources != null ? resources.getIdentifier("wine_calendar_link", "string", LibCore.getCore().getAppId()) : 0;
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(resources != null ? resources.getString(resId) : null)));
                }
                break;
            }
            case "RADIO_CHART":
                AnalyticsHelper.trackWheelRadioChart(requireContext(), mStation.getId());
                NavigationManager.getInstance().sendToWebViewWithLink(requireContext(), "com.calteto.radiofx_kernel.ACTION_LINK", "https://archive-a.example/archives/", mStation);
                break;
            case "SOUNDCLOUD": {
                final int resId = resources.getIdentifier("soundcloud_link", "string", LibCore.getCore().getAppId());
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(resources.getString(resId))));
                break;
            }
            case "INFO": {
                AnalyticsHelper.trackWheelInfo(requireContext(), mStation.getId());
                NavigationManager.getInstance().sendToCalendarScreen(requireContext(), "com.calteto.radiofx_kernel.ACTION_SHOW_INFO", mStation);
                break;
            }
            case "TAG_DEALS": {
                int resId = resources.getIdentifier("deals_link", "string", LibCore.getCore().getAppId());
                NavigationManager.getInstance().sendToWebViewWithLink(requireContext(), "com.calteto.radiofx_kernel.ACTION_LINK", resources.getString(resId), mStation);
                break;
            }
            case "FEEDBACK": {
                final int resId = resources.getIdentifier("feedback_link", "string", LibCore.getCore().getAppId());
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(resources.getString(resId))));
                break;
            }
            case "BUS": {
                final int resId = resources.getIdentifier("bus_link", "string", LibCore.getCore().getAppId());
                String url = resources.getString(resId);
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                startActivity(intent);
                break;
            }
            case "KGWA": {
                AnalyticsHelper.trackWheelInstagram(requireContext(), mStation.getId());
                NavigationManager.getInstance().sendToCalendarScreen(requireContext(), "com.calteto.radiofx_kernel.ACTION_KGWA", mStation);
                Toast.makeText(requireContext(), "KGWA", Toast.LENGTH_SHORT).show();
                break;
            }
            case "TRAFFIC": {
                if (requireContext().getPackageName().equals("org.socialradio.mybearwbyr")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.contest-a.example/contests/")));
                } else if (requireContext().getPackageName().equals("org.socialradio.myb100")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.contest-b.example/contests/")));
                } else if (requireContext().getPackageName().equals("org.socialradio.mybig")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.contest-c.example/contests/")));
                } else if (requireContext().getPackageName().equals("org.socialradio.wkjg")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://contest-d.example/contests/")));
                } else if (requireContext().getPackageName().equals("org.socialradio.mywmee")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.contest-e.example/contests/")));
                } else if (requireContext().getPackageName().equals("org.socialradio.myk105")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.contest-f.example/contests/")));
                } else if (requireContext().getPackageName().equals("org.socialradio.mybearwrbr")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.contest-g.example/contests/")));
                } else if (requireContext().getPackageName().equals("com.wubu.player")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.contest-h.example/contests/")));
                } else {
                    final int resId = resources.getIdentifier("traffic_link", "string", LibCore.getCore().getAppId());
                    NavigationManager.getInstance().sendToWebViewWithLink(requireContext(), "com.calteto.radiofx_kernel.ACTION_LINK", resources.getString(resId), mStation);
                }
                break;
            }
            case "WHATSAPP": {
                // The identifier of the number string is looked up, and its text is appended
                // unchanged as the phone query parameter of the chat link.
                final int number = resources.getIdentifier("whatsapp_number", "string", LibCore.getCore().getAppId());
                String url = "https://api.whatsapp.com/send?phone=" + resources.getString(number);
                PackageManager pm = requireActivity().getPackageManager();
                // getPackageInfo throws NameNotFoundException when the messaging app is missing.
                // Both branches start the same VIEW intent on the same link, and the system
                // chooses which app handles it.
                try {
                    pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    requireActivity().startActivity(i);
                } catch (PackageManager.NameNotFoundException e) {
                    Intent httpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    requireActivity().startActivity(httpIntent);
                }
                break;
            }
            case "INSTAGRAM": {
                if (requireContext().getPackageName().equals("com.radiofx.kemoam")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.sports-a.example/sports")));
                } else {
                    // Any exception falls back to the in-app screen. This covers a missing handler
                    // for the custom scheme as well as a missing attributes or username object on
                    // the station.
                    try {
                        String url = "instagram://user?username=" + mStation.getAttributes().getInstagram().getUsername();
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        AnalyticsHelper.trackWheelInstagram(requireContext(), mStation.getId());
                        NavigationManager.getInstance().sendToCalendarScreen(requireContext(), "com.calteto.radiofx_kernel.ACTION_INSTAGRAM", mStation);
                        Toast.makeText(requireContext(), "Instagram", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            }
            case "FACEBOOK": {
                if (requireContext().getPackageName().equals("com.radiofx.knel")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.auction-a.example/gocart/main.cfm?mid=226")));
                } else {
                    AnalyticsHelper.trackWheelFacebook(requireContext(), mStation.getId());
                    NavigationManager.getInstance().sendToCalendarScreen(requireContext(), "com.calteto.radiofx_kernel.ACTION_FACEBOOK", mStation);
                    Toast.makeText(requireContext(), "Facebook", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case "PRIZE": {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://www.station-c.example/palmares"));
                startActivity(intent);
                break;
            }
            case "WEATHER": {
                if (requireContext().getPackageName().equals("com.radiofx.amrs")) {
                    NavigationManager.getInstance().sendToWebViewWithLink(requireContext(), "com.calteto.radiofx_kernel.ACTION_LINK", "https://station-b.example/donate-3/", mStation);
                }else {
                    final int resId = resources.getIdentifier("weather_service_link", "string", LibCore.getCore().getAppId());
                    NavigationManager.getInstance().sendToWebViewWithLink(requireContext(), "com.calteto.radiofx_kernel.ACTION_LINK", resources.getString(resId), mStation);
                }
                break;
            }
            case "PHONE": {
                // This host opens a text-message composer to the station number instead of dialing
                // it.
                if (requireContext().getPackageName().equals("com.kref.player")) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("sms:" + mStation.getAttributes().getStationPhone()));
                    startActivity(intent);
                } else {
                    AnalyticsHelper.trackWheelPhone(requireContext(), mStation.getId());
                    // The CALL_PHONE runtime permission is required before dialing. Without it,
                    // the user is asked for the permission and the call popup is not shown.
                    if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        // A rationale dialog is only shown when the system says one is due,
                        // typically after an earlier denial. The request starts only when the
                        // dialog's button is pressed.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.CALL_PHONE)) {
                            PopupUtils.showPermissionRationaleDialog(requireActivity(), getString(R.string.need_access_message), (dialog, which) -> {
                                // Request code 2 identifies this request in the permission-result
                                // callback. It must stay the same in both request calls and in
                                // whatever handles that result.
                                ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.CALL_PHONE},
                                        2);
                            });
                        } else {
                            // Without a rationale, the permission is requested straight away and a
                            // toast explains why it is needed.
                            ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.CALL_PHONE},
                                    2);
                            Toast.makeText(requireContext(), R.string.must_grant_call_permission,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        PopupUtils.showCallPopup(requireContext(), mStation.getAttributes().getStationPhone(), (dialog, which) -> {
                            // The stored number is dialed with a leading "+". For example,
                            // "15551234567" becomes "+15551234567", so the stored value must not
                            // already include the plus sign.
                            Utils.callPhone(requireActivity(), "+" + mStation.getAttributes().getStationPhone());
                        });
                        Toast.makeText(requireContext(), "Phone", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            }
            case "WOMAN": {
                final int resId = resources.getIdentifier("woman_link", "string", LibCore.getCore().getAppId());
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(resources.getString(resId))));
                break;

            }
            case "TAG_LINKDIN": {
                // requireNonNull makes a missing resources object fail right here with a
                // NullPointerException, instead of at getString.
                String url = Objects.requireNonNull(resources).getString(resources.getIdentifier("linkdin_link", "string", LibCore.getCore().getAppId()));
                AnalyticsHelper.trackWheelInstagram(requireContext(), mStation.getId());
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // setPackage limits the intent to that one app, so startActivity throws
                // ActivityNotFoundException when it is not installed, rather than opening a
                // browser.
                intent.setPackage("com.linkedin.android");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ignore) {
                    // LinkedIn app not installed: fall back to the in-app screen
                    NavigationManager.getInstance().sendToCalendarScreen(requireContext(), "com.calteto.radiofx_kernel.ACTION_LINKDIN", mStation);
                }
                break;
            }
            case "TAG_PODCAST_LINK":
                AnalyticsHelper.trackWheelInstagram(requireContext(), mStation.getId());
                NavigationManager.getInstance().sendToCalendarScreen(requireContext(), "com.calteto.radiofx_kernel.ACTION_PODCAST_LINK", mStation);
                Toast.makeText(requireContext(), "Podcast", Toast.LENGTH_SHORT).show();
                break;
            case "BLOG": {
                final int resId = resources.getIdentifier("blog_link", "string", LibCore.getCore().getAppId());
                NavigationManager.getInstance().sendToWebViewWithLink(requireContext(), "com.calteto.radiofx_kernel.ACTION_LINK", resources.getString(resId), mStation);
                break;
            }
            case "TWITTER":
                // These hosts use the Twitter slot for other targets: an email for the first, and
                // fixed links for the rest.
                if (requireContext().getPackageName().equals("com.radiofx.ksky")) {
                    sendEmail();
                } else if (requireContext().getPackageName().equals("com.radiofx.kemoam")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://deals-a.example/")));
                } else if (requireContext().getPackageName().equals("com.radiofx.b104")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://deals-a.example/")));
                } else if (requireContext().getPackageName().equals("com.radiofx.knel")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://station-a.example/")));
                } else if (requireContext().getPackageName().equals("com.radiofx.lite")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://visitor.constantcontact.com/manage/optin?v=YOUR_OPTIN_ID")));
                } else {
                    // If the custom scheme cannot be opened, or the station has no username, the
                    // exception sends the user to the in-app screen instead.
                    try {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("twitter://user?screen_name=" + mStation.getAttributes().getTwitter().getUsername())));
                    } catch (Exception e) {
                        AnalyticsHelper.trackWheelTwitter(requireContext(), mStation.getId());
                        NavigationManager.getInstance().sendToCalendarScreen(requireContext(), "com.calteto.radiofx_kernel.ACTION_TWITTER", mStation);
                        Toast.makeText(requireContext(), "Twitter", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case "YOUTUBE": {
                // The identifier is resolved before the package check, even though the first
                // branch does not use it.
                final int resId = resources.getIdentifier("youtube_link", "string", LibCore.getCore().getAppId());

                if (requireContext().getPackageName().equals("com.radiofx.norfolkne")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://deals-b.example/")));
                } else {
                    // If the system cannot start the external viewer, the same link is shown in
                    // the in-app web view instead.
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(resources.getString(resId)));
                        requireContext().startActivity(i);
                    } catch (Exception e) {
                        NavigationManager.getInstance().sendToWebViewWithLink(requireContext(), "com.calteto.radiofx_kernel.ACTION_LINK", resources.getString(resId), mStation);
                    }
                }
                break;
            }
        }

    }

}
