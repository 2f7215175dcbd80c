package com.calteto.radiofx_kernel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.calteto.radiofx_kernel.ui.fragments.tabs.HomeFragment;

import java.util.Locale;

/**
 * App-wide state shared between screens and the service, and small static helpers.
 */
public final class Utils {

    /**
     * The song line last shown ("artist - title", or "name : subtitle" for podcasts).
     */
    public static String songInfo;
    /**
     * The last album art URL received for the playing song.
     */
    public static String songAlbumArt;
    /**
     * Sleep-timer time left.
     */
    public static long timeLeft;

    /**
     * Whether the pinned message, poll list, contest and chat data of the current session were
     * already loaded. While a flag is false the screens ask the server again; the flags return
     * to false on sign-in and log-out (setSocketAndOtherApiCallNull).
     */
    public static boolean isPinnedMessageImplemented = false;
    public static boolean isPollListImplemented = false;
    public static boolean isContestImplemented = false;
    public static boolean isChatApiImplemented = false;

    private static final String SONG_SEPARATOR = " - ";

    private Utils() {
    }

    /**
     * Artist part of stream metadata "artist - title": the text before the first " - ", or an
     * empty string when there is no separator.
     */
    public static String getFormattedSongArtist(String metadata) {
        int i = metadata.indexOf(SONG_SEPARATOR);
        return i < 0 ? "" : clean(metadata.substring(0, i));
    }

    /**
     * Title part of stream metadata "artist - title": the text after the first " - ", or the
     * whole text when there is no separator.
     */
    public static String getFormattedSongTitle(String metadata) {
        int i = metadata.indexOf(SONG_SEPARATOR);
        return i < 0 ? clean(metadata) : clean(metadata.substring(i + SONG_SEPARATOR.length()));
    }

    /**
     * "artist - title" with blank runs collapsed; a missing artist or title leaves only the
     * other part.
     */
    public static String getFormattedSongDetails(String metadata) {
        String artist = getFormattedSongArtist(metadata);
        String title = getFormattedSongTitle(metadata);
        if (artist.isEmpty()) return title;
        if (title.isEmpty()) return artist;
        return artist + SONG_SEPARATOR + title;
    }

    /**
     * Search text for a song: everything but letters, digits and blanks is dropped
     * ("AC/DC - Back In Black (Live)" gives "AC DC Back In Black Live").
     */
    public static String removeAlphaNumericValues(String text) {
        return clean(text.replaceAll("[^\\p{L}\\p{N}\\s]", " "));
    }

    private static String clean(String text) {
        return text.replaceAll("\\s+", " ").trim();
    }

    /**
     * "john" gives "John". Null or empty text is returned as is.
     */
    public static String capitalizeFirstLetter(String text) {
        if (TextUtils.isEmpty(text)) return text;
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /**
     * Initials for an avatar: the first letter of the first and of the last word ("JOHN PAUL DOE"
     * gives "JD", "JOHN" gives "J"). Null when the name has no word.
     */
    public static String getInitialsText(String name) {
        String[] words = name.trim().split("\\s+");
        if (words[0].isEmpty()) return null;
        String initials = words[0].substring(0, 1);
        if (words.length > 1) {
            initials += words[words.length - 1].substring(0, 1);
        }
        return initials;
    }

    /**
     * The parts joined by the separator.
     */
    public static String join(String separator, Iterable<?> parts) {
        return TextUtils.join(separator, parts);
    }

    /**
     * A duration in milliseconds as "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String convertCustomTime(long millis) {
        long h = millis / 3_600_000;
        long m = (millis % 3_600_000) / 60_000;
        long s = millis / 1000 % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%d:%02d", m, s);
    }

    /**
     * The number formatted for the device's country, or as given when it cannot be formatted.
     */
    public static CharSequence getPrettyPhone(String phone) {
        String formatted = PhoneNumberUtils.formatNumber(phone, Locale.getDefault().getCountry());
        return formatted != null ? formatted : phone;
    }

    /**
     * Dials the number at once (ACTION_CALL); the caller must hold CALL_PHONE.
     */
    public static void callPhone(Activity activity, String phone) {
        activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
    }

    public static void showKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * After sign-in or log-out: the chat socket, which was opened with the previous user's token,
     * is closed and dropped so that the home screen opens a new one, and the per-session data is
     * loaded again from the server.
     */
    public static void setSocketAndOtherApiCallNull() {
        if (HomeFragment.mChatSocketHelper != null) {
            HomeFragment.mChatSocketHelper.disconnect();
            HomeFragment.mChatSocketHelper = null;
        }
        isPinnedMessageImplemented = false;
        isPollListImplemented = false;
        isContestImplemented = false;
        isChatApiImplemented = false;
    }

    /**
     * Wi-Fi signal quality from the current RSSI: "Excellent", "Good", "Fair", "Weak" or
     * "Very weak".
     */
    public static String getWifiQuality(ConnectivityManager cm, Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int rssi = wifiManager.getConnectionInfo().getRssi();
        switch (WifiManager.calculateSignalLevel(rssi, 5)) {
            case 4:
                return "Excellent";
            case 3:
                return "Good";
            case 2:
                return "Fair";
            case 1:
                return "Weak";
            default:
                return "Very weak";
        }
    }

    /**
     * Generation of the mobile data network: "2G", "3G", "4G", "5G", or "N/A" when unknown. Needs
     * READ_PHONE_STATE.
     */
    public static String getMobileNetworkType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        switch (tm.getDataNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "N/A";
        }
    }

    /**
     * User agent of the app for reports: "package/version (Android release; maker model)".
     */
    public static String getUserAgent(Context context) {
        return context.getPackageName() + "/" + getVersionName(context)
                + " (Android " + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + " " + Build.MODEL + ")";
    }

    /**
     * The app version as shown on the help screen, e.g. "Version 2.4.1".
     */
    public static String getUserAgentVERSION(Context context) {
        return "Version " + getVersionName(context);
    }

    private static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
