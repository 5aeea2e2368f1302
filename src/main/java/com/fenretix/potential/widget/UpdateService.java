/*
 * A background service that, for a given widget id, looks up the signed-in user's Device objects
 * sorted by name and hands the results to DeviceFindCallback. With no signed-in user, it restores
 * the widget's refresh button at once and stops itself. refreshAllWidgets finds every widget of
 * PotentialAppWidgetProvider and asks their lists to reload. showRefreshButton undoes the loading
 * state that the provider sets.
 */
package com.fenretix.potential.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.fenretix.potential.R;
import com.parse.ParseQuery;
import com.parse.ParseUser;

public class UpdateService extends Service{

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        // The intent can be null when the system restarts the service, and then no work is done.
        if (intent != null) {
            int appWidgetId = intent.getIntExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            ParseUser user = ParseUser.getCurrentUser();

            if(user != null) {
                queryDevices(user, getApplicationContext(), startId, appWidgetId);
            } else {
                Log.d("UpdateService", "User not found! Stopping self");
                showRefreshButton(getApplicationContext(), appWidgetId);
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported; the service is only started.
        return null;
    }

    private void queryDevices(ParseUser user, Context context, int startId, int appWidgetId) {
        ParseQuery query = ParseQuery.getQuery("Device");
        query.whereEqualTo("parent_user", user);
        query.orderByAscending("name");
        // The query runs in the background; the callback gets this service, the context, the
        // widget id and startId to finish the work later.
        DeviceFindCallback callback = new DeviceFindCallback(this, context, appWidgetId, startId);
        query.findInBackground(callback);
    }

    public void refreshAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName potentialWidget = new ComponentName(context,
                PotentialAppWidgetProvider.class);
        final int[] appWidgetIds = appWidgetManager
                .getAppWidgetIds(potentialWidget);

        // Skipped when no widget of this provider is placed.
        if (appWidgetIds.length > 0) {
            // A fresh provider instance is enough because triggerRefresh uses no instance state.
            new PotentialAppWidgetProvider().triggerRefresh(context, appWidgetManager,
                    appWidgetIds);
        }
    }

    final void showRefreshButton(Context context, int appWidgetId) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.potential_appwidget);
        // swap visibility
        rv.setViewVisibility(R.id.refresh_bt_widget, View.VISIBLE);
        rv.setViewVisibility(R.id.refresh_pb_widget, View.INVISIBLE);
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, rv);
    }
}
