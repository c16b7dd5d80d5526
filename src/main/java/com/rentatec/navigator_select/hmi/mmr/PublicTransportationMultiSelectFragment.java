/*
 * Lets the user choose which of seven public transport types to use, shown as a checkbox list.
 * Names come from one comma-separated string resource and the checked state comes from a saved
 * preference. The checkbox listeners and the options menu change only the in-memory flags. The
 * done button writes them back and closes the activity; cancel closes without saving. On pause and
 * resume it also stops or starts GPS tracking through the app object.
 */
package com.rentatec.navigator_select.hmi.mmr;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.util.GpsNmeaProvider;

public class PublicTransportationMultiSelectFragment extends ListFragment
{
    private static final int MENU_SELECT_ALL = 1;
    private static final int MENU_UNSELECT_ALL =  2;
    /**
     * Saved strings start with this separator and put it before each checked index, e.g. indices 0
     * and 3 give "%%%%%%0%%%3".
     */
    public static final String CATEGORIES_SEPARATOR = "%%%";
    public static final int TRANSPORTATIONS_COUNT = 7;

    private String[] mTransportationsName;
    /**
     * Checked flag per transport type, indexed 0 to 6 in the order of the names.
     */
    private boolean[] mEnabledEntryIndices;
    private Button mDoneButton;
    private Button mCancelButton;
    private NaviApp mApp;
    private BaseAdapter mProductAdapter = new BaseAdapter()
    {
        @Override
        public int getCount()
        {
            return TRANSPORTATIONS_COUNT;
        }
        
        @Override
        public Object getItem(int position)
        {
            return mTransportationsName[position];
        }
        
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = null;
            
            if (null == convertView) {
                // Inflated without a parent, so the row's root layout parameters are not resolved
                // against the list.
                view = LayoutInflater.from(getActivity()).inflate(R.layout.image_text_list_item_with_checkbox, null);
            } else {
                view = convertView;
            }
            
            ((TextView) view.findViewById(R.id.text)).setText(mTransportationsName[position]);
            ((ImageView) view.findViewById(R.id.image)).setVisibility(View.GONE);
            
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(mEnabledEntryIndices[position]);
            // A new listener is set on each bind, so a recycled row always toggles the flag of the
            // position it now shows.
            checkBox.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    // Only the flag is changed here; the checkbox shows its own toggle, and later
                    // binds read the flag back into it.
                    mEnabledEntryIndices[position] = !mEnabledEntryIndices[position];                    
                }
            });
                        
            return view;
        }
    };
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        
        getListView().setDivider(null);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mApp = (NaviApp) getActivity().getApplication();
        // Both arrays are recreated each time the view is built, so unsaved checks are dropped and
        // reloaded from the preference.
        mTransportationsName = new String[TRANSPORTATIONS_COUNT];
        mEnabledEntryIndices = new boolean[TRANSPORTATIONS_COUNT];
        
        String allTransportationsNames = getString(R.string.TXT_TRANSPORT_TYPES);
        String [] namesArray = allTransportationsNames.split(",");
        
        // Names past the seventh are ignored; if the resource has fewer than seven, the remaining
        // names stay null.
        for(int i = 0; i < Math.min(namesArray.length, TRANSPORTATIONS_COUNT); i++) {
            mTransportationsName[i] = namesArray[i].trim();
        }
               
        restoreCheckedEntries();
        
        View view = inflater.inflate(R.layout.map_manager, container, false);
        setListAdapter(mProductAdapter);
        
        mDoneButton = (Button) view.findViewById(R.id.download_btn);
        mDoneButton.setText(R.string.TXT_READY);
        mDoneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Starts with the separator even when nothing is checked, so the saved value is
                // then "%%%" rather than empty and restores as all unchecked.
                StringBuilder sb = new StringBuilder(CATEGORIES_SEPARATOR);
                
                for (int i = 0; i < TRANSPORTATIONS_COUNT; i++) {
                    if (mEnabledEntryIndices[i]) {
                        sb.append(CATEGORIES_SEPARATOR + i);
                    }
                }

                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                     .putString("mmr_transportation_selected_pref", sb.toString())
                     .apply();
                
                getActivity().finish();
            }
        });
        
        mCancelButton = (Button) view.findViewById(R.id.cancel_btn);
        mCancelButton.setOnClickListener(new View.OnClickListener()
        {            
            @Override
            public void onClick(View v)
            {
                getActivity().finish();
            }
        });
        
        return view;
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        // Tracking is stopped only when shouldStartTracking() is true and tracking is running.
        if (mApp.shouldStartTracking() && GpsNmeaProvider.tracking)
        {
            mApp.getGpsProvider().stopTracking();            
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        // Tracking restarts on resume only when it is not already running and the kernel reports
        // ready.
        if(!GpsNmeaProvider.tracking && mApp.isKernelReady())
            mApp.getGpsProvider().startTracking();
    };
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        menu.add(0,MENU_SELECT_ALL,0,R.string.TXT_SELECT_ALL);
        menu.add(0,MENU_UNSELECT_ALL,0,R.string.TXT_UNSELECT_ALL);
        
        super.onCreateOptionsMenu(menu, inflater);
    };
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Select all and unselect all change every flag but save nothing until done is pressed.
        if(item.getItemId() == MENU_SELECT_ALL)
        {
            for(int i = 0; i < mEnabledEntryIndices.length; i++)
                mEnabledEntryIndices[i] = true;      
        }
        else if(item.getItemId() == MENU_UNSELECT_ALL)
        {
            for(int i = 0; i < mEnabledEntryIndices.length; i++)
                mEnabledEntryIndices[i] = false;
        }
        
        // Refreshing rebinds every row so the checkboxes show the new flags.
        mProductAdapter.notifyDataSetChanged();
        
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * An empty or missing preference checks every type. Otherwise a type is checked when its index
     * appears anywhere in the saved string, e.g. "%%%%%%1%%%4" checks types 1 and 4.
     */
    private void restoreCheckedEntries() {
        String savedIndices = 
                PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("mmr_transportation_selected_pref", "");
        if ("".equals(savedIndices)) {
            for (int i = 0; i < TRANSPORTATIONS_COUNT; i++) {
                mEnabledEntryIndices[i] = true;
            }         
        } else {
            for (int i = 0; i < TRANSPORTATIONS_COUNT; i++) {
                // Indices are single digits 0 to 6 and the separator holds no digit, so a plain
                // substring search finds each saved index.
                if (savedIndices.indexOf(i + "") != -1) {
                    mEnabledEntryIndices[i] = true;
                } else {
                    mEnabledEntryIndices[i] = false;
                }
            }
        }
    }
}
