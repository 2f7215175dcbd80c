package com.calteto.radiofx_kernel.wake_up_alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.calteto.radiofx_kernel.radio_service.RadioService;

/**
 * Fires at the wake-up time: starts the radio on the station its bundle names
 * (RadioService.STATION_BUNDLE_ID) and ends the countdown service.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent radio = new Intent(context, RadioService.class);
        radio.putExtras(intent.getBundleExtra(RadioService.STATION_BUNDLE_ID));
        ContextCompat.startForegroundService(context, radio);
        context.stopService(new Intent(context, RadioServiceAlarmManager.class));
    }
}
