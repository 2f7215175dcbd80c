// Stand-in for the Nimbus ads SDK (com.adsbynimbus), which is not served by Maven Central:
// the events of a rendered ad.
package com.adsbynimbus.render;

public enum AdEvent {
    COMPLETED,
    DESTROYED
}
