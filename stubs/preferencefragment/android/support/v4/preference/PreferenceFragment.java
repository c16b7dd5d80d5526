/*
 * STAND-IN for the support-v4 preference fragment library (android.support.v4.preference), which
 * no registry serves: a support Fragment that shows a preference screen, read from an XML resource
 * through the platform's PreferenceManager, in a ListView. Only the members that the settings pages
 * call are here.
 */
package android.support.v4.preference;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

public class PreferenceFragment extends Fragment {

    private static final int FIRST_REQUEST_CODE = 100;

    private PreferenceManager mPreferenceManager;
    private PreferenceScreen mPreferenceScreen;
    private ListView mList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferenceManager = new PreferenceManager(getActivity(), FIRST_REQUEST_CODE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = getListView();
        if (list.getParent() instanceof ViewGroup) {
            ((ViewGroup) list.getParent()).removeView(list);
        }
        return list;
    }

    @Override
    public void onDestroyView() {
        mList = null;
        super.onDestroyView();
    }

    public PreferenceManager getPreferenceManager() {
        return mPreferenceManager;
    }

    public PreferenceScreen getPreferenceScreen() {
        return mPreferenceScreen;
    }

    public void setPreferenceScreen(PreferenceScreen preferenceScreen) {
        mPreferenceScreen = preferenceScreen;
        if (mList != null) {
            bindPreferences();
        }
    }

    public void addPreferencesFromResource(int preferencesResId) {
        setPreferenceScreen(mPreferenceManager.inflateFromResource(getActivity(), preferencesResId, mPreferenceScreen));
    }

    public Preference findPreference(CharSequence key) {
        return mPreferenceScreen == null ? null : mPreferenceScreen.findPreference(key);
    }

    /** The list that shows the preferences; made on first use, so that onCreate may already style it. */
    public ListView getListView() {
        if (mList == null) {
            mList = new ListView(getActivity());
            mList.setId(android.R.id.list);
            if (mPreferenceScreen != null) {
                bindPreferences();
            }
        }
        return mList;
    }

    /** Called after a row of this screen was clicked and its preference handled the click (a nested screen is then open). */
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        return false;
    }

    private void bindPreferences() {
        final PreferenceScreen screen = mPreferenceScreen;
        screen.bind(mList);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                screen.onItemClick(parent, view, position, id);
                Object item = parent.getItemAtPosition(position);
                if (item instanceof Preference) {
                    onPreferenceTreeClick(screen, (Preference) item);
                }
            }
        });
    }
}
