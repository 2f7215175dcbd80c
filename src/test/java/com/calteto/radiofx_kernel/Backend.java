package com.calteto.radiofx_kernel;

import com.calteto.radiofx_kernel.server.StationServer;

/** Starts the station backend's replacement (stubs/server) once and points the app's setting at it. */
final class Backend {
  static StationServer start() throws Exception {
    StationServer server = StationServer.get();
    if (server == null) server = StationServer.start(0, 0);
    System.setProperty("radiofx.api", server.getBaseUrl());
    server.setDown(false);
    server.setEmptyStations(false);
    return server;
  }

  private Backend() {}
}
