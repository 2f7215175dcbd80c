package com.calteto.radiofx_kernel.managers;

import android.content.Context;
import android.os.Bundle;

import com.calteto.radiofx_kernel.model.LocalAudioEvent;
import com.calteto.radiofx_kernel.radio_service.AudioEventType;
import com.calteto.radiofx_kernel.utils.EventReason;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Listening time per station. Each play and pause of a station is stored as a LocalAudioEvent;
 * when the station's session ends, the time between each play and the pause after it is summed,
 * sent to Firebase Analytics, and the station's events are dropped.
 */
public class AnalyticsManager {
    private static final String PLAY = "play";

    private final Context context;

    public AnalyticsManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void logSessionStarted(String stationId, String group) {
        saveEvent(stationId, PLAY, new Date());
        FirebaseAnalytics.getInstance(context).logEvent("Session_Started", params(stationId, group));
    }

    /**
     * A station with no open session starts one; otherwise the resume is added to its session.
     */
    public void recordSessionOrAddEvent(String stationId, String group, boolean isPodcast) {
        boolean newSession = RealmManager.realmManager().getLastAudioEventByStationId(stationId) == null;
        saveEvent(stationId, PLAY, new Date());
        if (newSession) {
            Bundle params = params(stationId, group);
            params.putBoolean("podcast", isPodcast);
            FirebaseAnalytics.getInstance(context).logEvent("Session_Started", params);
        }
    }

    public void addEventWithReason(AudioEventType type, String stationId, Date date, EventReason reason) {
        saveEvent(stationId, type.name(), date);
        Bundle params = new Bundle();
        params.putString("stationId", stationId);
        params.putString("reason", reason.name());
        FirebaseAnalytics.getInstance(context).logEvent("Audio_" + type.name(), params);
    }

    /**
     * Ends the station's session. A play with no pause after it counts until now.
     */
    public void recordListeningTime(String stationId, String group, EventReason reason) {
        RealmManager realmManager = RealmManager.realmManager();
        List<LocalAudioEvent> events = realmManager.getEventsByStationId(stationId);
        if (events.isEmpty()) {
            return;
        }
        long listened = 0;
        long playStart = -1;
        for (LocalAudioEvent event : events) {
            if (PLAY.equals(event.getType())) {
                if (playStart < 0) {
                    playStart = event.getTimestamp();
                }
            } else if (playStart >= 0) {
                listened += event.getTimestamp() - playStart;
                playStart = -1;
            }
        }
        if (playStart >= 0) {
            listened += System.currentTimeMillis() - playStart;
        }
        realmManager.deleteEventsByStationId(stationId);

        Bundle params = params(stationId, group);
        params.putLong("seconds", listened / 1000);
        params.putString("reason", reason.name());
        FirebaseAnalytics.getInstance(context).logEvent("Listening_Time", params);
    }

    private void saveEvent(String stationId, String type, Date date) {
        LocalAudioEvent event = new LocalAudioEvent();
        event.setId(UUID.randomUUID().toString());
        event.setStationId(stationId);
        event.setType(type);
        event.setTimestamp(date.getTime());
        RealmManager.realmManager().saveAudioEvent(event);
    }

    private static Bundle params(String stationId, String group) {
        Bundle params = new Bundle();
        params.putString("stationId", stationId);
        params.putString("stationGroup", group);
        return params;
    }
}
