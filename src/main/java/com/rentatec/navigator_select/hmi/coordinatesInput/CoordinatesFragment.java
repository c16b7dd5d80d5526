/*
 * Shows the CoordinateType entries as a tappable list and reports the chosen format to the
 * activity, which must implement CoordinatesSelectionListener.
 */
package com.rentatec.navigator_select.hmi.coordinatesInput;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rentatec.navigator_select.R;

/**
 * The list of the formats coordinates can be entered in; a tap tells the hosting activity.
 */
public class CoordinatesFragment extends ListFragment {

    /**
     * Declaration order is list order: a row's position is the ordinal of its format.
     */
    public enum CoordinateType {
        TYPE_DMS(R.string.TXT_COORDS_DMS, 3),
        TYPE_DM(R.string.TXT_COORDS_DM, 2),
        TYPE_DECIMAL(R.string.TXT_COORDS_DECIMAL, 1);

        /**
         * String resource holding the format's name in the list.
         */
        final int label;
        /** How many numbers a coordinate of this format has (degrees, minutes, seconds). */
        final int parts;

        CoordinateType(int label, int parts) {
            this.label = label;
            this.parts = parts;
        }
    }

    /**
     * Implemented by the hosting activity; called once for each tap with the tapped format.
     */
    public interface CoordinatesSelectionListener {
        void onCoordinateTypeSelected(CoordinateType coordinateType);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String[] labels = new String[CoordinateType.values().length];
        for (CoordinateType type : CoordinateType.values()) {
            // Indexed by ordinal, so the labels and values() stay in the same order.
            labels[type.ordinal()] = getString(type.label);
        }
        setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, labels));
    }

    /**
     * The cast throws ClassCastException when the activity does not implement
     * CoordinatesSelectionListener.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ((CoordinatesSelectionListener) getActivity()).onCoordinateTypeSelected(CoordinateType.values()[position]);
    }
}
