package com.rentatec.navigator_select.hmi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One page of a QuickLinkViewPagerActivity. It shows the layout that its TabInfo names and tells
 * the activity when its views exist.
 */
public class ViewPagerFragment extends Fragment {

    static final String ARG_LAYOUT = "layout";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getArguments().getInt(ARG_LAYOUT), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof QuickLinkViewPagerActivity) {
            ((QuickLinkViewPagerActivity) getActivity()).onPageViewCreated();
        }
    }

    /**
     * Called when the state of the commands changed; pages that show commands redraw them.
     */
    public void refreshCommands() {
    }
}
