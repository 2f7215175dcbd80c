/*
 * Loads a set of on/off feature flags from a JSON object stored as an Android raw resource and
 * exposes them through getters, with setters for some of them. The constructor does all the
 * loading. It opens the resource and passes the stream to parseFileToggle, which collects the
 * text. It then builds a JSONObject and copies each listed key into its own boolean field. After
 * construction the values live only in this instance: setters change the fields, and the resource
 * is never written back. Two int fields, position and counter, sit alongside the flags and are
 * never touched by the loading code.
 */
package com.calteto.radiofx_kernel.toggles;

import android.app.Application;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @{Purpose}: This class contains app toggles, read from a raw JSON resource.
 * A toggle missing from the file, or a file that cannot be read or parsed, leaves the toggle disabled.
 **/
public class GlobalAppToggle {
    /**
     * Each constant holds the exact JSON key read for one toggle. A constant's name does not
     * always match its string or the field it feeds: sportsicon holds "sports_toggle" and feeds
     * mIsSportsEnable, and radioicon holds "radio_icon" and feeds mIsRadioIcon. When matching a
     * key in the resource, search by the string value.
     */
    private static final String radioicon = "radio_icon";
    private static final String sportsicon = "sports_toggle";
    private static final String auto_play_menu_toggle = "auto_play_menu_toggle";
    private static final String is_ads_enable = "is_ads_enable";
    private static final String album_art_toggle = "album_art_toggle";
    private static final String meta_data_toggle = "meta_data_toggle";
    private static final String is_agregator = "is_agregator";
    private static final String is_single_station = "is_single_station";
    private static final String is_loading_splash = "is_loading_splash";
    /**
     * This key is camelCase while its neighbours are snake_case. JSON object keys are
     * case-sensitive, so the resource must spell it exactly "isOnboardingScreenDisable" or the
     * flag stays false.
     */
    private static final String is_onboarding_screen_disable = "isOnboardingScreenDisable";
    private static final String chat_toggle = "chat_toggle";
    private static final String calendar_toggle = "calendar_toggle";
    private static final String wine_calendar_toggle = "wine_calendar_toggle";
    private static final String traffic_toggle = "traffic_toggle";
    private static final String phone_toggle = "phone_toggle";
    private static final String sms_toggle = "sms_toggle";
    private static final String bus_toggle = "bus_toggle";
    private static final String info_toggle = "info_toggle";
    private static final String facebook_toggle = "facebook_toggle";
    private static final String twitter_toggle = "twitter_toggle";
    private static final String instagram_toggle = "instagram_toggle";
    private static final String linkdin_toggle = "linkdin_toggle";
    private static final String podcasts_toggle = "podcasts_toggle";
    private static final String weather_toggle = "weather_toggle";
    /**
     * "radio_chart_toggle" is the key that sets mIsRadioEnabled. It is separate from "radio_icon",
     * which sets mIsRadioIcon, so the two flags can differ.
     */
    private static final String radio_chart_toggle = "radio_chart_toggle";
    private static final String soundcloud_toggle = "soundcloud_toggle";
    private static final String video_stream_toggle = "video_stream_toggle";
    private static final String prize_toggle = "prize_toggle";
    private static final String feedback_toggle = "feedback_toggle";
    private static final String news_toggle = "news_toggle";
    private static final String deals_enable_toggle = "deals_toggle";
    private static final String browse_tab_toggle = "browse_toggle";
    private static final String international_ha_tab = "internationally_toggle";

    private static final String shop_toggle = "shop_toggle";
    private static final String woman_toggle = "woman_toggle";
    private static final String globe_toggle = "globe_toggle";
    private static final String blog_toggle = "blog_toggle";
    private static final String wallet_tab_toggle = "wallet_toggle";
    private static final String favs_tab_toggle = "favs_toggle";

    private static final String bob_toggle = "bob_toggle";
    private static final String player_toggle = "player_toggle";
    private static final String stream_toggle = "stream_toggle";


    private static final String social_menu_toggle = "get_social_menu_toggle";
    private static final String follow_menu_toggle = "follow_menu_toggle";

    /**
     * These two keys and nimbus_banner_ads_enable are read independently. "nimbus_admob_enable"
     * sets mIsNimbusAdsMobEnable, the generic "banner_toggle" sets mIsBannerEnabled, and
     * "nimbus_banner_ads_enable" sets mIsNimbusBannerAdsEnable. Turning one on does not turn on
     * the others.
     */
    private static final String is_ads_enable_admob_nimbus = "nimbus_admob_enable";
    private static final String is_ads_enable_banner_nimbus = "banner_toggle";

    private static final String nimbus_banner_ads_enable = "nimbus_banner_ads_enable";


    private static final String bundleId_requirement = "bundleId_required";
    private static final String donation_enable = "donation_enable";

    private static final String youtube_toggle = "youtube_toggle";
    private static final String tictok_toggle = "tiktok_toggle";
    private static final String whatsapp_toggle = "whatsapp_toggle";

    private static final String nimbus_video_ads_enable = "nimbus_video_ads_enable";
    private static final String skip_register = "skip_register";
    private static final String gaid_requirement = "gaid_required";
    private static final String remove_email_zipcode = "remove_email_zipcode";
    private static final String entertainment_toggle_key = "entertainment_toggle";
    private static final String corn_toggle_key = "corn_toggle";


    /**
     * Every flag starts false as a Java field default and changes only if the JSON parses, or if a
     * setter is called. Field names do not always track their key, so use the constructor's
     * assignment to see which key sets which field.
     */
    private boolean mIsChatEnabled;
    private boolean mIsCalendarEnabled;
    private boolean mIsWineCalendarEnabled;
    private boolean mIsTrafficEnabled;
    private boolean mIsPhoneEnabled;
    private boolean mIsSMSEnabled;
    private boolean mIsInfoEnabled;
    private boolean mIsFacebookEnabled;
    private boolean mIsTwitterEnabled;
    private boolean mIsInstagramEnabled;
    private boolean mIsPodcastsEnabled;
    private boolean mIsVideoStreamEnabled;
    private boolean mIsPrizeEnabled;
    private boolean mIsWeatherEnabled;
    private boolean mIsRadioEnabled;
    private boolean mIsSoundCloudEnabled;
    private boolean mIsFeedbackEnabled;
    private boolean mIsNewsEnabled;
    private boolean mIsFavTabEnabled;
    private boolean mIsDealsEnable;
    private boolean mIsBrowseTabEnabled;
    private boolean mIsInternationallyTabEnabled;
    private boolean mIsWalletTabEnabled;
    private boolean mIsAdsEnable;
    private boolean mIsSocialMenuItemEnabled;
    private boolean mIsAutoPlayMenuItemEnabled;
    private boolean mIsFollowMenuItemEnabled;
    private boolean mIsSingleStation;
    private boolean mIsLoadingSplash;
    private boolean mIsOnboardingScreenDisable;
    private boolean mIsNimbusAdsMobEnable;
    private boolean mIsBannerEnabled;
    private boolean mIsAlbumArtToggle;
    private boolean mIsMetaToggle;
    private boolean mIsShopEnabled;
    private boolean mIsWomanEnabled;
    private boolean mIsAgregator;
    private boolean mIsGlobeEnabled;
    private boolean mIsCornToggle;
    private boolean mIsEntertainmentToggle;
    private boolean mIsLinkDinEnabled;
    private boolean mIsBlogEnabled;
    private boolean mIsStreamEnabled;

    private boolean mIsBobEnabled;
    private boolean mIsPlayerEnabled;


    private boolean mIsBundleIdEnabled;

    private boolean mIsYoutubeEnabled;
    private boolean mIsBusToggle;
    private boolean mIsTiktokEnabled;
    private boolean mIsWhatsappEnable;
    private boolean mIsNimbusBannerAdsEnable;
    private boolean mIsDontationEnable;
    private boolean mIsRadioIcon;
    private boolean mIsSportsEnable;

    private boolean mIsNimbusVideoAdsEnable;
    private boolean mIsSkipRegister;
    private boolean mIsGaid_Requirement;
    private boolean mIsRemoveEmailZipcode;


    /**
     * position is not set by the constructor and is not linked to any toggle. It holds 0 until
     * setPosition is called, and any int is accepted.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * counter is independent of the JSON, like position. Its explicit 0 equals the field default,
     * and only setCounter changes it.
     */
    private int counter = 0;

    private int position;

    /**
     * rawResId must name an existing raw resource. openRawResource runs before the try, so if it
     * throws (Resources.NotFoundException for an unknown id), the exception reaches the caller and
     * no instance is built. The Application is used only to reach its Resources.
     */
    public GlobalAppToggle(Application application, int rawResId) {
        InputStream inputStream = application.getResources().openRawResource(rawResId);
        try {
            // Both parseFileToggle and new JSONObject run before any field is assigned, and
            // optBoolean never throws. The load is therefore all-or-nothing: either every field
            // below reflects the file, or, after an IOException or JSONException, every field
            // stays false.
            String jsonFile = parseFileToggle(inputStream);
            JSONObject jsonObject = new JSONObject(jsonFile);
            // optBoolean returns the fallback false when a key is absent or its value cannot be
            // read as a boolean. For example, a file holding only {"chat_toggle": true} enables
            // chat and leaves every other flag false. Keys in the file that are not listed here
            // are ignored.
            mIsChatEnabled = jsonObject.optBoolean(chat_toggle, false);
            mIsCalendarEnabled = jsonObject.optBoolean(calendar_toggle, false);
            mIsWineCalendarEnabled = jsonObject.optBoolean(wine_calendar_toggle, false);
            mIsTrafficEnabled = jsonObject.optBoolean(traffic_toggle, false);
            mIsInfoEnabled = jsonObject.optBoolean(info_toggle, false);
            mIsPhoneEnabled = jsonObject.optBoolean(phone_toggle, false);

            mIsSMSEnabled = jsonObject.optBoolean(sms_toggle, false);
            mIsBusToggle = jsonObject.optBoolean(bus_toggle, false);
            mIsFacebookEnabled = jsonObject.optBoolean(facebook_toggle, false);
            mIsTwitterEnabled = jsonObject.optBoolean(twitter_toggle, false);
            mIsInstagramEnabled = jsonObject.optBoolean(instagram_toggle, false);
            mIsPodcastsEnabled = jsonObject.optBoolean(podcasts_toggle, false);
            mIsVideoStreamEnabled = jsonObject.optBoolean(video_stream_toggle, false);
            mIsPrizeEnabled = jsonObject.optBoolean(prize_toggle, false);
            mIsWeatherEnabled = jsonObject.optBoolean(weather_toggle, false);
            // Note the key: mIsRadioEnabled comes from "radio_chart_toggle", not from
            // "radio_icon".
            mIsRadioEnabled = jsonObject.optBoolean(radio_chart_toggle, false);
            mIsSoundCloudEnabled = jsonObject.optBoolean(soundcloud_toggle, false);
            mIsFeedbackEnabled = jsonObject.optBoolean(feedback_toggle, false);
            mIsNewsEnabled = jsonObject.optBoolean(news_toggle, false);
            mIsFavTabEnabled = jsonObject.optBoolean(favs_tab_toggle, false);
            mIsDealsEnable = jsonObject.optBoolean(deals_enable_toggle, false);
            mIsBrowseTabEnabled = jsonObject.optBoolean(browse_tab_toggle, false);
            // The constant international_ha_tab holds "internationally_toggle". The resource must
            // use that string.
            mIsInternationallyTabEnabled = jsonObject.optBoolean(international_ha_tab, false);
            mIsWalletTabEnabled = jsonObject.optBoolean(wallet_tab_toggle, false);
            mIsAdsEnable = jsonObject.optBoolean(is_ads_enable, false);
            mIsSocialMenuItemEnabled = jsonObject.optBoolean(social_menu_toggle, false);
            mIsAutoPlayMenuItemEnabled = jsonObject.optBoolean(auto_play_menu_toggle, false);
            mIsFollowMenuItemEnabled = jsonObject.optBoolean(follow_menu_toggle, false);
            mIsSingleStation = jsonObject.optBoolean(is_single_station, false);
            mIsLoadingSplash = jsonObject.optBoolean(is_loading_splash, false);
            mIsOnboardingScreenDisable = jsonObject.optBoolean(is_onboarding_screen_disable, false);
            mIsNimbusAdsMobEnable = jsonObject.optBoolean(is_ads_enable_admob_nimbus, false);
            // "banner_toggle" feeds mIsBannerEnabled through the constant
            // is_ads_enable_banner_nimbus. mIsNimbusBannerAdsEnable is set further down from its
            // own key.
            mIsBannerEnabled = jsonObject.optBoolean(is_ads_enable_banner_nimbus, false);
            mIsAlbumArtToggle = jsonObject.optBoolean(album_art_toggle, false);
            mIsMetaToggle = jsonObject.optBoolean(meta_data_toggle, false);
            mIsShopEnabled = jsonObject.optBoolean(shop_toggle, false);
            mIsWomanEnabled = jsonObject.optBoolean(woman_toggle, false);
            mIsAgregator = jsonObject.optBoolean(is_agregator, false);
            mIsGlobeEnabled = jsonObject.optBoolean(globe_toggle, false);
            mIsLinkDinEnabled = jsonObject.optBoolean(linkdin_toggle, false);

            mIsBlogEnabled=jsonObject.optBoolean(blog_toggle,false);
            mIsStreamEnabled=jsonObject.optBoolean(stream_toggle,false);
            mIsBobEnabled=jsonObject.optBoolean(bob_toggle,false);
            mIsPlayerEnabled=jsonObject.optBoolean(player_toggle,false);

            mIsBundleIdEnabled=jsonObject.optBoolean(bundleId_requirement,false);
            mIsYoutubeEnabled=jsonObject.optBoolean(youtube_toggle,false);
            mIsTiktokEnabled=jsonObject.optBoolean(tictok_toggle,false);
            mIsWhatsappEnable=jsonObject.optBoolean(whatsapp_toggle,false);

            mIsNimbusBannerAdsEnable=jsonObject.optBoolean(nimbus_banner_ads_enable,false);
            // "donation_enable" is stored in mIsDontationEnable, the field that
            // ismIsDonationEnable and setIsDonationEnable read and write.
            mIsDontationEnable=jsonObject.optBoolean(donation_enable,false);

            // "sports_toggle" lands in mIsSportsEnable through the constant sportsicon.
            mIsRadioIcon=jsonObject.optBoolean(radioicon,false);
            mIsSportsEnable=jsonObject.optBoolean(sportsicon,false);
            mIsNimbusVideoAdsEnable=jsonObject.optBoolean(nimbus_video_ads_enable,false);
            mIsSkipRegister=jsonObject.optBoolean(skip_register,false);
            mIsGaid_Requirement=jsonObject.optBoolean(gaid_requirement,false);
            mIsRemoveEmailZipcode=jsonObject.optBoolean(remove_email_zipcode,false);

            mIsEntertainmentToggle=jsonObject.optBoolean(entertainment_toggle_key,false);
            mIsCornToggle=jsonObject.optBoolean(corn_toggle_key,false);

        } catch (IOException | JSONException e) {
            // toggles not read keep their default (disabled) value
        } finally {
            // The finally block closes the stream whether loading succeeded or threw. A failure to
            // close is swallowed, so the constructor still returns with whatever flags were set.
            try {
                inputStream.close();
            } catch (IOException ignored) {
                // nothing more to release
            }
        }
    }

    public boolean isGlobeEnabled() {
        return mIsGlobeEnabled;
    }
    public boolean isChatEnabled() {
        return mIsChatEnabled;
    }

    public boolean isCalendarEnabled() {
        return mIsCalendarEnabled;
    }

    public boolean isPhoneEnabled() {
        return mIsPhoneEnabled;
    }

    /**
     * Returns the value read from "sms_toggle", or false if the load failed or the key was absent.
     */
    public boolean ismIsSMSEnabled() {
        return mIsSMSEnabled;
    }

    public boolean isInfoEnabled() {
        return mIsInfoEnabled;
    }

    public boolean isFacebookEnabled() {
        return mIsFacebookEnabled;
    }

    /**
     * Overrides only this instance's value. A new GlobalAppToggle built from the same resource
     * reads "twitter_toggle" from the file again.
     */
    public void setIsTwitterEnabled(boolean isTwitterEnabled) {
        mIsTwitterEnabled = isTwitterEnabled;
    }

    public boolean isTwitterEnabled() {
        return mIsTwitterEnabled;
    }

    public boolean isInstagramEnabled() {
        return mIsInstagramEnabled;
    }

    public boolean isPodcastsEnabled() {
        return mIsPodcastsEnabled;
    }

    public boolean ismIsVideoStreamEnabled() {
        return mIsVideoStreamEnabled;
    }

    /**
     * Replaces the value read from "video_stream_toggle" for this instance only. Later calls to
     * ismIsVideoStreamEnabled return the new value.
     */
    public void setmIsVideoStreamEnabled(boolean mIsVideoStreamEnabled) {
        this.mIsVideoStreamEnabled = mIsVideoStreamEnabled;
    }

    public boolean ismIsPrizeEnabled() {
        return mIsPrizeEnabled;
    }

    public boolean ismIsNimbusAdsMobEnable() {
        return mIsNimbusAdsMobEnable;
    }

    /**
     * A true result means the resource set "isOnboardingScreenDisable" to true. The flag is
     * phrased as a disable switch, so it is false when the load fails.
     */
    public boolean ismIsOnboardingScreenDisable() {
        return mIsOnboardingScreenDisable;
    }

    public boolean isWeatherEnabled() {
        return mIsWeatherEnabled;
    }

    public boolean isRadioEnabled() {
        return mIsRadioEnabled;
    }

    public boolean isFavTabEnabled() {
        return mIsFavTabEnabled;
    }

    public boolean ismIsRemoveEmailZipcode() {
        return mIsRemoveEmailZipcode;
    }

    public boolean ismIsLinkDinEnabled() {
        return mIsLinkDinEnabled;
    }

    /**
     * Overrides the value from "linkdin_toggle" in memory only.
     */
    public void setmIsLinkDinEnabled(boolean mIsLinkDinEnabled) {
        this.mIsLinkDinEnabled = mIsLinkDinEnabled;
    }

    public boolean ismIsEntertainmentToggle() {
        return mIsEntertainmentToggle;
    }

    public boolean ismIsCornToggle() {
        return mIsCornToggle;
    }

    /**
     * Reads the whole stream line by line and appends '\n' after every line, including the last.
     * For example, the bytes {"a":true} followed by CRLF come back as {"a":true} followed by a
     * single '\n'. Line-break style and a missing final newline don't matter to the JSON parser.
     * InputStreamReader is given no charset, so the platform default decodes the bytes. The reader
     * is not closed here; the constructor's finally closes the underlying stream.
     */
    private String parseFileToggle(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(inputStream));
        StringBuilder builder = new StringBuilder();

        String line;
        // readLine returns null only at end of stream. An IOException during reading propagates to
        // the constructor's catch, leaving every flag false.
        while ((line = reader.readLine()) != null) {
            builder.append(line).append('\n');
        }
        // If the text is not a single JSON object, the constructor's new JSONObject throws
        // JSONException, and every flag stays false.
        return builder.toString();
    }

    public boolean isBrowseTabEnabled() {
        return mIsBrowseTabEnabled;
    }

    public boolean ismIsDealsEnable() {
        return mIsDealsEnable;
    }

    public boolean isInternationallyTabEnabled() {
        return mIsInternationallyTabEnabled;
    }

    public boolean isWalletTabEnabled() {
        return mIsWalletTabEnabled;
    }

    public boolean ismIsAdsEnable() {
        return mIsAdsEnable;
    }

    /**
     * Overrides the "is_ads_enable" value for this instance. Callers reading ismIsAdsEnable
     * afterwards see the new value.
     */
    public void setMIsAdsEnable(boolean MIsAdsEnable) {
        mIsAdsEnable = MIsAdsEnable;
    }

    public boolean isSocialMenuItemEnabled() {
        return mIsSocialMenuItemEnabled;
    }

    public boolean isAutoPlayMenuItemEnabled() {
        return mIsAutoPlayMenuItemEnabled;
    }

    public boolean isFollowMenuItemEnabled() {
        return mIsFollowMenuItemEnabled;
    }

    public boolean isSingleStation() {
        return mIsSingleStation;
    }

    public boolean isLoadingSplash() {
        return mIsLoadingSplash;
    }

    /**
     * Returns the flag read from the generic "banner_toggle" key, which is independent of
     * ismIsNimbusBannerAdsEnable.
     */
    public boolean isBannerEnabled() {
        return mIsBannerEnabled;
    }

    public boolean ismIsAlbumArtToggle() {
        return mIsAlbumArtToggle;
    }

    public boolean ismIsMetaToggle() {
        return mIsMetaToggle;
    }

    public boolean isSoundCloudEnabled() {
        return mIsSoundCloudEnabled;
    }

    public boolean isFeedbackEnabled() {
        return mIsFeedbackEnabled;
    }

    public boolean isNewsEnabled() {
        return mIsNewsEnabled;
    }

    public boolean isShopEnabled() {
        return mIsShopEnabled;
    }

    public boolean isWomanEnabled() {
        return mIsWomanEnabled;
    }

    /**
     * Returns the value of "is_agregator". setmIsAgregator can change it after loading.
     */
    public boolean isAgregator() {
        return mIsAgregator;
    }

    public boolean isWineCalendarEnabled() {
        return mIsWineCalendarEnabled;
    }

    public boolean isTrafficEnabled() {
        return mIsTrafficEnabled;
    }

    public boolean isBlogEnabled() {
        return mIsBlogEnabled;
    }

    public boolean isStreamEnabled() {
        return mIsStreamEnabled;
    }

    public boolean ismIsBobEnabled() {
        return mIsBobEnabled;
    }

    public boolean isPlayerEnabled() {
        return mIsPlayerEnabled;
    }

    /**
     * Returns the value read from the key "bundleId_required".
     */
    public boolean isBundleIdEnabled() {
        return mIsBundleIdEnabled;
    }

    public boolean isYoutubeEnabled() {
        return mIsYoutubeEnabled;
    }

    public boolean isTiktokEnabled() {
        return mIsTiktokEnabled;
    }

    /**
     * Replaces the value read from "whatsapp_toggle" for this instance only.
     */
    public void setIsWhatsappEnable(boolean isWhatsappEnable) {
        mIsWhatsappEnable = isWhatsappEnable;
    }

    public boolean isWhatsappEnable() {
        return mIsWhatsappEnable;
    }

    public boolean ismIsNimbusBannerAdsEnable() {
        return mIsNimbusBannerAdsEnable;
    }

    /**
     * Reads mIsDontationEnable. The file sets it through "donation_enable", and
     * setIsDonationEnable can change it afterwards.
     */
    public boolean ismIsDonationEnable() {
        return mIsDontationEnable;
    }

    /**
     * Returns the value of "radio_icon", which is separate from isRadioEnabled.
     */
    public boolean ismIsRadioIcon() {
        return mIsRadioIcon;
    }


    /**
     * Overrides the loaded "donation_enable" value in memory only.
     */
    public void setIsDonationEnable(boolean val) {
        mIsDontationEnable = val;
    }

    /**
     * Returns the value read from "sports_toggle".
     */
    public boolean ismIsSportsEnable() {
        return mIsSportsEnable;
    }

    public boolean ismIsSkipRegister() {
        return mIsSkipRegister;
    }

    /**
     * Overrides the loaded "nimbus_video_ads_enable" value in memory only.
     */
    public void setmIsNimbusVideoAdsEnable(boolean mIsNimbusVideoAdsEnable) {
        this.mIsNimbusVideoAdsEnable = mIsNimbusVideoAdsEnable;
    }

    public boolean ismIsNimbusVideoAdsEnable() {
        return mIsNimbusVideoAdsEnable;
    }

    public boolean ismIsBusToggle() {
        return mIsBusToggle;
    }

    /**
     * Returns the value read from "gaid_required".
     */
    public boolean ismIsGaid_Requirement() {
        return mIsGaid_Requirement;
    }

    /**
     * This setter and those following each replace one loaded value in memory only. They do not
     * write to the resource, so a fresh instance reads the file again.
     */
    public void setmIsFavTabEnabled(boolean mIsFavTabEnabled) {
        this.mIsFavTabEnabled = mIsFavTabEnabled;
    }

    public void setmIsYoutubeEnabled(boolean mIsYoutubeEnabled) {
        this.mIsYoutubeEnabled = mIsYoutubeEnabled;
    }

    public void setmIsInstagramEnabled(boolean mIsInstagramEnabled) {
        this.mIsInstagramEnabled = mIsInstagramEnabled;
    }

    public void setmIsAutoPlayMenuItemEnabled(boolean mIsAutoPlayMenuItemEnabled) {
        this.mIsAutoPlayMenuItemEnabled = mIsAutoPlayMenuItemEnabled;
    }

    /**
     * Overrides the "is_agregator" value that isAgregator returns.
     */
    public void setmIsAgregator(boolean mIsAgregator) {
        this.mIsAgregator = mIsAgregator;
    }

    public void setmIsBrowseTabEnabled(boolean mIsBrowseTabEnabled) {
        this.mIsBrowseTabEnabled = mIsBrowseTabEnabled;
    }
    /**
     * Overrides the "internationally_toggle" value that isInternationallyTabEnabled returns.
     */
    public void setmIsInternationallyTabEnabled(boolean mIsInternationallyTabEnabled) {
        this.mIsInternationallyTabEnabled = mIsInternationallyTabEnabled;
    }

    /**
     * Returns the value last given to setCounter, or 0 if it was never called.
     */
    public int getCounter() {
        return counter;
    }

    /**
     * Stores any int without a range check. Nothing in this class reads counter except getCounter.
     */
    public void setCounter(int counter) {
        this.counter = counter;
    }
}
