/*
 * STAND-IN for the flinc ride-sharing SDK's vehicle of a flinc account (org.flinc.base.data),
 * which no registry serves. No account can be signed in to, so no vehicle ever arrives; the
 * app's vehicle form makes one to save.
 */
package org.flinc.base.data;

import java.io.Serializable;

public class FlincVehicle implements Serializable {

    private String ident;
    private String fullName;
    private String color;
    private String licensePlate;
    private boolean defaultVehicle;

    public FlincVehicle(String ident, String fullName, String color, String licensePlate, boolean defaultVehicle) {
        this.ident = ident;
        this.fullName = fullName;
        this.color = color;
        this.licensePlate = licensePlate;
        this.defaultVehicle = defaultVehicle;
    }

    public String getIdent() {
        return ident;
    }

    public String getFullName() {
        return fullName;
    }

    public String getColor() {
        return color;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public boolean getDefaultVehicle() {
        return defaultVehicle;
    }
}
