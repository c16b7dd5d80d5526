/*
 * STAND-IN for the flinc ride-sharing SDK (org.flinc.sdk), which no registry serves. The SDK's
 * application object, bound to the app context; the flinc service can't be had, so it holds no
 * account and offers no rides: a sign-in is refused as for an unknown user, and every request of
 * an account is refused as no account is signed in.
 */
package org.flinc.sdk;

import android.content.Context;

import org.flinc.base.data.FlincRideOffer;
import org.flinc.base.data.FlincVehicle;
import org.flinc.base.exception.FlincAPIException;

public class FlincApplication {

    private final Context context;

    public FlincApplication(Context context) {
        this.context = context;
    }

    /** No flinc account can be signed in to, as the service can't be had. */
    public boolean isUserLoggedIn() {
        return false;
    }

    /** The flinc app can't be had either, so it is never installed. */
    public static boolean isFlincAppInstalled(Context context) {
        return false;
    }

    /** Signs in to a flinc account; the service knows no account (HTTP 403). */
    public void login(String username, String password) throws FlincAPIException {
        throw new FlincAPIException(403, "Unknown flinc user: " + username);
    }

    /** The ride offer of a ride link. */
    public FlincRideOffer getRideOffer(String rideId) throws FlincAPIException {
        throw notSignedIn();
    }

    /** Creates the vehicle of the account, or updates it when it has an ident. */
    public FlincVehicle saveVehicle(FlincVehicle vehicle) throws FlincAPIException {
        throw notSignedIn();
    }

    private static FlincAPIException notSignedIn() {
        return new FlincAPIException(401, "No flinc account is signed in.");
    }
}
