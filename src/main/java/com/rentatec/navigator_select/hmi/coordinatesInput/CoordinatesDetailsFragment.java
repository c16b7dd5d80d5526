/*
 * Reads a latitude and a longitude typed in one of the CoordinateType formats and turns each into
 * signed degrees with toDegrees. When both are in range, it asks CoordinatesSearchActivity for the
 * location at that point. The answer comes back to onActivityResult, which hands the location to
 * the caller when the hosting activity was started for a pick. Otherwise it opens the destination
 * overview, started from the hosting activity with request code 0 so that the activity receives
 * its result.
 */
package com.rentatec.navigator_select.hmi.coordinatesInput;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.CoordinatesSearchActivity;
import com.rentatec.navigator_select.hmi.DestinationOverviewActivity;
import com.rentatec.navigator_select.hmi.VehicleProfile;

import java.util.Locale;

/**
 * Latitude and longitude in the format handed in ("coords_type"). The location at these
 * coordinates goes back to the caller of a pick, else the destination overview opens with it and
 * the caller's action (a new route or an interim destination is handed on that way).
 */
public class CoordinatesDetailsFragment extends Fragment {

    /**
     * Request code for CoordinatesSearchActivity; kept apart from 0, which the hosting activity
     * uses for the destination overview.
     */
    private static final int REQUEST_SEARCH = 1;

    /**
     * Degrees, minutes and seconds when no format is handed in.
     */
    private CoordinatesFragment.CoordinateType type = CoordinatesFragment.CoordinateType.TYPE_DMS;
    private EditText latitude;
    private EditText longitude;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null && getArguments().getString("coords_type") != null) {
            // valueOf expects the name of an enum constant, e.g. "TYPE_DM"; any other string
            // throws IllegalArgumentException.
            type = CoordinatesFragment.CoordinateType.valueOf(getArguments().getString("coords_type"));
        }
        View view = inflater.inflate(R.layout.coordinates_details, container, false);
        latitude = (EditText) view.findViewById(R.id.coordinates_latitude);
        longitude = (EditText) view.findViewById(R.id.coordinates_longitude);
        view.findViewById(R.id.coordinates_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        return view;
    }

    private void search() {
        double lat = toDegrees(latitude.getText().toString(), type, 'N', 'S');
        double lon = toDegrees(longitude.getText().toString(), type, 'E', 'W');
        // NaN marks text that does not fit the format; the range check also rejects parsed values
        // such as 95 degrees of latitude.
        if (Double.isNaN(lat) || Double.isNaN(lon) || Math.abs(lat) > 90 || Math.abs(lon) > 180) {
            Toast.makeText(getActivity(), R.string.TXT_COORDS_INVALID, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(getActivity(), CoordinatesSearchActivity.class);
        // The extras are floats, so only about seven significant digits of the degrees survive.
        intent.putExtra("latitude", (float) lat);
        intent.putExtra("longitude", (float) lon);
        startActivityForResult(intent, REQUEST_SEARCH);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SEARCH) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        Activity activity = getActivity();
        // A cancelled search, or one without data, counts as not found and leaves this screen
        // open.
        if (resultCode != Activity.RESULT_OK || data == null) {
            Toast.makeText(activity, R.string.TXT_PUBLIC_INTENT_ADDRESS_NOT_FOUND, Toast.LENGTH_SHORT).show();
            return;
        }
        String action = activity.getIntent().getAction();
        // The result takes the action of the intent that started the hosting activity, so the pick
        // caller or the overview sees the original action.
        data.setAction(action);
        if (VehicleProfile.isPickAction(action)) {
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } else {
            Intent overview = new Intent(activity, DestinationOverviewActivity.class);
            overview.putExtra("location", data.getByteArrayExtra("location"));
            overview.setAction(action);
            // Started from the activity rather than the fragment, so the result for request code 0
            // goes to the activity's onActivityResult.
            activity.startActivityForResult(overview, 0);
        }
    }

    /**
     * Degrees of one coordinate written in the given format, e.g. "48 8 13.2 N", "-48 8.22" or
     * "48.137"; the negative letter (S, W) or a minus sign makes it negative. NaN when the text does
     * not fit the format.
     */
    static double toDegrees(String text, CoordinatesFragment.CoordinateType type, char positive, char negative) {
        String value = text.trim().toUpperCase(Locale.US);
        double sign = 1;
        // The leading minus is removed before the letter check, so "-48 8 13.2 S" flips the sign
        // twice and ends positive.
        if (value.startsWith("-")) {
            sign = -1;
            value = value.substring(1);
        }
        // Looks for the hemisphere letter first at the start, then at the end, and stops at the
        // first match, so "N 48.1" and "48.1 N" both work; any other letter stays in the text and
        // makes parsing give NaN.
        for (int end = 0; end < 2 && !value.isEmpty(); end++) {
            int index = end == 0 ? 0 : value.length() - 1;
            char letter = value.charAt(index);
            if (letter == positive || letter == negative) {
                sign = letter == negative ? -sign : sign;
                value = (end == 0 ? value.substring(1) : value.substring(0, index)).trim();
                break;
            }
        }
        // Splits on runs of whitespace, degree, minute and second marks (straight or prime) and
        // colons: "48°8'13.2\"" gives three parts.
        String[] parts = value.split("[\\s°'\"′″:]+");
        // The number of parts must match the format exactly; "48 8" gives NaN in the decimal
        // format.
        if (value.isEmpty() || parts.length != type.parts) {
            return Double.NaN;
        }
        double degrees = 0;
        try {
            for (int i = 0; i < parts.length; i++) {
                // A decimal comma is accepted: "13,2" reads as 13.2.
                double part = Double.parseDouble(parts[i].replace(',', '.'));
                // Minutes and seconds must be below 60, and no part may be negative; the degrees
                // themselves are bounded later, in search.
                if (part < 0 || (i > 0 && part >= 60)) {
                    return Double.NaN;
                }
                // Part i is divided by 60^i: "48 8 13.2" gives 48 + 8/60 + 13.2/3600 = 48.137.
                degrees += part / Math.pow(60, i);
            }
        } catch (NumberFormatException e) {
            // Any part that is not a number, including a letter left in the text, gives NaN.
            return Double.NaN;
        }
        return sign * degrees;
    }
}
