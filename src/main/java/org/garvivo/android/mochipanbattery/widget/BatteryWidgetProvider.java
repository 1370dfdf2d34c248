/*
 * Ties the widget lifecycle to MainService. Each update request starts the service and redraws all
 * widgets from the last stored percent. Disabling, which happens when the last widget is removed,
 * stops the service.
 */
package org.garvivo.android.mochipanbattery.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import org.garvivo.android.mochipanbattery.BatteryStatusHelper;
import org.garvivo.android.mochipanbattery.service.MainService;

public class BatteryWidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        context.startService(new Intent(context, MainService.class));
        BatteryStatusHelper.refreshWidgets(context);
    }

    @Override
    public void onDisabled(Context context) {
        // 最後のウィジェットが削除されたらサービスを止める
        context.stopService(new Intent(context, MainService.class));
    }
}
