/*
 * Places a PotentialAppWidgetProvider widget in Robolectric's AppWidgetManager shadow, taps its
 * refresh button as a launcher would, and runs the UpdateService that the tap starts. The tests
 * check that the progress bar replaces the button during a refresh, that both come back
 * afterwards, and that the service stops itself with its start id. After a refresh,
 * WidgetViewFactory must list the cached devices in name order. A proxied widget service replays
 * partial updates onto the widget's view, so the tests see what the app changed.
 */
package com.fenretix.potential.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.internal.appwidget.IAppWidgetService;
import com.fenretix.potential.AppTestCase;
import com.fenretix.potential.R;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

public class WidgetTest extends AppTestCase {
    private AppWidgetManager widgets;
    private int widgetId;

    @Before
    public void placeWidget() {
        widgets = AppWidgetManager.getInstance(app);
        // Placing the widget already starts an UpdateService, which placedWidgetGetsLayoutAndList
        // checks.
        widgetId = shadowOf(widgets).createWidget(PotentialAppWidgetProvider.class,
                R.layout.potential_appwidget);
        // The launcher applies a partial update to the widget's view and keeps its full views.
        ReflectionHelpers.setField(widgets, "mService", Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {IAppWidgetService.class},
                (proxy, method, args) -> {
                    // Only partial updates are replayed; args[2] is the RemoteViews, and every
                    // other call does nothing and returns null.
                    if (method.getName().equals("partiallyUpdateAppWidgetIds")) {
                        ((RemoteViews) args[2]).reapply(app, shadowOf(widgets).getViewFor(widgetId));
                    }
                    return null;
                }));
    }

    private int visibility(int viewId) {
        return shadowOf(widgets).getViewFor(widgetId).findViewById(viewId).getVisibility();
    }

    /** Taps refresh as the launcher does and runs the UpdateService that the tap starts. */
    private UpdateService refresh() {
        // Clears the start left by placing the widget, so the next started service is the one the
        // tap starts.
        shadowOf(app).clearStartedServices();
        shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.refresh_bt_widget).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // During the refresh the progress bar shows and the button is hidden.
        assertEquals(View.VISIBLE, visibility(R.id.refresh_pb_widget));
        assertEquals(View.INVISIBLE, visibility(R.id.refresh_bt_widget));
        Intent started = shadowOf(app).getNextStartedService();
        // Start id 7 is distinctive, so the test can check that stopSelf was called with it.
        return Robolectric.buildService(UpdateService.class, started).create()
                .startCommand(0, 7).get();
    }

    private void assertRefreshButtonBack() {
        assertEquals(View.VISIBLE, visibility(R.id.refresh_bt_widget));
        assertEquals(View.INVISIBLE, visibility(R.id.refresh_pb_widget));
        // Rebuilding the widget from its full views checks that the list still has its empty view
        // after the refresh.
        shadowOf(widgets).reconstructWidgetViewAsIfPhoneWasRotated(widgetId);
        View view = shadowOf(widgets).getViewFor(widgetId);
        assertSame(view.findViewById(R.id.empty_view),
                ((AbsListView) view.findViewById(R.id.list_view)).getEmptyView());
    }

    private static void saveDevice(ParseUser user, String name) throws Exception {
        ParseObject device = new ParseObject("Device");
        device.put("parent_user", user);
        device.put("name", name);
        // Every device gets state "Charging", which the first row must show.
        device.put("state", "Charging");
        device.save();
    }

    @Test
    public void placedWidgetGetsLayoutAndList() {
        View view = shadowOf(widgets).getViewFor(widgetId);
        AbsListView list = view.findViewById(R.id.list_view);
        assertSame(view.findViewById(R.id.empty_view), list.getEmptyView());
        assertEquals(View.INVISIBLE, visibility(R.id.refresh_pb_widget));
        assertEquals(UpdateService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void refreshCachesUserDevicesForTheList() throws Exception {
        ParseUser user = logIn();
        // Saved as Tablet then Phone, so only the name ordering can put Phone first.
        saveDevice(user, "Tablet");
        saveDevice(user, "Phone");

        UpdateService service = refresh();
        // The find runs asynchronously, so the test polls until the callback stops the service.
        await(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(7, shadowOf(service).getStopSelfId());
        assertRefreshButtonBack();

        // The factory reads only the local datastore, so these rows show that the refresh pinned
        // both devices.
        WidgetViewFactory factory = (WidgetViewFactory) Robolectric.buildService(
                WidgetService.class).create().get().onGetViewFactory(new Intent());
        factory.onCreate();
        assertEquals(2, factory.getCount());
        // Applying with a null parent inflates the row on its own.
        View row = factory.getViewAt(0).apply(app, null);
        assertEquals("Phone", ((TextView) row.findViewById(R.id.device_name)).getText());
        assertEquals("Charging", ((TextView) row.findViewById(R.id.device_state)).getText());
        row = factory.getViewAt(1).apply(app, null);
        assertEquals("Tablet", ((TextView) row.findViewById(R.id.device_name)).getText());
    }

    @Test
    public void refreshWithoutUserRestoresButtonAtOnce() {
        UpdateService service = refresh();
        // No polling: with no user the service has already stopped when startCommand returns.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertRefreshButtonBack();
    }
}
