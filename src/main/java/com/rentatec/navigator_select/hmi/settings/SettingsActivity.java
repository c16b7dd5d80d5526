package com.rentatec.navigator_select.hmi.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.NavigatorBaseActivity;
import com.rentatec.navigator_select.hmi.OnDoneCallback;
import com.rentatec.navigator_select.hmi.ProductInfoFragment;
import com.rentatec.navigator_select.hmi.mmr.PublicTransportationMultiSelectFragment;
import com.rentatec.navigator_select.hmi.photosharing.AppPickerDialogFragment;
import com.rentatec.navigator_select.hmi.photosharing.ShareTarget;
import com.rentatec.navigator_select.hmi.hud.HUDPreferenceFragment;
import com.rentatec.navigator_select.hmi.settings.fragments.BackupRestoreFragment;
import com.rentatec.navigator_select.hmi.settings.fragments.GeneralSettingsFragment;
import com.rentatec.navigator_select.hmi.settings.fragments.VoiceSettingsFragment;
import com.rentatec.navigator_select.hmi.settings.fragments.MapSettingsFragment;
import com.rentatec.navigator_select.hmi.traffic.TrafficListPreferences;

/**
 * The settings screen: its pages (fragments of hmi.settings.fragments, the HUD page, the about page)
 * are shown in the frame "fragment" under their title; the map settings come first, the menu opens
 * the others. With EXTRA_PAGE it shows the public transport modes alone. A backup is shared with
 * the app the user picks.
 * A page whose change needs a new start of the app (another map region) calls onDone, a restored
 * backup sets NaviApp's restart flag; the screen then ends with result 19, on which the callers
 * end the app.
 */
public class SettingsActivity extends NavigatorBaseActivity implements OnDoneCallback, AppPickerDialogFragment.AppPickerListener {

    /** Result that asks the caller to end the app, so that it starts again with the change. */
    public static final int RESULT_RESTART = 19;

    /** Extra naming a page that the screen shows alone (the transport modes). */
    public static final String EXTRA_PAGE = "settings_page";
    public static final String PAGE_TRANSPORT_MODES = "transport_modes";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_frame_layout);
        setToolbarTitle(R.string.TXT_SETTINGS);
        updateTitle();
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updateTitle();
            }
        });
        setToolbarNavigationType(ToolbarNavigationType.BACK);
        if (savedInstanceState == null && PAGE_TRANSPORT_MODES.equals(getIntent().getStringExtra(EXTRA_PAGE))) {
            // The transport modes page ends its screen with Done or Cancel.
            setToolbarTitle(R.string.TXT_SETTINGS_TRANSPORT_MODES);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment, new PublicTransportationMultiSelectFragment()).commit();
        } else if (savedInstanceState == null) {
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
            showPage(new HUDPreferenceFragment(), R.string.TXT_HUD_SETTINGS_TITLE);
        } else if (item.getItemId() == R.id.settings_backup_restore) {
            showPage(new BackupRestoreFragment(), R.string.TXT_BACKUP_SETTING);
        } else if (item.getItemId() == R.id.settings_general) {
            showPage(new GeneralSettingsFragment(), R.string.TXT_SETTINGS_GENERAL);
        } else if (item.getItemId() == R.id.settings_language_voice) {
            showPage(new VoiceSettingsFragment(), R.string.TXT_SETTINGS_LANGUAGE_VOICE);
        } else if (item.getItemId() == R.id.settings_about) {
            showPage(new ProductInfoFragment(), R.string.TXT_SETTINGS_ABOUT);
        } else if (item.getItemId() == R.id.settings_traffic) {
            startActivity(new Intent(this, TrafficListPreferences.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void showPage(Fragment page, int titleId) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, page)
                .setBreadCrumbTitle(titleId).addToBackStack(null).commit();
        setToolbarTitle(titleId);
    }

    private void updateTitle() {
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        // The map settings and navigation views pages set their titles themselves.
        if (count > 0 && fm.getBackStackEntryAt(count - 1).getBreadCrumbTitleRes() != 0) {
            setToolbarTitle(fm.getBackStackEntryAt(count - 1).getBreadCrumbTitleRes());
        } else if (PAGE_TRANSPORT_MODES.equals(getIntent().getStringExtra(EXTRA_PAGE))) {
            setToolbarTitle(R.string.TXT_SETTINGS_TRANSPORT_MODES);
        }
    }

    /** The backup's share target that the user chose (AppPickerDialogFragment). */
    @Override
    public void launchShareTarget(ShareTarget target, Intent intent) {
        intent.setClassName(target.getActivityInfo().packageName, target.getActivityInfo().name);
        startActivity(intent);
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
