package com.calteto.radiofx_kernel;

import android.app.Application;

import com.calteto.radiofx_kernel.dagger.modules.ConfigModule;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Sets up the settings, the local store and the injector before any screen or service runs.
 */
public class RadioApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LibCore.init(this);
        Realm.init(this);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .allowWritesOnUiThread(true)
                .build());
        DaggerCore.setComponent(DaggerCore.builder()
                .configModule(new ConfigModule(this))
                .build());
    }
}
