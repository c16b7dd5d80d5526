/*
 * Lists the quick-access entries from a DirectAccessAdapter and opens SelectDirectCategoryActivity
 * for the tapped entry with an edit URI. When the kernel is not ready, onCreate hands the intent
 * to the start screen and finishes without building the list. The adapter is reloaded on every
 * resume, GPS tracking is started on resume and it is stopped on pause.
 */
package com.rentatec.navigator_select.hmi;

import android.content.ContentUris;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.adapters.DirectAccessAdapter;
import com.rentatec.navigator_select.provider.NaviContract;
import com.rentatec.navigator_select.util.GpsNmeaProvider;

public class EditDirectAccessActivity extends NavigatorBaseListActivity
{
    private DirectAccessAdapter adapter;
    private NaviApp app;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        app = (NaviApp) getApplication();
        if(!app.isKernelReady())
        {
            app.startStartScreen(getIntent(), this);
            finish();
        }
        else
        {
            setContentView(R.layout.edit_direct_access);
            setToolbarTitle(R.string.TXT_QUICKACCESS);
            setToolbarNavigationType(ToolbarNavigationType.BACK);
            adapter = new DirectAccessAdapter(EditDirectAccessActivity.this);
            setListAdapter(adapter);
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        // The adapter exists only when the kernel was ready in onCreate, so the reload is guarded
        // by the same check.
        if(app.isKernelReady())
        {
            adapter.reload();
            adapter.notifyDataSetChanged();
        }
        if(!GpsNmeaProvider.tracking)
        {
            app.getGpsProvider().startTracking();
        }
    }

    /* (non-Javadoc)
     * @see com.rentatec.navigator_select.hmi.NavigatorBaseListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        Intent intent = new Intent(EditDirectAccessActivity.this, SelectDirectCategoryActivity.class);
        // The entry id is position/2 in integer division, so positions 4 and 5 both edit entry 2.
        intent.setData(ContentUris.withAppendedId(NaviContract.DirectAccess.EDIT_URI, position/2));
        startActivity(intent);
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        if(app.isKernelReady() && GpsNmeaProvider.tracking)
        {
            app.getGpsProvider().stopTracking();
        }
    }

}
