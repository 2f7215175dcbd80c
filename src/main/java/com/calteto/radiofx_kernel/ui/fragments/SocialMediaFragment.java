/*
 * Loads a web page into a WebView for a station, choosing the URL from an action key passed as an
 * argument. newInstance stores the station id and the action key. onCreate reads them back through
 * handleArgs, loading the station from RealmManager, before the base class's onCreate runs.
 * onBindViews maps the key to a URL taken from the station's social attributes, from string
 * resources of the app whose id LibCore reports, or from fixed addresses chosen by host package
 * name, then installs a WebViewClient that keeps http links in the view and hands other schemes to
 * external activities. An empty URL shows a work-in-progress view instead of the web view.
 */
package com.calteto.radiofx_kernel.ui.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.calteto.radiofx_kernel.DaggerCore;
import com.calteto.radiofx_kernel.LibCore;
import com.calteto.radiofx_kernel.databinding.FragmentSocialBinding;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.APIResponseSocialMediaFacebook.APIResponseSocialMediaFacebook;
import com.calteto.radiofx_kernel.model.APIResponseSocialMediaInstagram.APIResponseSocialMediaInstagram;
import com.calteto.radiofx_kernel.model.APIResponseSocialMediaTwitter.APIResponseSocialMediaTwitter;
import com.calteto.radiofx_kernel.model.Banner;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.ui.activities.BaseActivity;
import com.calteto.radiofx_kernel.ui.activities.CircleMenuActionActivity;
import com.calteto.radiofx_kernel.ui.presenters.SocialMediaPresenter;
import com.calteto.radiofx_kernel.ui.views.SocialMediaView;

import java.net.URISyntaxException;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

/**
 * Shows the web page of a station's social network or link in a web view.
 */
public class SocialMediaFragment extends BaseFragment<SocialMediaPresenter, FragmentSocialBinding> implements SocialMediaView {


    private static final String TAG = SocialMediaFragment.class.getCanonicalName();
    /**
     * Bundle keys for the station id and the action key; newInstance and handleArgs must use the
     * same keys.
     */
    private static final String ARG_STATION = "com.calteto.radiofx_kernel.ARG_STATION";
    /**
     * Stays null when the arguments carry no station id.
     */
    private UsersMetadata station;

    private MediaSessionCompat mediaSession;
    private static final String ARG_SOCIAL_NETWORK = "com.calteto.radiofx_kernel.ARG_SOCIAL_NETWORK";
    /**
     * Action key, such as ACTION_TWITTER, that onBindViews switches on. It must be non-null there,
     * because a switch on a null String throws NullPointerException.
     */
    private String socialNetwork;



    private int currentPage = 0;


    private boolean isFirstTimer;

    @Inject
    GlobalAppToggle mGlobalAppToggle;

    List<Banner> banners;
    //region Overrides


    public SocialMediaFragment() {

        // Required empty public constructor

    }


    /**
     * Both values go into the arguments bundle, which Android keeps across fragment recreation, so
     * handleArgs can read them again after a restore.
     */
    public static SocialMediaFragment newInstance(String stationId, String socialNetwork) {
        SocialMediaFragment fragment = new SocialMediaFragment();

        Bundle args = new Bundle();
        args.putString(ARG_STATION, stationId);
        args.putString(ARG_SOCIAL_NETWORK, socialNetwork);
        fragment.setArguments(args);

        return fragment;

    }


    //region InstanceStateNew


    private void setUpRecyclerView() {
    }


    @Override
    protected void onBindViews() {
        super.onBindViews();
        // The URL is built first, then the web view is configured, then the code chooses between
        // loading the URL and showing the placeholder. Any branch that sets nothing leaves url
        // empty.
        String url = "";
        // A key that matches no case also leaves url empty, so the placeholder is shown.
        switch (socialNetwork) {
            case "com.calteto.radiofx_kernel.ACTION_GLOBE":
                // isAdded guards requireContext, which throws when the fragment has no host.
                if (isAdded()) {
                    Resources mResources = null;
                    try {
                        // Resources come from the package whose id LibCore reports, and
                        // getIdentifier looks a string up by name in that package, so each host
                        // app can supply its own links.
                        mResources = requireContext().getPackageManager().getResourcesForApplication(LibCore.getCore().getAppId());
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // One specific station id takes the second website link; every other station
                    // takes the default one.
                    if (station.getId().equals("wpjl")) {
                        url = Objects.requireNonNull(mResources).getString(mResources.getIdentifier("website_link_two", "string", LibCore.getCore().getAppId()));
                    } else {
                        url = Objects.requireNonNull(mResources).getString(mResources.getIdentifier("website_link", "string", LibCore.getCore().getAppId()));
                    }
                }

                break;
            case "com.calteto.radiofx_kernel.ACTION_STREAM":
                if (isAdded()) {
                    // Four listed host package names read their stream link from resources; every
                    // other host gets the fixed address.
                    if (requireContext().getPackageName().equals("com.a1051.player") ||requireContext().getPackageName().equals("com.radiofx.lakeland")||requireContext().getPackageName().equals("com.radiofx.espnhonolulu.app") || requireContext().getPackageName().equals("com.wbgz.radioplayer")) {
                        Resources mResources = null;
                        try {
                            mResources = requireContext().getPackageManager().getResourcesForApplication(LibCore.getCore().getAppId());
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        url = Objects.requireNonNull(mResources).getString(mResources.getIdentifier("stream_link", "string", LibCore.getCore().getAppId()));
                    } else {
                        url = "https://www.network.example/sports";
                    }
                }

                break;
            case "com.calteto.radiofx_kernel.ACTION_TWITTER":
                // Returns before the web view is configured, so both views keep the layout's
                // default visibility when a station has no Twitter data or username.
                if (station.getAttributes().getTwitter() == null || station.getAttributes().getTwitter().getUsername() == null) {
                    return;
                }
                url = "https://twitter.com/" + station.getAttributes().getTwitter().getUsername();
                break;
            case "com.calteto.radiofx_kernel.ACTION_INSTAGRAM":
                if (station.getAttributes().getInstagram() == null || station.getAttributes().getInstagram().getUsername() == null) {
                    return;
                }
                url = "https://www.instagram.com/" + station.getAttributes().getInstagram().getUsername();
                break;
            case "com.calteto.radiofx_kernel.ACTION_FACEBOOK":
                // The Facebook path is built from the page's id field rather than from a username.
                if (station.getAttributes().getFacebook() == null || station.getAttributes().getFacebook().getId() == null) {
                    return;
                }
                url = "https://www.facebook.com/" + station.getAttributes().getFacebook().getId();
                break;
            case "com.calteto.radiofx_kernel.ACTION_BOB":
                if (isAdded()) {
                    url = "https://festival.example/";
                }
                break;
            case "com.calteto.radiofx_kernel.ACTION_SPORT":
                // Only two host packages get a URL here. Any other leaves url empty, and the
                // placeholder shows.
                if (requireContext().getPackageName().equals("com.radiofx.ourhometown")) {
                    url = "https://broadcaster.example/swap-shop";
                }else if(requireContext().getPackageName().equals("com.radiofx.medialogic")){
                    url = "http://shop.example/";
                }

                break;
            case "com.calteto.radiofx_kernel.ACTION_DONATION":
                // The try wraps the whole lookup, so a NameNotFoundException just leaves url empty
                // and the placeholder appears.
                try {
                    if (isAdded()) {
                        Resources mResources = requireContext().getPackageManager().getResourcesForApplication(LibCore.getCore().getAppId());
                        url = mResources.getString(mResources.getIdentifier("donation_link", "string", LibCore.getCore().getAppId()));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;

            case "com.calteto.radiofx_kernel.ACTION_PODCAST":
                try {
                    if (isAdded()) {
                        Resources mResources = requireContext().getPackageManager().getResourcesForApplication(LibCore.getCore().getAppId());
                        url = mResources.getString(mResources.getIdentifier("podcast_link", "string", LibCore.getCore().getAppId()));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case "com.calteto.radiofx_kernel.ACTION_LINKDIN":
                if (isAdded()) {

                    Resources mResources = null;
                    try {
                        mResources = requireContext().getPackageManager().getResourcesForApplication(LibCore.getCore().getAppId());
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    url = Objects.requireNonNull(mResources).getString(mResources.getIdentifier("linkdin_link", "string", LibCore.getCore().getAppId()));

                }
                break;
            case "com.calteto.radiofx_kernel.ACTION_KGWA":
                if (isAdded()) {
                    url = "https://stream.example/ssl/station-two";
                }
                break;

            case "com.calteto.radiofx_kernel.ACTION_COUNTRY":
                if (isAdded()) {
                    url = "http://station-one.example/";
                }
                break;
            case "com.calteto.radiofx_kernel.ACTION_JET":
                if (isAdded()) {
                    url = "https://stream.example/ssl/station-three";
                }
                break;
        }

        WebSettings settings = binding.socialView.getSettings();
        // JavaScript and DOM storage are enabled for every page this view loads.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        binding.socialView.setWebViewClient(new WebViewClient() {


            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // For one host package, each resource load runs a script that hides the element
                // with id site-header, so the script is reapplied as the page keeps loading.
                if (isAdded() && requireActivity().getPackageName().equals("com.radiofx.newscasters")) {
                    view.evaluateJavascript("javascript:window.document.getElementById('site-header').style.display= 'none';", null);
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true stops the WebView from loading the link; returning false lets it
                // load. Empty URLs, and any link tapped while the fragment is detached, are
                // swallowed.
                if (url.isEmpty()||!isAdded()) {
                    return true;
                }
                // For one host package, every link, http included, is handed to an external
                // viewer.
                if (requireActivity().getPackageName().equals("com.radiofx.newscasters")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                // The prefix test covers both http and https. For example, a tapped https link
                // returns false and loads in place.
                if (url.startsWith("http")) {
                    return false;
                }

                // Other schemes, such as tel: or mailto:, open in whatever activity resolves the
                // URI.
                Uri uri = Uri.parse(url);
                PackageManager packageManager = requireActivity().getPackageManager();
                Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
                if (intent.resolveActivity(packageManager) != null) {
                    requireActivity().startActivity(intent);
                    return true;
                }
                if (url.startsWith("intent:")) {
                    try {
                        // intent: URIs are parsed and limited to browsable activities. The
                        // explicit component and selector are cleared, so resolution uses only the
                        // intent's other fields.
                        Intent intent1 = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent1.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent1.setComponent(null);
                        intent1.setSelector(null);
                        if (intent1.resolveActivity(requireActivity().getPackageManager()) != null) {

                            requireActivity().startActivity(intent1);
                            return true;
                        }
                        // try to find fallback url
                        String fallbackUrl = intent1.getStringExtra("browser_fallback_url");
                        // A fallback is loaded in the view only when it is an http or https
                        // address.
                        if (fallbackUrl != null && (fallbackUrl.startsWith("http://") || fallbackUrl.startsWith("https://"))) {
                            binding.socialView.loadUrl(fallbackUrl);
                            return true;
                        }
                        // invite to install
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + intent1.getPackage()));
                        // With no handler and no fallback, the store page for the intent's package
                        // opens, if something resolves market URIs.
                        if (marketIntent.resolveActivity(packageManager) != null) {
                            requireActivity().startActivity(marketIntent);
                        }
                    } catch (URISyntaxException e) {
                        //not an intent uri
                    }
                }

                // Every non-http link that reaches this point counts as handled, so the WebView
                // never navigates to it, even when nothing was started.
                return true;
            }
        });
        // A non-empty URL shows the web view and hides the work-in-progress view; an empty one
        // does the reverse.
        if (!url.isEmpty()) {
            binding.socialView.setVisibility(View.VISIBLE);
            binding.work.workInProgress.setVisibility(View.GONE);
            binding.socialView.loadUrl(url);
        } else {
            binding.socialView.setVisibility(View.GONE);
            binding.work.workInProgress.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getTitle() {
        return 0;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate, so station and socialNetwork are already set
        // when the base class's onCreate runs.
        handleArgs();
        super.onCreate(savedInstanceState);
        // Injection fills mGlobalAppToggle, which onResume reads.
        DaggerCore.getComponent().inject(this);
    }

    /**
     * method that reads the data sent from the activity
     */
    private void handleArgs() {

        Bundle args = getArguments();

        // newInstance always sets arguments. A missing station id is only logged and leaves
        // station null.
        if (args.containsKey(ARG_STATION)) {
            station = RealmManager.realmManager().getStationById(args.getString(ARG_STATION));
        } else {
            Log.e(TAG, "No station provided");
        }
        socialNetwork = getArguments().getString(ARG_SOCIAL_NETWORK);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // instanceof is false for a null activity or another activity type, so the ad toggle is
        // skipped when the fragment is detached or hosted elsewhere.
        if (getActivity() instanceof BaseActivity) {

            ((BaseActivity) requireActivity()).toggleAdView(mGlobalAppToggle.ismIsNimbusBannerAdsEnable(), station, mGlobalAppToggle.ismIsNimbusAdsMobEnable());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    //endregion

    //region Abstract methods


    @Override
    protected SocialMediaPresenter createPresenter() {
        // Passes the context, the action key and the station read in handleArgs.
        return new SocialMediaPresenter(getContext(), socialNetwork, station);
    }


    @Override
    public FragmentSocialBinding createViewBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentSocialBinding.inflate(inflater, container, false);
    }

    //endregion
    @Override
    public void displayFacebookFeed(APIResponseSocialMediaFacebook apiResponseSocialMediaFacebook) {
    }

    @Override
    public void displayInstagramFeed(APIResponseSocialMediaInstagram apiResponseSocialMediaInstagram) {
    }

    @Override
    public void displayTwitterFeed(APIResponseSocialMediaTwitter apiResponseSocialMediaTwitter) {
    }

    @Override
    public void displayComingSoon() {
        // Only shows the placeholder; the web view's visibility is left unchanged.
        binding.work.workInProgress.setVisibility(View.VISIBLE);
    }


    /**
     * Requires a CircleMenuActionActivity host; any other activity type fails the cast.
     */
    public void zoomImageFromThumb(ImageView imageView) {
        ((CircleMenuActionActivity) requireActivity()).zoomImageFromThumb(imageView);
    }

    //endregion

}
