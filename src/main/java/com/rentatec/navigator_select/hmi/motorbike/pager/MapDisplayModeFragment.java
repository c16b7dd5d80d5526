package com.rentatec.navigator_select.hmi.motorbike.pager;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rentatec.navigator_select.R;

/**
 * The cruiser's choice of the map view: the 3D or the 2D standard view, kept in the setting
 * "map_display_mode" ("0" 3D, "1" 2D; the map settings switch 2D north up with "2"). A choice
 * goes back to the screen before.
 */
public class MapDisplayModeFragment extends ListFragment {

    private static final String[] MODES = { "0", "1" };

    public static MapDisplayModeFragment newInstance() {
        return new MapDisplayModeFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice,
                new String[] { getString(R.string.TXT_STANDARDVIEW_3D), getString(R.string.TXT_STANDARDVIEW_2D) }));
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        String mode = preferences().getString("map_display_mode", MODES[0]);
        getListView().setItemChecked("3".equals(mode) || "0".equals(mode) ? 0 : 1, true);
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        preferences().edit().putString("map_display_mode", MODES[position]).apply();
        getFragmentManager().popBackStack();
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(getActivity());
    }
}
