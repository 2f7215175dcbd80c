// Stand-in for the Nimbus ads SDK (com.adsbynimbus), which is not served by Maven Central:
// a rendered ad. Its view, for a banner, sits in the container it was rendered into.
package com.adsbynimbus.render;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class AdController {
    public interface Listener {
        void onAdEvent(AdEvent event);
    }

    private final View view;
    private final List<Listener> listeners = new ArrayList<>();

    /** view is null for a full-screen ad, which the stand-in does not draw. */
    public AdController(View view) {
        this.view = view;
    }

    /** The banner's view; null for a full-screen ad. */
    public View getView() {
        return view;
    }

    public List<Listener> listeners() {
        return listeners;
    }

    /** Removes the ad's view and reports DESTROYED. */
    public void destroy() {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        dispatch(AdEvent.DESTROYED);
    }

    public void dispatch(AdEvent event) {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onAdEvent(event);
        }
    }
}
