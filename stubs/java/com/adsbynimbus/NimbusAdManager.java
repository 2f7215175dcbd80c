// Stand-in for the Nimbus ads SDK (com.adsbynimbus), which is not served by Maven Central.
// It asks no ad server. A banner request renders a plain grey "Ad" box of the requested size into
// the container; a full-screen (blocking) ad renders nothing and completes and is destroyed at
// once. Everything is reported on the main thread, after the call returns.
package com.adsbynimbus;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adsbynimbus.openrtb.request.User;
import com.adsbynimbus.render.AdController;
import com.adsbynimbus.render.AdEvent;
import com.adsbynimbus.request.NimbusRequest;
import com.adsbynimbus.request.NimbusResponse;

public class NimbusAdManager {
    /** Targeting data; the stand-in keeps it but sends no request. */
    static User user;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface Listener {
        void onAdResponse(NimbusResponse nimbusResponse);

        void onAdRendered(AdController adController);

        void onError(NimbusError error);
    }

    public static void setUser(User user) {
        NimbusAdManager.user = user;
    }

    /** refreshSeconds is ignored: the stand-in banner never changes. */
    public void showAd(NimbusRequest request, int refreshSeconds, ViewGroup container, Listener listener) {
        mainHandler.post(() -> {
            listener.onAdResponse(new NimbusResponse(request));
            TextView banner = new TextView(container.getContext());
            banner.setText("Ad");
            banner.setGravity(Gravity.CENTER);
            banner.setBackgroundColor(Color.LTGRAY);
            container.addView(banner, new ViewGroup.LayoutParams(dp(container, request.format.w), dp(container, request.format.h)));
            listener.onAdRendered(new AdController(banner));
        });
    }

    public void showBlockingAd(NimbusRequest request, Activity activity, Listener listener) {
        mainHandler.post(() -> {
            listener.onAdResponse(new NimbusResponse(request));
            AdController controller = new AdController(null);
            listener.onAdRendered(controller);
            mainHandler.post(() -> {
                controller.dispatch(AdEvent.COMPLETED);
                controller.destroy();
            });
        });
    }

    private static int dp(ViewGroup container, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                container.getResources().getDisplayMetrics());
    }
}
