/*
 * Loads a 320x50 banner into a caller's container through the Nimbus SDK and reports the result to
 * one registered listener. A process-wide instance from getInstance holds the listener and the
 * controller of the last rendered ad, so setListener should be called before requestAd. requestAd
 * copies the stored user's age, year of birth and gender into Nimbus targeting. It then builds
 * either a plain request or an AdMob-backed one and passes it to NimbusAdManager.showAd, whose
 * callbacks cache the controller and forward success or error.
 */
package com.calteto.radiofx_kernel.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.ViewGroup;

import com.adsbynimbus.NimbusAdManager;
import com.adsbynimbus.NimbusError;
import com.adsbynimbus.openrtb.request.Format;
import com.adsbynimbus.openrtb.request.User;
import com.adsbynimbus.render.AdController;
import com.adsbynimbus.request.NimbusRequest;
import com.adsbynimbus.request.NimbusRequestsAdMob;
import com.adsbynimbus.request.NimbusResponse;
import com.calteto.radiofx_kernel.LibCore;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.ui.callbacks.NimbusAdListener;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class NimbusAdHelper {

    private static NimbusAdHelper instance;
    /**
     * Only one listener is kept, and a later setListener replaces it. While it is null, every
     * callback here does nothing.
     */
    private NimbusAdListener listener;
    /**
     * Set only when an ad renders and never reset in this class, so once it is filled, every later
     * requestAd reports this same controller.
     */
    private AdController adController;

    private NimbusAdHelper() {
        // Private constructor for Singleton pattern
    }

    public static synchronized NimbusAdHelper getInstance() {
        if (instance == null) {
            instance = new NimbusAdHelper();
        }
        return instance;
    }

    public void setListener(NimbusAdListener listener) {
        this.listener = listener;
    }

    public void requestAd(Context context, ViewGroup adContainer, String adPlacement, boolean useAdMob) {
        // Check if the ad is already loaded
        if (adController != null) {
            // The cached controller goes to the listener at once. Context, container, placement
            // and useAdMob are ignored on this path, so a different container does not get a new
            // ad.
            if (listener != null) {
                listener.onAdLoaded(adController);
            }
            return;
        }

        // Ad is not loaded, request a new one
        NimbusAdManager nimbusAdManager = new NimbusAdManager();

        // Set up user information
        try {
            // Targeting is best effort: any exception in this block, such as a birthday that is
            // not in yyyy-MM-dd form or a missing attribute, is swallowed and the ad request goes
            // out without user data.
            if (RealmManager.realmManager().getUser() != null) {
                final String userGender = RealmManager.realmManager().getUser().getAttributes().getGender();

                String userBirthday = RealmManager.realmManager().getUser().getAttributes().getBirthday();
                SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Date userDate = oldFormat.parse(userBirthday);
                if (userDate != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(userDate);
                    final int userYob = calendar.get(Calendar.YEAR);
                    // Calendar months are zero-based, hence the +1. Period.between counts only
                    // completed years, so if today's month and day come before the birthday's, the
                    // age is one less than the difference of the two years.
                    final LocalDate dateOfBirth = LocalDate.of(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                    final LocalDate currentDate = LocalDate.now();
                    final Period age = Period.between(dateOfBirth, currentDate);
                    final int years = age.getYears();

                    User user;
                    // A gender of "other", in any letter case, is left out; any other value is
                    // sent as stored.
                    if (userGender.equalsIgnoreCase("other")) {
                        user = new User();
                        user.age = years;
                        user.yob = userYob;
                    } else {
                        user = new User();
                        user.age = years;
                        user.yob = userYob;
                        user.gender = userGender;
                    }
                    // The targeting is set through a static call on NimbusAdManager, not on the
                    // local manager instance.
                    NimbusAdManager.setUser(user);
                }
            }
        } catch (Exception ignored) {
        }

        // Create the NimbusRequest
        NimbusRequest nimbusRequest;
        if (useAdMob) {
            try {
                Resources appResources = context.getPackageManager()
                        .getResourcesForApplication(LibCore.getCore().getAppId());
                // getIdentifier returns 0 when the app has no string named
                // admob_banner_identifier. getString(0) then throws, and the catch below falls
                // back to a plain Nimbus banner request.
                int id = appResources.getIdentifier("admob_banner_identifier", "string",
                        LibCore.getCore().getAppId());
                String admobBannerId = appResources.getString(id);

                // Use NimbusRequestsAdMob to create the request with AdMob
                nimbusRequest = NimbusRequestsAdMob.withAdMobBanner(
                        NimbusRequest.forBannerAd(adPlacement, Format.BANNER_320_50),
                        admobBannerId
                );
            } catch (Exception e) {
                // If there's an issue with AdMob, fall back to regular Nimbus request
                nimbusRequest = NimbusRequest.forBannerAd(adPlacement, Format.BANNER_320_50);
            }
        } else {
            // Create a regular Nimbus request for banner ads
            nimbusRequest = NimbusRequest.forBannerAd(adPlacement, Format.BANNER_320_50);
        }

        // Request the ad
        nimbusAdManager.showAd(nimbusRequest, 60, adContainer, new NimbusAdManager.Listener() {
            @Override
            public void onAdRendered(AdController adController) {
                // The outer-class qualifier is needed because the parameter shares the field's
                // name. Caching the controller here lets the next requestAd return it without a
                // new request.
                NimbusAdHelper.this.adController = adController;
                if (listener != null) {
                    listener.onAdLoaded(adController);
                }
            }

            @Override
            public void onError(NimbusError error) {
                // Log the error
                Log.e("NimbusAdHelper", "Ad Load Error: " + error.getMessage());

                // Errors are not cached, so adController stays null and the next requestAd tries
                // again.
                if (listener != null) {
                    listener.onAdError(error);
                }
            }

            @Override
            public void onAdResponse(NimbusResponse nimbusResponse) {
                // Handle ad response if needed
            }
        });
    }
}
