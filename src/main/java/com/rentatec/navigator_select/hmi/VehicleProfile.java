package com.rentatec.navigator_select.hmi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the app's vehicle profile (car or motorbike edition) fixes: voices, hidden POI categories,
 * operators and the region selection of the map units.
 */
public class VehicleProfile {

    public enum VehicleType {
        CAR, MOTORBIKE
    }

    /**
     * Names of the recorded voices that count as the default voice (NaviApp.isSupportedVoice; "Maria"
     * is left out for German there, and names of the form "L?a" count too).
     */
    public static final String[] DEFAULT_SPEAKERS = { "Anna", "Maria" };

    /** Registration codes of the editions whose registration is checked again. */
    public static final String[] CHECKED_REGISTRATION_CODES = {};

    /** POI categories that are never preselected on the map. */
    public static final List<Integer> HIDDEN_POI_CATEGORIES = new ArrayList<Integer>();

    /** SIM operators whose customers get the operator's features. */
    public static final String[] OPERATOR_NAMES = { "T-Mobile", "Telekom.de" };

    /** Region abbreviation of a map unit to the region selection it belongs to ("eu_selected", ...). */
    public static final Map<String, String> REGION_SELECTIONS = new HashMap<String, String>();

    /** The same for the overseas map units (USA, CAN, AUS, NZL, PRI, MEX, VIR). */
    public static final Map<String, String> OVERSEAS_REGION_SELECTIONS = new HashMap<String, String>();

    // Used by the place browser
    /**
     * Actions of a route being edited (add an interim destination, start a new route): a screen that
     * picks a destination hands them on to the destination overview.
     */
    public static boolean isPassThroughAction(String action) {
        return "android.intent.action.rentatec.ADD_INTERIM".equals(action)
                || "android.intent.action.rentatec.NEW_ROUTE".equals(action);
    }

    /** The parking search near the destination, handed on the same way. */
    public static boolean isAlternatePassThroughAction(String action) {
        return "android.intent.action.rentatec.ACTION_ADD_CLEVER_PARKING".equals(action);
    }

    // Used by the sound output, the info fields and the operator check
    /** A screen started with this action hands the chosen location back instead of starting a route. */
    public static boolean isPickAction(String action) {
        return android.content.Intent.ACTION_PICK.equals(action);
    }

    /** The actions of a route being edited, as the coordinate input names them. */
    public static boolean isSelectAction(String action) {
        return isPassThroughAction(action);
    }
}
