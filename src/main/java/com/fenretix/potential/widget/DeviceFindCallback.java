package com.fenretix.potential.widget;

import android.content.Context;
import android.util.Log;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.List;

/**
 * Caches the devices that UpdateService found in the local datastore, refreshes the
 * widgets, restores the refresh button and stops the service for its start id.
 */
public class DeviceFindCallback implements FindCallback<ParseObject> {
    private static final String TAG = "DeviceFindCallback";
    private final UpdateService service;
    private final Context context;
    private final int appWidgetId;
    private final int startId;

    public DeviceFindCallback(UpdateService service, Context context, int appWidgetId,
                              int startId) {
        this.service = service;
        this.context = context;
        this.appWidgetId = appWidgetId;
        this.startId = startId;
    }

    @Override
    public void done(List<ParseObject> devices, ParseException e) {
        if (e == null) {
            try {
                // The found devices replace the cached ones.
                ParseObject.unpinAll();
                ParseObject.pinAll(devices);
                service.refreshAllWidgets(context);
            } catch (ParseException pe) {
                Log.d(TAG, "Devices not cached " + pe.getMessage());
            }
        } else {
            Log.d(TAG, "Devices not found " + e.getMessage());
        }
        service.showRefreshButton(context, appWidgetId);
        service.stopSelf(startId);
    }
}
