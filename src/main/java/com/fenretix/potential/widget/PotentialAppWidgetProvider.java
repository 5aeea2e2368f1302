/*
 * A home screen widget provider that binds each widget's list to WidgetService and wires its
 * refresh button back to this class. onUpdate sets the list adapter, empty view and refresh click
 * for every widget id, and starts UpdateService once for all widgets. A refresh click arrives in
 * onReceive as UPDATE_CLICK carrying the widget id. The provider then swaps the button for a
 * progress bar and starts UpdateService for that widget. triggerRefresh lets other code ask the
 * widgets' lists to reload.
 */
package com.fenretix.potential.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.fenretix.potential.R;

public class PotentialAppWidgetProvider extends AppWidgetProvider {
    private static final String TAG = "PotentialAppWidgetProvider";
    /**
     * Action of the refresh button broadcast, matched in onReceive.
     */
    public static final String UPDATE_CLICK = "com.fenretix.potential.widget.action.UPDATE_CLICK";

    /**
     * Makes the list view of each given widget reload its data from its adapter factory.
     */
    public void triggerRefresh(Context context, AppWidgetManager appWidgetManager,
                               int[] appWidgetIds){
        Log.d(TAG, "In triggerRefresh");
        for(int i=0; i<appWidgetIds.length; i++){
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.list_view);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(TAG, "onUpdate, starting service");
        // No single widget is named here: the refresh reaches every widget's list.
        startUpdateService(context, AppWidgetManager.INVALID_APPWIDGET_ID);

        for(int i=0; i<appWidgetIds.length; i++){

            Intent intent = new Intent(context, WidgetService.class);

            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            // Intents that differ only in extras count as equal. Putting the URI form into the
            // data makes each widget's intent distinct, so each widget gets its own adapter.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.potential_appwidget);
            rv.setRemoteAdapter(appWidgetIds[i], R.id.list_view, intent);

            rv.setOnClickPendingIntent(R.id.refresh_bt_widget, buildUpdateClickIntent(context,
                    UPDATE_CLICK, appWidgetIds[i]));
            rv.setEmptyView(R.id.list_view, R.id.empty_view);
            appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    private PendingIntent buildUpdateClickIntent(Context context, String action, int appWidgetId){

        // build the Widget refresh intent
        Intent intent = new Intent(context, getClass());
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // With request code 0 and no flags, broadcasts differing only in extras would share one
        // PendingIntent; the data URI keeps one per widget id.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        intent.setAction(action);

        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass dispatches the standard widget broadcasts first, so onUpdate still runs
        // for them.
        super.onReceive(context, intent);

        if(intent.getAction().equals(UPDATE_CLICK)) {
            Log.d(TAG, "onReceive Refresh Button Clicked, Starting service");
            // Defaults to the invalid id when the extra is missing.
            int appWidgetId  = intent.getIntExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

            showLoading(context, appWidgetId);
            startUpdateService(context, appWidgetId);
        }
    }

    private void showLoading(Context context, int appWidgetId) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.potential_appwidget);
        // swap visibility
        rv.setViewVisibility(R.id.refresh_bt_widget, View.INVISIBLE);
        rv.setViewVisibility(R.id.refresh_pb_widget, View.VISIBLE);
        // Partial update of one widget, so its list adapter, empty view and refresh click stay;
        // with an invalid id from a missing extra nothing is updated.
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, rv);
    }

    private void startUpdateService(Context context, int appWidgetId) {

        Intent intent = new Intent(context, UpdateService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        context.startService(intent);
    }
}
