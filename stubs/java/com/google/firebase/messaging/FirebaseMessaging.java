// Stand-in for firebase-messaging's FirebaseMessaging. The real class needs the default FirebaseApp
// (started on a device from the host app's google-services settings) and fetches its token from
// Google's servers, which this machine does not reach: here no token is ever issued, as on a
// device without Google Play services. This class comes before the library's on the class path.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }
}
