/*
 * Dagger factory that hands out the wheel-menu GlobalAppToggle. Nothing is cached here, so every
 * get() call asks ConfigModule for the toggle again.
 */
package com.calteto.radiofx_kernel.dagger.modules;

import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ConfigModule_ProvideWheelMenuToggleFactory implements Factory<GlobalAppToggle> {
  private final ConfigModule module;

  public ConfigModule_ProvideWheelMenuToggleFactory(ConfigModule module) {
    this.module = module;
  }

  @Override
  public GlobalAppToggle get() {
    return provideWheelMenuToggle(module);
  }

  public static ConfigModule_ProvideWheelMenuToggleFactory create(ConfigModule module) {
    return new ConfigModule_ProvideWheelMenuToggleFactory(module);
  }

  public static GlobalAppToggle provideWheelMenuToggle(ConfigModule instance) {
    // A null result from the module fails here with a NullPointerException, so it never reaches an
    // injection site.
    return Preconditions.checkNotNullFromProvides(instance.provideWheelMenuToggle());
  }
}
