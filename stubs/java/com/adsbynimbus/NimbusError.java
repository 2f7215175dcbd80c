// Stand-in for the Nimbus ads SDK (com.adsbynimbus), which is not served by Maven Central:
// the error reported to a listener. The stand-in never fails, so nothing creates one.
package com.adsbynimbus;

public class NimbusError extends Exception {
}
