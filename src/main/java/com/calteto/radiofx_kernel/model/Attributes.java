/*
 * Realm-stored station record made of plain fields with getter and setter pairs, plus links to
 * other Realm objects for social accounts, podcast, ads, audio ads and video. Once Realm manages
 * the object, each setter writes straight to the database and must be called inside a write
 * transaction, or Realm throws; on an unmanaged copy the setters change only that copy. Primitive
 * fields read 0 or false when never set, while strings and links read null.
 */
package com.calteto.radiofx_kernel.model;

import io.realm.RealmObject;

/**
 * A station's details: names, stream, look, contact data, social accounts, podcasts, ads and the
 * features it has switched on. favorite is kept on the device only.
 */
public class Attributes extends RealmObject {
    /**
     * username and stationName are separate fields, and nothing here keeps them in step.
     */
    private String username;
    private String stationName;
    private String stationSchool;
    private String stationDescription;
    /**
     * stationLogo is a plain string; this class loads nothing from it.
     */
    private String stationLogo;
    private String stationTheme;
    private String stationChatId;
    private String stationPhone;
    private String stationInfoPhone;
    private String stationEmail;
    private String stationWebsite;
    private String stationTimezone;
    private String stationCountry;
    private String country;
    private String province;
    private String alias;
    /**
     * stream and streamType are set separately, and nothing here checks that they match.
     */
    private String stream;
    private String streamType;
    /**
     * bitrate and created are primitives, so a missing value reads as 0 and cannot be told apart
     * from a real 0.
     */
    private int bitrate;
    private long created;
    /**
     * These flags are stored as given; this class does not check them against any stored polls,
     * contests or chat.
     */
    private boolean hasActivePoll;
    private boolean hasActiveContest;
    private boolean hasChatSticky;
    private boolean enablePodcast;
    /**
     * enableAudioAds, enableVideoAds and audioAds have getters only, so code holding an Attributes
     * can read them but cannot change them through this class.
     */
    private boolean enableAudioAds;
    private boolean enableVideoAds;
    private boolean favorite;
    /**
     * Each of the three links reads null until one is set.
     */
    private SocialAccount twitter;
    private SocialAccount instagram;
    private SocialAccount facebook;
    /**
     * Deleting this Attributes from Realm does not delete the linked Podcast, Ads, AudioAds or
     * VideoList objects, because Realm Java does not cascade deletes.
     */
    private Podcast podcast;
    private Ads ads;
    private AudioAds audioAds;
    private VideoList video;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getStationSchool() {
        return stationSchool;
    }

    public void setStationSchool(String stationSchool) {
        this.stationSchool = stationSchool;
    }

    public String getStationDescription() {
        return stationDescription;
    }

    public void setStationDescription(String stationDescription) {
        this.stationDescription = stationDescription;
    }

    public String getStationLogo() {
        return stationLogo;
    }

    public void setStationLogo(String stationLogo) {
        this.stationLogo = stationLogo;
    }

    public String getStationTheme() {
        return stationTheme;
    }

    public void setStationTheme(String stationTheme) {
        this.stationTheme = stationTheme;
    }

    public String getStationChatId() {
        return stationChatId;
    }

    public void setStationChatId(String stationChatId) {
        this.stationChatId = stationChatId;
    }

    public String getStationPhone() {
        return stationPhone;
    }

    public void setStationPhone(String stationPhone) {
        this.stationPhone = stationPhone;
    }

    public String getStationInfoPhone() {
        return stationInfoPhone;
    }

    public void setStationInfoPhone(String stationInfoPhone) {
        this.stationInfoPhone = stationInfoPhone;
    }

    public String getStationEmail() {
        return stationEmail;
    }

    public void setStationEmail(String stationEmail) {
        this.stationEmail = stationEmail;
    }

    public String getStationWebsite() {
        return stationWebsite;
    }

    public void setStationWebsite(String stationWebsite) {
        this.stationWebsite = stationWebsite;
    }

    public String getStationTimezone() {
        return stationTimezone;
    }

    public void setStationTimezone(String stationTimezone) {
        this.stationTimezone = stationTimezone;
    }

    public String getStationCountry() {
        return stationCountry;
    }

    public void setStationCountry(String stationCountry) {
        this.stationCountry = stationCountry;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public String getStreamType() {
        return streamType;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public boolean isHasActivePoll() {
        return hasActivePoll;
    }

    public void setHasActivePoll(boolean hasActivePoll) {
        this.hasActivePoll = hasActivePoll;
    }

    public boolean isHasActiveContest() {
        return hasActiveContest;
    }

    public void setHasActiveContest(boolean hasActiveContest) {
        this.hasActiveContest = hasActiveContest;
    }

    public boolean isHasChatSticky() {
        return hasChatSticky;
    }

    public void setHasChatSticky(boolean hasChatSticky) {
        this.hasChatSticky = hasChatSticky;
    }

    public boolean isEnablePodcast() {
        return enablePodcast;
    }

    public void setEnablePodcast(boolean enablePodcast) {
        this.enablePodcast = enablePodcast;
    }

    public boolean isEnableAudioAds() {
        return enableAudioAds;
    }

    public boolean isEnableVideoAds() {
        return enableVideoAds;
    }

    public boolean isFavorite() {
        return favorite;
    }

    /**
     * On a managed object this writes to Realm at once, so the change outlives the object in hand;
     * this class does not send it anywhere.
     */
    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public SocialAccount getTwitter() {
        return twitter;
    }

    public void setTwitter(SocialAccount twitter) {
        this.twitter = twitter;
    }

    public SocialAccount getInstagram() {
        return instagram;
    }

    public void setInstagram(SocialAccount instagram) {
        this.instagram = instagram;
    }

    public SocialAccount getFacebook() {
        return facebook;
    }

    public void setFacebook(SocialAccount facebook) {
        this.facebook = facebook;
    }

    public Podcast getPodcast() {
        return podcast;
    }

    /**
     * On a managed object, setting an unmanaged Podcast makes Realm copy it into the database;
     * setting null removes the link but keeps the old Podcast.
     */
    public void setPodcast(Podcast podcast) {
        this.podcast = podcast;
    }

    public Ads getAds() {
        return ads;
    }

    public void setAds(Ads ads) {
        this.ads = ads;
    }

    public AudioAds getAudioAds() {
        return audioAds;
    }

    /**
     * Reads null until setVideo links a VideoList.
     */
    public VideoList getVideo() {
        return video;
    }

    /**
     * Replaces the link; the earlier VideoList stays in Realm unless it is deleted.
     */
    public void setVideo(VideoList video) {
        this.video = video;
    }
}
