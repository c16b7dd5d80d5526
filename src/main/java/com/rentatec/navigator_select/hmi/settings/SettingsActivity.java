package com.rentatec.navigator_select.hmi.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.NavigatorBaseActivity;
import com.rentatec.navigator_select.hmi.OnDoneCallback;
import com.rentatec.navigator_select.hmi.hud.HUDPreferenceFragment;
import com.rentatec.navigator_select.hmi.settings.fragments.BackupRestoreFragment;
import com.rentatec.navigator_select.hmi.settings.fragments.MapSettingsFragment;
import com.rentatec.navigator_select.hmi.traffic.TrafficListPreferences;

/**
 * The settings screen: its pages (fragments of hmi.settings.fragments, the HUD page) are shown in
 * the frame "fragment" and set the title; the map settings come first, the menu opens the others.
 * A page whose change needs a new start of the app (another map region) calls onDone, a restored
 * backup sets NaviApp's restart flag; the screen then ends with result 19, on which the callers
 * end the app.
 */
public class SettingsActivity extends NavigatorBaseActivity implements OnDoneCallback {

    /** Result that asks the caller to end the app, so that it starts again with the change. */
    public static final int RESULT_RESTART = 19;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_frame_layout);
        setToolbarTitle(R.string.TXT_SETTINGS);
        setToolbarNavigationType(ToolbarNavigationType.BACK);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment, new MapSettingsFragment(), MapSettingsFragment.TAG).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_pages, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.settings_hud) {
            showPage(new HUDPreferenceFragment());
        } else if (item.getItemId() == R.id.settings_backup_restore) {
            showPage(new BackupRestoreFragment());
        } else if (item.getItemId() == R.id.settings_traffic) {
            startActivity(new Intent(this, TrafficListPreferences.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void showPage(Fragment page) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, page)
                .addToBackStack(null).commit();
    }

    @Override
    public void onDone() {
        setResult(RESULT_RESTART);
        finish();
    }

    @Override
    public void finish() {
        if (((NaviApp) getApplication()).isRestartRequired()) {
            setResult(RESULT_RESTART);
        }
        super.finish();
    }
}
