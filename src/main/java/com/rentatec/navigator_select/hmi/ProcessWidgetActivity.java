/*
 * Handles a tap on the home screen widget: when the app is already started it launches the action
 * the widget queued in static fields, and otherwise it shuts the app down. Actions are checked in
 * the order pending location, nearby search, home, work; each clears its flag once started, and
 * finding none also exits. Screens started for a result use request code 13, so returning from
 * them shuts the app down, while home and work open MainMenuActivity with plain startActivity.
 */
package com.rentatec.navigator_select.hmi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.rentatec.navigator_select.hmi.gear.GalaxyGearService;
import com.rentatec.navigator_select.hmi.hud.BmwHudController;
import com.rentatec.navigator_select.hmi.hud.HudService;
import com.rentatec.navigator_select.hmi.hud.HudUtils;
import com.rentatec.navigator_select.hmi.nameBrowsing.SearchForPoiActivity;

public class ProcessWidgetActivity extends NavigatorBaseActivity {

    private NaviApp app;
    /**
     * Queued destination bytes; cleared here once the overview has been opened.
     */
    public static byte[] pendingLocation;

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode)
        {
            case 13:
            case 14:
                // Codes 13 and 14 end the app; super is still called for every code.
                exitApp();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (NaviApp)getApplication();
        
        if (NaviApp.startedFlag) {
            app.onStartedFromWidget();
    
            // Marks the application as started for the Galaxy Gear service before any action runs.
            GalaxyGearService.isApplicationStarted = true;
            
            if (pendingLocation != null) {
                showDestinationOverview(pendingLocation);
                pendingLocation = null;
                NaviApp.widgetActionStarted = true;
            } else if (NaviApp.nearbyRequested) {
                searchNearby();
                NaviApp.nearbyRequested = false;
            } else if (NaviApp.homeRequested) {
                Intent intent = new Intent(this, MainMenuActivity.class);
                intent.setAction("com.rentatec.action.start_home");
    
                startActivity(intent);
                NaviApp.homeRequested = false;
                NaviApp.widgetActionStarted = true;
            } else if (NaviApp.workRequested) {
                Intent intent = new Intent(this, MainMenuActivity.class);
                intent.setAction("com.rentatec.action.start_work");
    
                startActivity(intent);
                NaviApp.workRequested = false;
                NaviApp.widgetActionStarted = true;
            } else {
                exitApp();
                return;
            }
    
            // HUD output starts only after an action was launched, because the no-action path
            // returns before this point.
            if (HudUtils.isHudEnabled(this)) {
                if (HudUtils.getHudType(this) == HudUtils.HudType.BMW_HUD) {
                       BmwHudController.start(this, true);
                } else {
                    HudService.startTransmission(this, null);
                }
            }
        } else {
            exitApp();
        }
    }
    
    private void exitApp() {
        Log.d("", "!!! On exitApp ProcessWidgetActivity");
        
        // HUD transmission is stopped only when HUDs are allowed, and before the app shutdown.
        if (HudUtils.isHudAllowed()) {
            HudService.stopTransmission();
            BmwHudController.stop();
        }
        
        ((NaviApp)getApplication()).shutdown(false);
        
        NaviApp.shuttingDown = true;
        finish();
    }
    
    private void showDestinationOverview(byte[] locationArray) {
        // The app is initialized before a screen that needs it is opened.
        app.ensureInitialized();
        
        Intent intent = new Intent(this, DestinationOverviewActivity.class);
        intent.putExtra("location", locationArray);
        
        startActivityForResult(intent, 13);        
    }

    private void searchNearby() {
        app.ensureInitialized();
        
        Intent intent = new Intent(this, SearchForPoiActivity.class);
        intent.setAction("com.rentatec.action.start_nearby");
        
        startActivityForResult(intent, 13);
    }
}
