package com.rentatec.navigator_select.hmi.nameBrowsing;

import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.provider.NaviContract;

/**
 * The address tab of the search screen (root: CityInputFragment). "Delete all" clears the
 * recent destinations and the saved favourites (not home and work); "Delete entries" lets a tap on
 * one of those the root screen lists delete it.
 */
public class AddressMainFragment extends TabMainFragment implements DeleteActionHandler {

    @Override
    protected Fragment createRootFragment() {
        return new CityInputFragment();
    }

    @Override
    protected String getRootTag() {
        return "city_input_fragment";
    }

    public boolean showDeleteSingle() {
        return root() != null && root().showsHistory();
    }

    private CityInputFragment root() {
        Fragment root = getChildFragmentManager().findFragmentByTag(getRootTag());
        return root instanceof CityInputFragment ? (CityInputFragment) root : null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_delete_all) {
            getActivity().getContentResolver().delete(NaviContract.Recents.CONTENT_URI, null, null);
            getActivity().getContentResolver().delete(NaviContract.Favourites.CONTENT_URI, "home = ?", new String[] { "0" });
            if (root() != null) {
                root().reloadHistory();
            }
            return true;
        }
        if (item.getItemId() == R.id.menu_delete_single_mode && root() != null) {
            root().startDeleteSingle();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
