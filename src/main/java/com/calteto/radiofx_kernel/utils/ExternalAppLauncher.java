/*
 * Opens another app by package name, or its store listing when it cannot be launched. The name
 * comes from the caller or from a string resource called packageName, looked up in the LibCore app
 * id's package when a core exists and in the context's package otherwise. An installed app is
 * started through its launch intent. If it has none, or starting it throws, the store is opened,
 * trying the market scheme before the web URL.
 */
package com.calteto.radiofx_kernel.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.calteto.radiofx_kernel.LibCore;

/**
 * Utility helpers to control external apps from source configuration.
 */
public final class ExternalAppLauncher {
    private static final String TAG = "ExternalAppLauncher";

    private static final String CONFIG_PACKAGE_NAME = "packageName";
    private static final String PLAY_STORE_MARKET_URI = "market://details?id=";
    private static final String PLAY_STORE_WEB_URI = "https://play.google.com/store/apps/details?id=";

    private ExternalAppLauncher() {
    }

    public static void openConfiguredAppOrStore(Context context) {
        String packageName = resolveConfiguredPackageName(context);
        // A missing or blank resource ends here with only a warning, so a build without it does
        // nothing.
        if (TextUtils.isEmpty(packageName)) {
            Log.w(TAG, "No packageName configured for this flavor");
            return;
        }
        openAppOrStore(context, packageName);
    }

    public static void openAppOrStore(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        if (isAppInstalled(context, packageName)) {
            launchInstalledApp(context, packageName);
        } else {
            openPlayStoreListing(context, packageName);
        }
    }

    public static String resolveConfiguredPackageName(Context context) {
        try {
            final Resources resources = context.getResources();
            // getIdentifier returns 0 when that package has no such string resource.
            int resId = resources.getIdentifier(CONFIG_PACKAGE_NAME, "string",
                    LibCore.getCore() != null ? LibCore.getCore().getAppId() : context.getPackageName());
            if (resId == 0) {
                return null;
            }

            String packageName = resources.getString(resId);
            if (TextUtils.isEmpty(packageName)) {
                return null;
            }
            // A value made only of spaces passes the emptiness check and comes back as an empty
            // string, which openConfiguredAppOrStore then treats as unconfigured.
            return packageName.trim();
        } catch (Exception e) {
            Log.e(TAG, "Failed to resolve packageName from flavor config", e);
            return null;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            return true;
        }

        try {
            // Reached only when there is no launcher entry. Such apps still count as installed, so
            // launchInstalledApp later sends them to the store listing.
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }
    }

    private static void launchInstalledApp(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        if (launchIntent == null) {
            openPlayStoreListing(context, packageName);
            return;
        }

        // The context may not be an activity, and starting an activity from such a context
        // requires a new task.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(launchIntent);
        } catch (Exception e) {
            Log.e(TAG, "Failed to launch package: " + packageName, e);
            openPlayStoreListing(context, packageName);
        }
    }

    private static void openPlayStoreListing(Context context, String packageName) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_STORE_MARKET_URI + packageName));
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_STORE_WEB_URI + packageName));
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(webIntent);
            } catch (Exception ex) {
                Log.e(TAG, "Failed to open Play Store for: " + packageName, ex);
            }
        }
    }
}
