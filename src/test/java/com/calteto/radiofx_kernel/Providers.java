package com.calteto.radiofx_kernel;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import org.robolectric.Robolectric;

/**
 * Robolectric doesn't start the manifest's content providers; a device does, when the app
 * starts. Libraries start themselves from providers (androidx.startup: WorkManager,
 * ProcessLifecycleOwner, EmojiCompat; Firebase; Facebook): this starts them all.
 */
final class Providers {
  static void startAll(Context context) throws Exception {
    ProviderInfo[] providers = context.getPackageManager()
        .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
    if (providers == null) return;
    for (ProviderInfo p : providers) {
      Class<? extends ContentProvider> type = Class.forName(p.name).asSubclass(ContentProvider.class);
      Robolectric.setupContentProvider(type, p.authority.split(";")[0]);
    }
  }

  private Providers() {}
}
