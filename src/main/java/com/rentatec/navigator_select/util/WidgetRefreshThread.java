/*
 * On its own thread, walks the installed widget providers and sends each provider of this app that
 * has placed widgets an update broadcast listing their ids.
 */
package com.rentatec.navigator_select.util;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

/**
 * Asks this app's home-screen widgets to redraw (for example after home or work changed), off the
 * UI thread.
 */
public class WidgetRefreshThread extends Thread {

    private final Context context;

    public WidgetRefreshThread(ContentResolver resolver, Context context) {
        super("WidgetRefreshThread");
        this.context = context;
    }

    @Override
    public void run() {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager == null) {
            return;
        }
        for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
            // Providers of other packages are skipped by comparing package names.
            if (!context.getPackageName().equals(info.provider.getPackageName())) {
                continue;
            }
            int[] ids = manager.getAppWidgetIds(info.provider);
            // A provider with no widgets on the home screen gets no broadcast.
            if (ids.length > 0) {
                Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                // The explicit component delivers the update only to that provider, not to every
                // widget receiver.
                update.setComponent(info.provider);
                update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(update);
            }
        }
    }
}
