/*
 * Shows the three region names as a list dialog. A tap on row which is handed to each
 * MapSettingsFragment of the same fragment manager through a direct onActivityResult call with
 * request code REQ_CODE_CHANGE_CONTINENT and result FIRST_REGION_RESULT + which. Cancel only
 * closes the dialog.
 */
package com.rentatec.navigator_select.hmi.settings.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.rentatec.navigator_select.R;

/**
 * The map region choice of the map settings. The chosen region goes to the MapSettingsFragment of
 * the screen as the result of REQ_CODE_CHANGE_CONTINENT: 2 Europe, 3 North America, 4 Australia.
 */
public class MapRegionDialogFragment extends DialogFragment {

    /**
     * The order is the result code: a name's index plus FIRST_REGION_RESULT, so reordering or
     * inserting here changes the codes.
     */
    private static final int[] REGION_NAMES = { R.string.COUNTRYNAME_EUROPE, R.string.TXT_MAP_REGION_NA,
            R.string.TXT_WP_AUSTRALIA_DESCRIPTION_CROSS_MARKETING_COUNTRYLIST };
    /**
     * Row 0 gives 2, row 1 gives 3, row 2 gives 4.
     */
    private static final int FIRST_REGION_RESULT = 2;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CharSequence[] names = new CharSequence[REGION_NAMES.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = getString(REGION_NAMES[i]);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.TXT_MAP_REGION)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no MapSettingsFragment in this manager the choice is dropped; the
                        // data passed is always null.
                        for (Fragment fragment : getFragmentManager().getFragments()) {
                            if (fragment instanceof MapSettingsFragment) {
                                fragment.onActivityResult(MapSettingsFragment.REQ_CODE_CHANGE_CONTINENT,
                                        FIRST_REGION_RESULT + which, null);
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.TXT_BTN_CANCEL, null)
                .create();
    }
}
