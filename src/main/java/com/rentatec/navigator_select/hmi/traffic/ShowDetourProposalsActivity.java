package com.rentatec.navigator_select.hmi.traffic;

import com.rentatec.navigator_select.hmi.NavigatorBaseActivity;

/**
 * The screen of detour proposals around traffic on the route; the map's touch listener reports a
 * tap on a proposal through DetourProposalsClickListener.
 */
public class ShowDetourProposalsActivity extends NavigatorBaseActivity {

    public interface DetourProposalsClickListener {
        void onClick();
    }
}
