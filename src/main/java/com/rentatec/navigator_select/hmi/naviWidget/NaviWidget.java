package com.rentatec.navigator_select.hmi.naviWidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.ProcessWidgetActivity;
import com.rentatec.navigator_select.hmi.StartScreenActivity;

/**
 * The home-screen widget: its buttons take the user home, to work or to the places nearby. A tap
 * sets the request flag of NaviApp and starts ProcessWidgetActivity; while the app has not started
 * (no main menu yet), the app starts through the start screen first and the main menu hands the
 * request on (NaviApp.onMainMenuCreated).
 */
public class NaviWidget extends AppWidgetProvider {

    private static final String ACTION_HOME = "com.rentatec.action.widget_home";
    private static final String ACTION_WORK = "com.rentatec.action.widget_work";
    private static final String ACTION_NEARBY = "com.rentatec.action.widget_nearby";

    private static NaviWidget instance;

    public static synchronized NaviWidget getInstance() {
        if (instance == null) {
            instance = new NaviWidget();
        }
        return instance;
    }

    /** Draws the widgets on the home screen again. */
    public void refresh(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, NaviWidget.class)));
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.navi_widget);
        views.setOnClickPendingIntent(R.id.widget_home, request(context, ACTION_HOME));
        views.setOnClickPendingIntent(R.id.widget_work, request(context, ACTION_WORK));
        views.setOnClickPendingIntent(R.id.widget_nearby, request(context, ACTION_NEARBY));
        manager.updateAppWidget(appWidgetIds, views);
    }

    private static PendingIntent request(Context context, String action) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, NaviWidget.class).setAction(action),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_HOME.equals(action)) {
            NaviApp.homeRequested = true;
        } else if (ACTION_WORK.equals(action)) {
            NaviApp.workRequested = true;
        } else if (ACTION_NEARBY.equals(action)) {
            NaviApp.nearbyRequested = true;
        } else {
            super.onReceive(context, intent);
            return;
        }
        Class<?> screen = NaviApp.startedFlag ? ProcessWidgetActivity.class : StartScreenActivity.class;
        context.startActivity(new Intent(context, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
