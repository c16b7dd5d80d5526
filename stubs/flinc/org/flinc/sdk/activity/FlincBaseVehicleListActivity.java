/*
 * STAND-IN for the flinc ride-sharing SDK (org.flinc.sdk.activity), which no registry serves: the
 * screen base that loads the vehicles of the flinc account. No account can be signed in to, so
 * a load ends in an error and the list stays empty.
 */
package org.flinc.sdk.activity;

import android.support.v7.app.AppCompatActivity;

import org.flinc.base.data.FlincVehicle;
import org.flinc.base.exception.FlincAPIException;

import java.util.List;

public abstract class FlincBaseVehicleListActivity extends AppCompatActivity {

    private List<FlincVehicle> vehicles;
    private FlincVehicle selectedVehicle;

    public abstract void dataBeingUpdated();

    public abstract void dataUpdated();

    public abstract void dataUpdateError(FlincAPIException exception);

    public abstract void dataUpdateError(Throwable error);

    /** Loads the vehicles again. */
    public void invalidateData() {
        dataBeingUpdated();
        dataUpdateError(new FlincAPIException("No flinc account is signed in."));
    }

    public List<FlincVehicle> getVehicles() {
        return vehicles;
    }

    public FlincVehicle getSelectedVehicle() {
        return selectedVehicle;
    }

    public void setSelectedVehicle(FlincVehicle vehicle) {
        selectedVehicle = vehicle;
    }
}
