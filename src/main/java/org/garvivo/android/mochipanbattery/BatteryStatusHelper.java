/*
 * Keeps the last battery percentage in a static field and pushes it to an ongoing notification and
 * to every placed widget. updateBatteryState turns a battery-changed intent into a whole percent
 * and reports whether it differs from the stored one, so a caller can redraw only on change.
 * refreshNotification and refreshWidgets both read the stored value and pick one of four images
 * from it. The field starts at 0, so a first reading of 0% counts as no change.
 */
package org.garvivo.android.mochipanbattery;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.RemoteViews;

import org.garvivo.android.mochipanbattery.widget.BatteryWidgetProvider;

import app.battery.resources.BatteryImages;

public class BatteryStatusHelper {
    static final int NOTIFICATION_ID = 1;

    // 最後に受け取った電池残量(%)
    private static int percent;

    /**
     * 電池の状態を保持します。
     *
     * @return 残量(%)が変化した場合はtrue
     */
    public static boolean updateBatteryState(Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Integer division truncates: level 60 with scale 200 gives 30, the same as 30 of 100. A
        // scale of 0 would throw ArithmeticException.
        int newPercent = level * 100 / scale;
        if (newPercent == percent) {
            return false;
        }
        percent = newPercent;
        return true;
    }

    // 0-24%, 25-49%, 50-74%, 75-100% の画像
    private static int levelImage() {
        // percent / 25 gives 0 to 4, and 100 gives 4, which min clamps to 3. For example, 55 gives
        // 2. Only row 0 of the table is used.
        return BatteryImages.widgetImages[0][Math.min(percent / 25, 3)];
    }

    public static void refreshNotification(Context context) {
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(levelImage())
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(percent + "%")
                .setOngoing(true)
                .build();
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reusing the same ID replaces the previous notification rather than stacking a new one;
        // ServiceCleanup cancels by this ID.
        manager.notify(NOTIFICATION_ID, notification);
    }

    public static void refreshWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, BatteryWidgetProvider.class));
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        views.setImageViewResource(R.id.widget_image, levelImage());
        views.setTextViewText(R.id.widget_text, percent + "%");
        // One RemoteViews is applied to every widget ID; with no widget placed the array is empty.
        manager.updateAppWidget(ids, views);
    }
}
