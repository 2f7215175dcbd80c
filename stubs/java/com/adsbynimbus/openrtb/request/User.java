// Stand-in for the Nimbus ads SDK (com.adsbynimbus), which is not served by Maven Central:
// the user targeting data sent with requests.
package com.adsbynimbus.openrtb.request;

public class User {
    public int age;
    public int yob;
    public String gender;
}
