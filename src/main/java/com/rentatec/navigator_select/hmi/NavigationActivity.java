package com.rentatec.navigator_select.hmi;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.util.sound.AudioHelper;

/**
 * The guidance screen: NavigationFragment leads to the target handed in ("location", the bytes of
 * NaviApp.targetBytesFor), or resumes the saved navigation ("restore_nav"), and carries out a
 * quick command named by "command". While "my routes" is offered at the start (not with
 * "skip_my_routes"), the route session keeps it for a while after the last touch. Leaving the
 * screen ends the guidance; the volume keys set the voice's volume.
 */
public class NavigationActivity extends NavigatorBaseActivity {

    /** How long "my routes" stays offered without a touch, in milliseconds. */
    static final long MY_ROUTES_TIMEOUT = 15000;

    private final RouteSession routeSession = new RouteSession();
    private final NavigationController navigationController = new NavigationController();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation);
        setToolbarTitle(R.string.TXT_NAVIGATION);
        if (!getIntent().getBooleanExtra("skip_my_routes", false)) {
            routeSession.activate(MY_ROUTES_TIMEOUT);
        }
        if (savedInstanceState == null) {
            NavigationFragment fragment = new NavigationFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.navigation_container, fragment).commit();
        }
    }

    /** A route handed to the running guidance screen (an interim target joined it) is guided anew. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        NavigationFragment fragment = new NavigationFragment();
        fragment.setArguments(intent.getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.navigation_container, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        NavigationFragment fragment = (NavigationFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_container);
        if (fragment != null) {
            fragment.endGuidance();
        }
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            AudioHelper.adjustVolume((NaviApp) getApplication(), (AudioManager) getSystemService(Context.AUDIO_SERVICE),
                    keyCode == KeyEvent.KEYCODE_VOLUME_DOWN);
            NavigationFragment fragment = (NavigationFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_container);
            if (fragment != null && fragment.soundPlayer != null) {
                fragment.soundPlayer.playVolumeChange(keyCode == KeyEvent.KEYCODE_VOLUME_UP ? 0 : 1);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        routeSession.deactivate();
        navigationController.setFlincPassengerDetailsPopup(null);
        super.onDestroy();
    }

    public RouteSession getRouteSession() {
        return routeSession;
    }

    public NavigationController getNavigationController() {
        return navigationController;
    }

    /** Whether "my routes" is offered; it ends when its timer runs out. */
    public static class RouteSession {

        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean myRoutesActivated;

        private final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                myRoutesActivated = false;
            }
        };

        void activate(long timeoutMillis) {
            myRoutesActivated = true;
            restartTimer(timeoutMillis);
        }

        void deactivate() {
            handler.removeCallbacks(timeout);
            myRoutesActivated = false;
        }

        public boolean isMyRoutesActivated() {
            return myRoutesActivated;
        }

        /** Lets "my routes" run for timeoutMillis from now. */
        public void restartTimer(long timeoutMillis) {
            handler.removeCallbacks(timeout);
            if (myRoutesActivated) {
                handler.postDelayed(timeout, timeoutMillis);
            }
        }
    }

    /** The popups shown over the guidance; the one shown last is closed with the screen. */
    public static class NavigationController {

        private Dialog flincPassengerDetailsPopup;

        /** Keeps the flinc passenger details shown over the guidance; a new one replaces it. */
        public void setFlincPassengerDetailsPopup(Dialog popup) {
            if (flincPassengerDetailsPopup != null && flincPassengerDetailsPopup != popup
                    && flincPassengerDetailsPopup.isShowing()) {
                flincPassengerDetailsPopup.dismiss();
            }
            flincPassengerDetailsPopup = popup;
        }
    }
}
