/*
 * Lists traffic messages inside ShowTrafficActivity, using the adapter that activity supplies, and
 * forwards each item click to the activity as an item selection.
 */
package com.rentatec.navigator_select.hmi.traffic;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.rentatec.navigator_select.R;

public class TrafficListFragment extends ListFragment {
    
    private View mRoot;
    private BaseAdapter mAdapter;
    private AdapterView.OnItemSelectedListener mListener;
    
    private ShowTrafficActivity mActivity;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.traffic_list, container, false);
        return mRoot;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter and listener are set only when the host is a ShowTrafficActivity that also
        // implements OnItemSelectedListener. Clicks are forwarded through mListener, so they need
        // that host.
        if (getActivity() != null && getActivity() instanceof ShowTrafficActivity
                && getActivity() instanceof AdapterView.OnItemSelectedListener) {
            mActivity = (ShowTrafficActivity) getActivity();
            mListener = mActivity;
            
            mAdapter = mActivity.getTrafficAdapter();
            setListAdapter(mAdapter);
        }
        getListView().setCacheColorHint(getResources().getColor(android.R.color.transparent));
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        
        mListener.onItemSelected(l, v, position, id);
    }
}
