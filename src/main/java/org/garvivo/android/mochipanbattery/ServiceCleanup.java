/*
 * Removes the battery notification when the service ends, by cancelling the ID that
 * BatteryStatusHelper posts it under.
 */
package org.garvivo.android.mochipanbattery;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;

public class ServiceCleanup {
    /**
     * サービス終了時に通知を消します。
     */
    public static void cleanup(Context context, Service service) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(BatteryStatusHelper.NOTIFICATION_ID);
    }
}
