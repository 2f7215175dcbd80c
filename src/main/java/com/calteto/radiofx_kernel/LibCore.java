package com.calteto.radiofx_kernel;

import android.content.Context;
import android.content.res.Resources;

/**
 * The app's settings, set up by {@link RadioApp} before any screen or service runs. They come
 * from resources (res/values/core.xml); the backend address can be overridden by the Java system
 * property {@value #API_END_POINT_PROPERTY}.
 */
public class LibCore {
    public static final String API_END_POINT_PROPERTY = "radiofx.api";

    private static LibCore core;

    private final String appId;
    private final String apiEndPoint;
    private final String stationGroup;
    private final String shareLink;

    private LibCore(String appId, String apiEndPoint, String stationGroup, String shareLink) {
        this.appId = appId;
        this.apiEndPoint = apiEndPoint;
        this.stationGroup = stationGroup;
        this.shareLink = shareLink;
    }

    static void init(Context context) {
        Resources resources = context.getResources();
        core = new LibCore(resources.getString(R.string.app_id),
                System.getProperty(API_END_POINT_PROPERTY, resources.getString(R.string.api_end_point)),
                resources.getString(R.string.station_group),
                resources.getString(R.string.share_link));
    }

    public static LibCore getCore() {
        return core;
    }

    /**
     * The package that holds the station's link and icon resources; also the prefix of the
     * playback broadcast actions.
     */
    public String getAppId() {
        return appId;
    }

    /**
     * Base address of the station backend (REST and socket.io), ending in '/'.
     */
    public String getApiEndPoint() {
        return apiEndPoint;
    }

    public String getStationGroup() {
        return stationGroup;
    }

    public String getShareLink() {
        return shareLink;
    }
}
