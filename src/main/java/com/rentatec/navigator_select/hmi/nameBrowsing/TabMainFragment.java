package com.rentatec.navigator_select.hmi.nameBrowsing;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.rentatec.navigator_select.R;

/**
 * A tab of the search screen: a container whose child fragments are the tab's screens, starting
 * with its root screen. Back goes back within the tab first.
 */
public abstract class TabMainFragment extends Fragment {

    protected abstract Fragment createRootFragment();

    protected abstract String getRootTag();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout content = new FrameLayout(getActivity());
        content.setId(R.id.tab_content);
        return content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getChildFragmentManager().findFragmentById(R.id.tab_content) == null) {
            replaceFragment(createRootFragment(), getRootTag());
        }
    }

    public void replaceFragment(Fragment fragment, String tag) {
        getChildFragmentManager().beginTransaction().replace(R.id.tab_content, fragment, tag).commit();
    }

    /** The menu belongs to the tab's root screen. */
    public boolean shouldShowOptionsMenu() {
        return getChildFragmentManager().getBackStackEntryCount() == 0;
    }

    /** Returns true when the tab is at its root screen, so the search screen may close. */
    public boolean onBackPressed() {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return false;
        }
        return true;
    }
}
