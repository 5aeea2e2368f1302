/*
 * Supplies the rows of the widget's list from Parse's local datastore and never from the network.
 * onDataSetChanged reloads the whole device list with a blocking query, and getCount and getViewAt
 * then read that list by position. onCreate does the first load. A missing user or a failed query
 * leaves an empty list, so the widget shows no rows instead of stale ones.
 */
package com.fenretix.potential.widget;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.fenretix.potential.R;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

/**
 * One list row per device of the current user cached in the local datastore, by name.
 */
public class WidgetViewFactory implements RemoteViewsService.RemoteViewsFactory {
    private final Context context;
    /**
     * Replaced as a whole on each load, never edited in place, except for the clear in onDestroy.
     */
    private List<ParseObject> devices = new ArrayList<>();

    public WidgetViewFactory(Context context, Intent intent) {
        this.context = context;
    }

    @Override
    public void onCreate() {
        onDataSetChanged();
    }

    @Override
    public void onDataSetChanged() {
        // Reset first so that no user, or a failed query, yields zero rows instead of the previous
        // result.
        devices = new ArrayList<>();
        ParseUser user = ParseUser.getCurrentUser();
        if (user != null) {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Device");
            // Reads only what has been pinned locally, which DeviceFindCallback fills after each
            // refresh.
            query.fromLocalDatastore();
            query.whereEqualTo("parent_user", user);
            // Sorting by name fixes row order; devices saved as "Tablet" then "Phone" come back as
            // "Phone" at 0 and "Tablet" at 1.
            query.orderByAscending("name");
            try {
                devices = query.find();
            } catch (ParseException e) {
                Log.d("WidgetViewFactory", "Cached devices not found " + e.getMessage());
            }
        }
    }

    @Override
    public void onDestroy() {
        devices.clear();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        ParseObject device = devices.get(position);
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_row);
        rv.setTextViewText(R.id.device_name, device.getString("name"));
        rv.setTextViewText(R.id.device_state, device.getString("state"));
        // getBoolean gives false for a missing key, so a device with no stored radio state shows
        // the disabled icons.
        rv.setImageViewResource(R.id.device_bluetooth, device.getBoolean("bluetooth_state")
                ? R.drawable.bluetooth_enabled : R.drawable.bluetooth_disabled);
        rv.setImageViewResource(R.id.device_wifi, device.getBoolean("wifi_state")
                ? R.drawable.wifi_enabled : R.drawable.wifi_disabled);
        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, which shift when the list reloads, so hasStableIds reports false.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
