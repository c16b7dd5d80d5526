package com.rentatec.navigator_select.util.fragments;

import android.support.v4.app.Fragment;

/**
 * Base of the fragments that show the kernel's map.
 */
public class NaviMapFragment extends Fragment {

    private boolean forceHideTrafficEvents;

    /** Hides the traffic events on the map whatever the traffic settings say. */
    public void setForceHideTrafficEvents(boolean hide) {
        forceHideTrafficEvents = hide;
    }
}
