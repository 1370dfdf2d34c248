/*
 * Robolectric tests that drive the real broadcast, service and widget code from a setup with one
 * placed widget, then inspect the shadow notification and widget views. They check that placing a
 * widget starts the service and disabling stops it, that redraws follow only percent changes, that
 * images split at 25, 50 and 75, and that every image table entry loads.
 */
package org.garvivo.android.mochipanbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.garvivo.android.mochipanbattery.service.MainService;
import org.garvivo.android.mochipanbattery.widget.BatteryWidgetProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.battery.resources.BatteryImages;

@RunWith(RobolectricTestRunner.class)
public class BatteryAppTest {
    private Application app;
    private NotificationManager notifications;
    private ShadowAppWidgetManager widgets;
    private int widgetId;

    @Before
    public void placeWidget() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Placing the widget runs onUpdate, which starts MainService; the first test checks that
        // start.
        widgetId = widgets.createWidget(BatteryWidgetProvider.class, R.layout.widget);
    }

    private static Intent battery(int level, int scale) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale);
    }

    private void broadcast(int level) {
        // Scale is fixed at 100, so the level sent equals the percent shown.
        app.sendBroadcast(battery(level, 100));
        // Idling the main looper lets the registered receiver run before the assertions read the
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification notification() {
        return shadowOf(notifications).getNotification(BatteryStatusHelper.NOTIFICATION_ID);
    }

    private String notificationText() {
        Notification notification = notification();
        // Yields null when nothing is posted, so tests can assert that a notification was removed
        // or never redrawn.
        return notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private void assertWidget(String text, int image) {
        View view = widgets.getViewFor(widgetId);
        assertEquals(text, ((TextView) view.findViewById(R.id.widget_text)).getText().toString());
        // Compares the resource ID the drawable was created from, so the check is about which
        // image was chosen, not its pixels.
        assertEquals(image, shadowOf(((ImageView) view.findViewById(R.id.widget_image)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void placingWidgetStartsServiceAndDrawsLastState() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MainService.class.getName(), started.getComponent().getClassName());
        BatteryStatusHelper.updateBatteryState(battery(55, 100));
        // A second placement runs onUpdate again, which redraws from the stored 55%: 55 / 25 is 2,
        // so the third image is expected.
        widgetId = widgets.createWidget(BatteryWidgetProvider.class, R.layout.widget);
        assertWidget("55%", BatteryImages.widgetImages[0][2]);
    }

    @Test
    public void batteryBroadcastRefreshesNotificationAndWidgetOnlyOnChange() {
        Robolectric.buildService(MainService.class).create();
        broadcast(80);
        assertEquals("80%", notificationText());
        assertTrue((notification().flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertWidget("80%", BatteryImages.widgetImages[0][3]);

        // Clearing first makes an ignored, unchanged 80% broadcast show up as a missing
        // notification.
        notifications.cancelAll();
        broadcast(80);
        assertNull(notificationText());

        // 20 / 25 is 0, so the lowest band image is expected.
        broadcast(20);
        assertEquals("20%", notificationText());
        assertWidget("20%", BatteryImages.widgetImages[0][0]);
    }

    @Test
    public void removingLastWidgetStopsServiceAndRemovesNotification() {
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        broadcast(60);
        assertEquals("60%", notificationText());

        // Delivering the disabled action reaches onDisabled, which asks to stop the service.
        widgets.getAppWidgetProviderFor(widgetId).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(MainService.class.getName(), stopped.getComponent().getClassName());
        // The stop request is only recorded, so the controller destroys the instance by hand to
        // run its cleanup.
        service.destroy();
        assertNull(notificationText());
        // After destruction, a changed level must no longer post anything.
        broadcast(70);
        assertNull(notificationText());
    }

    @Test
    public void firstBroadcastAfterEachStartRefreshesEvenWhenUnchanged() {
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        broadcast(45);
        service.destroy();
        Robolectric.buildService(MainService.class).create();
        // The stored percent is still 45, yet the new service instance is expected to post on its
        // first broadcast.
        broadcast(45);
        assertEquals("45%", notificationText());
    }

    @Test
    public void updateBatteryStateReportsChangesOfThePercentOnly() {
        BatteryStatusHelper.updateBatteryState(battery(30, 100));
        // 60 of 200 truncates to 30, equal to the stored value, so no change is reported; 31 then
        // differs.
        assertFalse(BatteryStatusHelper.updateBatteryState(battery(60, 200)));
        assertTrue(BatteryStatusHelper.updateBatteryState(battery(31, 100)));
    }

    @Test
    public void widgetImageFollowsLevelBands() {
        // Each pair is a percent and its expected band index; the pairs sit on both sides of each
        // boundary, and 100 checks the clamp to 3.
        int[][] bands = {{0, 0}, {24, 0}, {25, 1}, {49, 1}, {50, 2}, {74, 2}, {75, 3}, {100, 3}};
        for (int[] band : bands) {
            BatteryStatusHelper.updateBatteryState(battery(band[0], 100));
            BatteryStatusHelper.refreshWidgets(app);
            assertWidget(band[0] + "%", BatteryImages.widgetImages[0][band[1]]);
        }
    }

    @Test
    public void everyImageIdResolvesToADrawable() {
        // Gathers every row of widgetImages plus the two flat tables so that each ID is loaded
        // once.
        List<int[]> tables = new ArrayList<>(Arrays.asList(BatteryImages.widgetImages));
        tables.add(BatteryImages.successImages);
        tables.add(BatteryImages.characterThumbs);
        int count = 0;
        for (int[] ids : tables) {
            for (int id : ids) {
                assertNotNull(app.getDrawable(id));
                count++;
            }
        }
        // Pins the total ID count, so an added or dropped table entry fails here.
        assertEquals(518, count);
    }
}
