package com.rentatec.navigator_select.hmi.traffic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;

/**
 * While it runs, it tells the user after a while that live traffic is available, when the app
 * offers the live traffic teaser.
 */
public class TrafficTeaser {

    static final long DELAY = 10 * 60 * 1000L;

    private final Context context;
    private final NaviApp app;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable show = new Runnable() {
        @Override
        public void run() {
            if (app.showTrafficTeaser() && app.showLiveTraffic()) {
                Toast.makeText(context, R.string.TXT_TRAFFIC_TEASER, Toast.LENGTH_LONG).show();
            }
        }
    };

    public TrafficTeaser(Context context, NaviApp app) {
        this.context = context;
        this.app = app;
    }

    public void start() {
        handler.removeCallbacks(show);
        handler.postDelayed(show, DELAY);
    }

    public void stop() {
        handler.removeCallbacks(show);
    }
}
