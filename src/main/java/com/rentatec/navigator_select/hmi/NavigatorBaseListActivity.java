package com.rentatec.navigator_select.hmi;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A NavigatorBaseActivity around a list, as a ListActivity is: the content holds a ListView with
 * the id android.R.id.list, and taps on its rows arrive in onListItemClick.
 */
public class NavigatorBaseListActivity extends NavigatorBaseActivity {

    public ListView getListView() {
        return (ListView) findViewById(android.R.id.list);
    }

    public ListAdapter getListAdapter() {
        return getListView().getAdapter();
    }

    public void setListAdapter(ListAdapter adapter) {
        final ListView list = getListView();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(list, view, position, id);
            }
        });
    }

    protected void onListItemClick(ListView l, View v, int position, long id) {
    }
}
