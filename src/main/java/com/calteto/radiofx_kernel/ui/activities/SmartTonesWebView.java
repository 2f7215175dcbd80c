/*
 * Shows HTML passed in the launching intent inside a WebView, under a toolbar titled from the
 * intent, and reacts to radio playback broadcasts by playing or pausing an animated now-playing
 * icon. Link taps go through shouldOverrideUrlLoading, which uses the last finished URL and a
 * back-press flag to choose between reloading, leaving the screen and loading the link in place.
 * Toolbar up and the back key step back through WebView history first and fall back to the default
 * behaviour when there is none.
 */
package com.calteto.radiofx_kernel.ui.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.calteto.radiofx_kernel.DaggerCore;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.databinding.ActivityStwebviewBinding;
import com.calteto.radiofx_kernel.managers.PopupUtils;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;
import com.calteto.radiofx_kernel.utils.Utils;

import javax.inject.Inject;

public class SmartTonesWebView extends RadioInteractorActivity<BasePresenter, ActivityStwebviewBinding> {
    private String tag="STWebview";
    private static final String TOOLBAR_COLOR = "TOOLBAR_COLOR";
    private static final String LINK_URL = "LINK_URL";
    private String currentUrl = "";
    private boolean backButtonPressed = false;

    @Inject
    GlobalAppToggle mGlobalAppToggle;

    public SmartTonesWebView() {
    }

    //region Overrides
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @Inject field from the shared Dagger component.
        DaggerCore.getComponent().inject(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar is non-null here because the toolbar was just set as the action bar.
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        binding.webSmart.webview.getSettings().setJavaScriptEnabled(true);
        binding.webSmart.webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        String linkUri = getIntent().getStringExtra("uri");
        String html = getIntent().getStringExtra("html");
        binding.webSmart.webview.loadDataWithBaseURL("file:///" + linkUri, html, "text/html; charset=utf-8", "utf-8", null);
        binding.webSmart.webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                Log.d(tag, "WEBPAGE FINISHED "+url);
                // Remembered so the next link can be compared with the page now shown.
                currentUrl = url;
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String nextURL = request.getUrl().toString();
                Log.e(tag, "currentURL: "+currentUrl+" nextURL: "+nextURL);
                // Example: on page A, tapping a link to A reloads it; if back was pressed just
                // before, the same URL leaves the screen instead; a link to B loads B in this
                // WebView. Returning true stops the WebView from handling the URL itself.
                if (currentUrl.equals(nextURL) && !backButtonPressed) {
                    view.reload();
                } else if (currentUrl.equals(nextURL) && backButtonPressed){
                    SmartTonesWebView.this.onBackPressed();
                } else {
                    view.loadUrl(nextURL);
                }
                // Cleared after each decision so a back press affects only the next navigation.
                backButtonPressed = false;
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                overrideGoBack = true;
            }
        });
        overrideGoBack = false;
        String title = getIntent().getStringExtra("title");
        // The toolbar title is replaced only for a non-empty title extra.
        if (!title.isEmpty())
            getSupportActionBar().setTitle(title);
    }

    @Override
    public ActivityStwebviewBinding getViewBinding() {
        return ActivityStwebviewBinding.inflate(getLayoutInflater());
    }

    private boolean overrideGoBack;
    @Override
    public boolean onSupportNavigateUp() {
        // Marks the next navigation as back-triggered for shouldOverrideUrlLoading.
        backButtonPressed = true;
        if (binding.webSmart.webview.canGoBack()) {
            binding.webSmart.webview.goBack();
            // Returning false reports that up was handled inside the WebView rather than by the
            // activity.
            return false;
        }

        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        backButtonPressed = true;
        // Steps back in WebView history when possible; otherwise the activity handles back as
        // usual.
        if (binding.webSmart.webview.canGoBack())
            binding.webSmart.webview.goBack();
        else
            super.onBackPressed();
    }
    //endregion

    //region Getters
    @Override
    protected int getLayoutId() {
        return R.layout.activity_stwebview;
    }
    //endregion

    //region Helpers
    @Override
    protected void onPlaybackStarted() {
        // The icon animation follows playback state: it plays on start and pauses on pause and on
        // error, while resume leaves it as is.
        binding.nowPlayingAnimIcon.playAnimation();
    }

    @Override
    protected void onPlaybackPaused() {
        binding.nowPlayingAnimIcon.pauseAnimation();
    }

    @Override
    protected void onPlaybackError() {
        binding.nowPlayingAnimIcon.pauseAnimation();
    }

    @Override
    protected void onSongAlbumArtUpdated(String albumArtURL) {

    }

    @Override
    protected void onPlaybackResume() {

    }

    @Override
    protected void onPodcastDataUpdate(String currentPosition, String duration) {

    }

    @Override
    protected void onSlowOrLowInternet() {
        PopupUtils.showNoNetworkError(this);
    }

    @Override
    protected void onSongInfoUpdated(String data) {
        // The song text is only kept in the shared Utils.songInfo; nothing on this screen shows
        // it.
        Utils.songInfo = data;
    }
    //endregion

    //region OptionMenu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes through onBackPressed so it also steps back through WebView history; every
        // item returns true, so none falls through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    //endregion
    @Override
    protected BasePresenter createPresenter() {
        // This screen runs without a presenter.
        return null;
    }

    @Override
    protected void onBindRadioService() {

    }

    @Override
    protected void onPodcastFinish(boolean isFinish) {

    }
}
