/*
 * Supplies the GlobalAppToggle that the component injects, built from the Application and the raw
 * toggles resource.
 */
package com.calteto.radiofx_kernel.dagger.modules;

import android.app.Application;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Provides the app's feature toggles, read from res/raw/app_toggles.json.
 */
@Module
public class ConfigModule {
    private final Application application;

    public ConfigModule(Application application) {
        this.application = application;
    }

    @Provides
    @Singleton
    public GlobalAppToggle provideWheelMenuToggle() {
        // Builds a new object on every call; the one shared instance comes from the component's
        // memoizing provider.
        return new GlobalAppToggle(application, R.raw.app_toggles);
    }
}
