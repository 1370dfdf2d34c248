/*
 * Keeps the notification and widgets in step with the battery while the service exists. It listens
 * for battery-change broadcasts and refreshes both through BatteryStatusHelper. onCreate resets
 * the first-broadcast flag, publishes the instance and registers the receiver; onDestroy
 * unregisters it and passes control to ServiceCleanup.
 */
package org.garvivo.android.mochipanbattery.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import org.garvivo.android.mochipanbattery.BatteryStatusHelper;
import org.garvivo.android.mochipanbattery.ServiceCleanup;

public class MainService extends Service {
    /**
     * Reset in onCreate, so the first broadcast after each creation always refreshes, even if no
     * change is reported.
     */
    private static boolean initialized;

    private static MainService instance;
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                if (!initialized) {
                    initialized = true;
                    // The first update's result is ignored, so the initial state is always shown.
                    BatteryStatusHelper.updateBatteryState(intent);
                } else {
                    if (!BatteryStatusHelper.updateBatteryState(intent)) {
                        // 変化がなければ何もしない
                        return;
                    }
                }
                BatteryStatusHelper.refreshNotification(context);
                BatteryStatusHelper.refreshWidgets(context);
            }
        }
    };

    /**
     * Returns the instance stored by the latest onCreate, or null if none has run.
     */
    public static MainService getInstance() {
        return instance;
    }

    private void registerBatteryReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // Battery-changed is a sticky broadcast, so the current state is delivered soon after
        // registering.
        registerReceiver(batteryReceiver, intentFilter);
    }

    private void unregisterBatteryReceiver() {
        unregisterReceiver(batteryReceiver);
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initialized = false;

        instance = this;
        registerBatteryReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterBatteryReceiver();

        ServiceCleanup.cleanup(getApplicationContext(), this);
    }
}
