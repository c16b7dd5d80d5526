/*
 * Shows the user's vehicles as a radio-button list with a trailing "not applicable" row, plus a
 * footer button that opens the create/edit vehicle screen. Loading is driven by the inherited
 * vehicle list activity: dataBeingUpdated shows a spinner, dataUpdated pulls the vehicles and
 * current selection and redraws, and the error callbacks swap the spinner for an error dialog. The
 * checked row is kept as an index in default shared preferences under "flinc_selected_vehicle",
 * written on radio clicks and on create results, and read back each time a row is drawn. When
 * hasToolbar is true, content is wrapped in a toolbar layout through the two setContentView
 * overrides. The spinner and error dialog survive recreation through onSaveInstanceState and
 * onCreate.
 */
package com.rentatec.navigator_select.hmi.flinc;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.NavigatorBaseActivity.ToolbarNavigationType;
import com.rentatec.navigator_select.hmi.flinc.support.FlincLog;
import com.rentatec.navigator_select.util.ForegroundActivityHolder;
import com.rentatec.navigator_select.util.app.Tracker;

import java.io.Serializable;
import java.util.List;

import org.flinc.base.data.FlincVehicle;
import org.flinc.base.exception.FlincAPIException;
import org.flinc.sdk.activity.FlincBaseVehicleListActivity;

@SuppressLint("NewApi")
public class NaviFlincVehicleSelectionActivity extends FlincBaseVehicleListActivity {

    /**
     * Kept so showErrorDialog does not open a second dialog over a visible one, and so
     * onSaveInstanceState can tell whether it is showing.
     */
    private AlertDialog errorDialog;

    /**
     * Last message given to showErrorDialog; saved under "error_dialog_text" and shown again in
     * onCreate after recreation.
     */
    private String errorDialogText;

    /**
     * Null means no spinner is open; dismissProgressDialog resets it to null, which is what the
     * null checks before each ProgressDialog.show rely on.
     */
    private ProgressDialog progressDialog;
    /**
     * Null until dataUpdated first runs; the adapter then shows only the "not applicable" row.
     */
    private List<FlincVehicle> vehicles;

    private FlincVehicle selectedVehicle;

    private ListView listView;

    private VehicleAdapter adapter;

    private NfcAdapter nfcAdapter;

    private PendingIntent nfcPendingIntent;

    private String[][] nfcTechLists;

    private NaviApp app;

    /**
     * Overwritten from preferences on every getView call; -1 means no index has been stored.
     */
    private int selectedIndex = -1;

    protected Toolbar toolbar;
    private TextView toolbarTitle;
    private ToolbarNavigationType navigationType = ToolbarNavigationType.BACK;

    /**
     * The editor is created once in onCreate and reused; every write is followed by apply, so the
     * save is asynchronous.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    private Tracker tracker;

    private View contentView;

    private ViewGroup rootLayout;

    @Override
    public void dataBeingUpdated() {
        // The null check stops repeated update notifications from stacking spinners; the arguments
        // make it indeterminate and not cancelable.
        if (progressDialog == null)
            progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.TXT_PLEASE_WAIT), true,
                    false);

    }

    @Override
    public void dataUpdated() {
        vehicles = getVehicles();

        selectedVehicle = getSelectedVehicle();

        dismissProgressDialog();

        // When there is no adapter, nothing is redrawn and the case is only logged.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            logMessage("No vehicles available");
        }
    }

    @Override
    public void dataUpdateError(FlincAPIException exception) {
        FlincLog.log("ride list error (FlincAPIException) " + exception.getLocalizedMessage());
        // showErrorDialog also closes any open spinner.
        showErrorDialog(exception.getLocalizedMessage());
    }

    @Override
    public void dataUpdateError(Throwable error) {
        FlincLog.log("ride list error " + error.getLocalizedMessage());
        showErrorDialog(error.getLocalizedMessage());
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // With only a default branch, every context item, including the single refresh entry,
        // shows the spinner and invalidates the data; the spinner stays until dataUpdated or an
        // error callback dismisses it.
        switch (item.getItemId()) {
        default:
            if (progressDialog == null)
                progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.TXT_PLEASE_WAIT),
                        true, false);
            invalidateData();
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();

        setTitle(R.string.flinc_sdk_vehicle_overview_title);

        // This must run before setContentView below, because the override adds the content into
        // rootLayout, and setNavigationType needs toolbar to be set.
        if (hasToolbar()) {
            rootLayout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.root_layout, null);
            toolbar = (Toolbar) rootLayout.findViewById(R.id.toolbar);
            toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
            toolbarTitle.setText(R.string.flinc_sdk_vehicle_overview_title);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            setNavigationType(ToolbarNavigationType.BACK);
        }

        // Goes through the override, which inflates the layout into rootLayout when a toolbar is
        // used.
        setContentView(R.layout.flinc_vehicle_selection);



        View listFooter = LayoutInflater.from(this).inflate(R.layout.flinc_vehicle_selection_footer, null);



        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(onItemClickListener);
        // The footer is added before setAdapter is called further down, which older ListView
        // versions require.
        listView.addFooterView(listFooter);

        app = (NaviApp)getApplication();

        tracker = Tracker.getInstance(app);

        Button create = (Button) listFooter.findViewById(R.id.btn_create);
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(app, NaviFlincCreateEditVehicleActivity.class);
                // Request code 1 is the one onActivityResult checks for.
                startActivityForResult(intent, 1);
            }
        });

        // Both keys are written by onSaveInstanceState; the error dialog is rebuilt with its saved
        // text.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("progress_dialog") && progressDialog == null) {
                progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.TXT_PLEASE_WAIT),
                        true, false);

            }

            if (savedInstanceState.containsKey("error_dialog_text") && errorDialog == null) {
                String errorMessage = savedInstanceState.getString("error_dialog_text");
                showErrorDialog(errorMessage);

            }
        }

        // Returns null on devices without NFC; onResume checks for that.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        nfcTechLists = new String[][]{new String[]{NfcA.class
                .getName()}};

        // Reopens this same activity with SINGLE_TOP, so a tag arrives in onNewIntent on the
        // running instance.
        nfcPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        adapter = new VehicleAdapter();
        listView.setAdapter(adapter);
        registerForContextMenu(listView);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The returned vehicle's position in the current list becomes the stored selection;
        // indexOf gives -1 when the vehicle is not in the list, which matches no row, so no radio
        // is checked.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Bundle conData = data.getExtras();
            FlincVehicle vehicle = (FlincVehicle) conData.get("default_vehicle");
            if (vehicle != null && vehicle.getDefaultVehicle()) {
                editor.putInt("flinc_selected_vehicle", vehicles.indexOf(vehicle));
                editor.apply();
            }
        }
    }

    /**
     * A subclass returning false gets the plain layout; toolbar then stays null, so
     * setNavigationType must not be called.
     */
    protected boolean hasToolbar() {
        return true;
    }

    /**
     * The stored type also decides, in onOptionsItemSelected, whether the up button sets result
     * code -10.
     */
    protected void setNavigationType(ToolbarNavigationType type) {
        this.navigationType = type;
        switch (navigationType) {
            case HOME:
                toolbar.setNavigationIcon(R.drawable.ic_drawer);
                break;
            case BACK:
                toolbar.setNavigationIcon(R.drawable.ic_action_back);
                break;
            case NONE:
                toolbar.setNavigationIcon(null);
                break;
            default:
                break;
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        if (hasToolbar()) {
            // Inflated with rootLayout for layout parameters but not attached; the View overload
            // does the adding.
            View content = LayoutInflater.from(this).inflate(layoutResID, rootLayout, false);
            setContentView(content);
        } else {
            super.setContentView(layoutResID);
        }
    }

    @Override
    public void setContentView(View contentView) {
        if (hasToolbar()) {
            // Removing the old content makes a repeated call replace the view instead of stacking
            // it inside rootLayout.
            if (this.contentView != null) {
                rootLayout.removeView(this.contentView);
            }
            this.contentView = contentView;
            rootLayout.addView(contentView);
            super.setContentView(rootLayout);
        } else {
            super.setContentView(contentView);
        }
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The item gets no id; onContextItemSelected treats every item as refresh.
        menu.add(R.string.flinc_sdk_cm_refresh);

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with setActivity in onResume, so the holder points here only while this activity
        // is resumed.
        ForegroundActivityHolder.getInstance(app).clearActivity();
    }

    @Override
    public void onResume() {
        super.onResume();

        app.notifyFlinc(this);

        if (nfcAdapter != null) {
            // While resumed, only NfcA tags are dispatched here, as set in nfcTechLists.
            nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, null, nfcTechLists);
        }

        // Data is reloaded on resume only when the app flags it.
        if (app.shouldRefreshFlincData()) {
            invalidateData();
        }
        ForegroundActivityHolder.getInstance(app).setActivity(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Tag intents are only logged; the tag itself is not read.
        Log.d("NaviFlincVehicleSelectionActivity", "Detected NFC tag attach");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only a flag is saved; onCreate recreates the dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            outState.putBoolean("progress_dialog", true);
        }

        if ((errorDialog != null && errorDialog.isShowing())) {
            outState.putString("error_dialog_text", errorDialogText);
        }

        super.onSaveInstanceState(outState);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> l, View v, int position, long id) {
            // The "not applicable" row is at position size and the footer at size + 1, so neither
            // opens the edit screen; a vehicle row opens it without a request code, so no result
            // returns here.
            if (vehicles != null && position < vehicles.size() && vehicles.size() != 0) {
                Intent intent = new Intent(app, NaviFlincCreateEditVehicleActivity.class);
                intent.putExtra("INTENT_EXTRA_VEHICLE_FOR_UPDATE", (Serializable) vehicles.get(position));
                startActivity(intent);
            }
        }
    };

    /**
     * One row per vehicle plus a final "not applicable" row: with 3 vehicles getCount is 4, rows
     * 0–2 are vehicles and row 3 is "not applicable"; with no list it is 1.
     */
    public class VehicleAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return vehicles != null ? vehicles.size() + 1 : 1;
        }

        @Override
        public Object getItem(int position) {
            // Position equal to the list size is the "not applicable" row, which has no item.
            if (vehicles != null && vehicles.size() != position) {
                return vehicles.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(NaviFlincVehicleSelectionActivity.this).inflate(
                        R.layout.radio_button_list_item, null);
            }
            TextView mainText = (TextView) convertView.findViewById(R.id.textView1);
            TextView subText = (TextView) convertView.findViewById(R.id.textView2);
            RadioButton selectorItem = (RadioButton) convertView.findViewById(R.id.selector);

            // The checked state comes from the stored index: with 2 stored, only row 2 is checked.
            selectedIndex = preferences.getInt("flinc_selected_vehicle", -1);

            if (selectedIndex == position) {
                selectorItem.setChecked(true);
            } else {
                selectorItem.setChecked(false);
            }

            // A click stores the row index and tells the base class the choice; the "not
            // applicable" row clears it. notifyDataSetChanged redraws every row, unchecking the
            // others.
            selectorItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.setSelectedIndex(position);

                    editor.putInt("flinc_selected_vehicle", position);
                    editor.apply();

                    if (vehicles == null || position == vehicles.size()) {
                        setSelectedVehicle(null);
                    } else {
                        setSelectedVehicle(vehicles.get(position));
                    }
                    adapter.notifyDataSetChanged();
                    // Re-read so the cached value matches what the base class now holds.
                    selectedVehicle = getSelectedVehicle();
                }
            });

            // Without a vehicle list only the checked "not applicable" entry is shown.

            if (vehicles == null) {
                mainText.setText(R.string.flinc_sdk_vehicle_overview_not_applicable);
                selectorItem.setChecked(true);
                // Drawing this row also clears the base class selection.
                setSelectedVehicle(null);
            } else {

                if (position == vehicles.size()) {
                    mainText.setText(R.string.flinc_sdk_vehicle_overview_not_applicable);
                    subText.setText("");
                    if (selectedVehicle == null) {
                        selectedIndex = position;
                    }

                }

                if (position != vehicles.size()) {
                    FlincVehicle vehicle = vehicles.get(position);
                    // Main text is full name, comma, colour; the sub text is the licence plate.
                    mainText.setText(vehicle.getFullName() + ", " + vehicle.getColor());
                    subText.setText(vehicle.getLicensePlate());

                    // Vehicles are matched by ident, ignoring case.
                    if (selectedVehicle != null
                            && vehicle.getIdent().equalsIgnoreCase(selectedVehicle.getIdent())) {
                        selectedIndex = position;
                    }
                }

            }

            return convertView;
        }

        /**
         * Sets the field only; the checked state is read from preferences on redraw.
         */
        public void setSelectedIndex(int position) {
            selectedIndex = position;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // In HOME mode the up button returns result code -10 to the caller; the keyboard is
            // hidden before finishing in every case.
            case android.R.id.home:
                if (navigationType == ToolbarNavigationType.HOME) {
                    setResult(-10);
                }
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                finish();
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    void logMessage(String text) {
        // Each message goes to both the Android log and FlincLog.
        Log.w("VehicleSelection", "NaviFlinc VehicleSelection - " + text);
        FlincLog.log("VehicleSelection NaviFlinc VehicleSelection - " + text);
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Resetting to null lets the next show call create a new spinner.
            progressDialog = null;
        }

    }

    private void showErrorDialog(String errorMessage) {
        // The text is stored before the check, so saved state holds the newest message even when
        // an older dialog stays on screen.
        this.errorDialogText = errorMessage;
        dismissProgressDialog();

        // While a dialog is visible, later messages open nothing and the visible dialog keeps its
        // text.
        if (errorDialog == null || !errorDialog.isShowing()) {

            errorDialog = new AlertDialog.Builder(this).setTitle(R.string.TXT_ERROR).setMessage(errorMessage)
                    .setPositiveButton(R.string.flinc_sdk_btn_ok, null).show();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Start and stop are reported in pairs through onStart and onStop.
        tracker.activityStarted((Context) this);
    }


    @Override
    public void onStop() {
        super.onStop();
        tracker.activityStopped(this);
    }
}
