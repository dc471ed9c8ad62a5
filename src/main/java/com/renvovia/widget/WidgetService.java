/*
 * Provides the RemoteViewsFactory that fills a widget's list. It reads the widget id from the
 * adapter intent, subtracts WidgetProvider.requestCode to get a position, and hands both to
 * WidgetListFactory.
 */
package com.renvovia.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViewsService;

import adapter.WidgetListFactory;

public class WidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        int position = appWidgetId - WidgetProvider.requestCode;
        Log.i("WIDGETSERVICE","CALLED");
        return new WidgetListFactory(this.getApplicationContext(), intent, position);
    }
}
