package com.calteto.radiofx_kernel.ui.activities;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.viewbinding.ViewBinding;

import com.adsbynimbus.NimbusError;
import com.adsbynimbus.render.AdController;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.ui.NimbusAdHelper;
import com.calteto.radiofx_kernel.ui.callbacks.NimbusAdListener;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;
import com.calteto.radiofx_kernel.utils.AnalyticsHelper;

import javax.inject.Inject;

/**
 * Base of the screens that can show the Nimbus banner. The banner sits at the bottom of the
 * screen; while it is switched on, a timer asks NimbusAdHelper for it again every minute, which
 * shows the ad already loaded or retries after a failure.
 */
public abstract class BaseActivity<P extends BasePresenter, VB extends ViewBinding> extends BaseActivityTwo<P, VB> {

    private static final String BANNER_PLACEMENT = "banner";
    private static final long BANNER_REFRESH_MS = 60_000;

    @Inject
    GlobalAppToggle mGlobalAppToggle;

    private final Handler bannerHandler = new Handler(Looper.getMainLooper());
    private static NimbusAdListener sActiveBannerListener;

    private FrameLayout adContainer;
    private Runnable bannerTimer;
    private NimbusAdListener bannerListener;

    @Override
    protected void onDestroy() {
        stopBannerTimer();
        if (bannerListener != null && sActiveBannerListener == bannerListener) {
            NimbusAdHelper.getInstance().setListener(null);
            sActiveBannerListener = null;
        }
        bannerListener = null;
        super.onDestroy();
    }

    /**
     * Shows or hides the banner as the global toggles say.
     */
    public void toggleAdView() {
        toggleAdView(mGlobalAppToggle.ismIsNimbusBannerAdsEnable(), mGlobalAppToggle.ismIsNimbusAdsMobEnable());
    }

    public void toggleAdView(boolean nimbusBanner, boolean nimbusAdMob) {
        toggleAdView(nimbusBanner, null, nimbusAdMob);
    }

    /**
     * With a station, each banner shown is counted as a banner view of that station.
     */
    public void toggleAdView(boolean nimbusBanner, UsersMetadata station, boolean nimbusAdMob) {
        stopBannerTimer();
        if (!nimbusBanner) {
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
            }
            return;
        }
        if (adContainer == null) {
            adContainer = new FrameLayout(this);
            adContainer.setVisibility(View.GONE);
            ViewGroup content = findViewById(android.R.id.content);
            content.addView(adContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
        bannerListener = new NimbusAdListener() {
            @Override
            public void onAdLoaded(AdController adController) {
                // The helper hands back the banner already loaded, which may sit in another
                // screen's banner area: it moves to this one.
                View banner = adController.getView();
                if (banner != null && banner.getParent() != adContainer) {
                    if (banner.getParent() != null) {
                        ((ViewGroup) banner.getParent()).removeView(banner);
                    }
                    adContainer.addView(banner);
                }
                adContainer.setVisibility(View.VISIBLE);
                if (station != null) {
                    AnalyticsHelper.bannerDisplay(BaseActivity.this, station.getId(), BANNER_PLACEMENT);
                }
            }

            @Override
            public void onAdError(NimbusError error) {
                adContainer.setVisibility(View.GONE);
            }
        };
        sActiveBannerListener = bannerListener;
        NimbusAdHelper.getInstance().setListener(bannerListener);
        bannerTimer = new Runnable() {
            @Override
            public void run() {
                NimbusAdHelper.getInstance().requestAd(BaseActivity.this, adContainer, BANNER_PLACEMENT, nimbusAdMob);
                bannerHandler.postDelayed(this, BANNER_REFRESH_MS);
            }
        };
        bannerHandler.post(bannerTimer);
    }

    public void stopBannerTimer() {
        if (bannerTimer != null) {
            bannerHandler.removeCallbacks(bannerTimer);
            bannerTimer = null;
        }
    }

    public void changeStatusBarColor(int color) {
        getWindow().setStatusBarColor(color);
    }

    /**
     * The same hue at 80 % of its brightness.
     */
    public int getDarkVariant(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    public void showShortMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
