/*
 * Fills the form from the vehicle handed in, if any. On save it builds a new FlincVehicle from the
 * fields and keeps the old identifier when editing. The SDK call runs in the click handler, and
 * its outcome decides between closing the screen and showing the error text.
 */
package com.rentatec.navigator_select.hmi.flinc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.NavigatorBaseActivity;

import org.flinc.base.data.FlincVehicle;
import org.flinc.base.exception.FlincAPIException;

/**
 * Creates a vehicle of the flinc account, or edits the one handed in (extra
 * "INTENT_EXTRA_VEHICLE_FOR_UPDATE"), through the SDK. A saved vehicle ends the screen with
 * RESULT_OK and the vehicle as "default_vehicle" (NaviFlincVehicleSelectionActivity selects it
 * when it is the default); a refusal is shown.
 */
public class NaviFlincCreateEditVehicleActivity extends NavigatorBaseActivity {

    /**
     * Null in create mode; it decides the title and whether the form is prefilled.
     */
    private FlincVehicle vehicle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flinc_vehicle_form);
        vehicle = (FlincVehicle) getIntent().getSerializableExtra("INTENT_EXTRA_VEHICLE_FOR_UPDATE");
        setToolbarTitle(vehicle == null ? R.string.flinc_sdk_vehicle_overview_create : R.string.TXT_FLINC_VEHICLE_EDIT);
        setToolbarNavigationType(ToolbarNavigationType.BACK);
        if (vehicle != null) {
            text(R.id.flinc_vehicle_name).setText(vehicle.getFullName());
            text(R.id.flinc_vehicle_color).setText(vehicle.getColor());
            text(R.id.flinc_vehicle_plate).setText(vehicle.getLicensePlate());
            ((CheckBox) findViewById(R.id.flinc_vehicle_default)).setChecked(vehicle.getDefaultVehicle());
        }
        findViewById(R.id.flinc_vehicle_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Shortcut for the form's text fields; the id must belong to a TextView.
     */
    private TextView text(int id) {
        return (TextView) findViewById(id);
    }

    private void save() {
        // A new vehicle is passed with a null identifier; all three text fields are trimmed.
        FlincVehicle edited = new FlincVehicle(vehicle != null ? vehicle.getIdent() : null,
                text(R.id.flinc_vehicle_name).getText().toString().trim(),
                text(R.id.flinc_vehicle_color).getText().toString().trim(),
                text(R.id.flinc_vehicle_plate).getText().toString().trim(),
                ((CheckBox) findViewById(R.id.flinc_vehicle_default)).isChecked());
        try {
            FlincVehicle saved = ((NaviApp) getApplication()).getFlincApplication(this).saveVehicle(edited);
            // The vehicle the SDK returns, not the edited one, goes back to the caller.
            setResult(RESULT_OK, new Intent().putExtra("default_vehicle", saved));
            finish();
        } catch (FlincAPIException e) {
            // The screen stays open with the form as typed, so the user can correct it and save
            // again.
            text(R.id.flinc_vehicle_message).setText(e.getLocalizedMessage());
        }
    }
}
