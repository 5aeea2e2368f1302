/*
 * Supplies each widget's list with a WidgetViewFactory built from the application context and the
 * adapter intent.
 */
package com.fenretix.potential.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetViewFactory(this.getApplicationContext(), intent);
    }
}
