/*
 * Runs a free-text location search in the kernel for the typed text, lists the names of the result
 * items, and on a tap passes the first location of the chosen item as "location" bytes to
 * SaveDestinationActivity under the incoming action. The activity itself is the search listener,
 * and searchFinished reaches the list through the main-looper handler. That run replaces items and
 * the adapter rows together, so a tapped list position always indexes the current items. The node
 * in use is detached before each new search and in onDestroy.
 */
package com.rentatec.navigator_select.hmi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.nk.iface.NK_ICharacterSet;
import com.rentatec.nk.iface.NK_IObjectArray;
import com.rentatec.nk.iface.NK_ISearchListener;
import com.rentatec.nk.iface.NK_ISearchNode;
import com.rentatec.nk.iface.NK_ISearchResult;
import com.rentatec.nk.iface.NK_ISearchResultItem;

/**
 * Address entry for the home or work address (actions EDIT_HOME, EDIT_WORK): the text is searched
 * in the maps, and the chosen match goes with the same action to SaveDestinationActivity, which
 * stores it.
 */
public class CityInputActivity extends NavigatorBaseActivity implements NK_ISearchListener {

    /**
     * Kernel callbacks go through this handler so that items and the adapter are changed on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NaviApp app;
    private NK_ISearchNode searchNode;
    /**
     * Items of the latest finished search; list positions index this array, which is why it is
     * replaced in the same posted run as the adapter rows.
     */
    private NK_IObjectArray<NK_ISearchResultItem> items;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_input);
        setToolbarTitle(R.string.TXT_ENTER_ADDRESS);
        setToolbarNavigationType(ToolbarNavigationType.BACK);
        app = (NaviApp) getApplication();

        EditText input = (EditText) findViewById(R.id.input);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action searches, not only Done, and the event is always consumed.
                search(v.getText().toString());
                return true;
            }
        });
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView results = (ListView) findViewById(R.id.list);
        results.setAdapter(adapter);
        results.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent save = new Intent(CityInputActivity.this, SaveDestinationActivity.class);
                // The incoming action (EDIT_HOME or EDIT_WORK) is passed on unchanged.
                save.setAction(getIntent().getAction());
                // Only the first location of the tapped item is used; targetBytesFor turns it into
                // the byte form sent as the "location" extra.
                save.putExtra("location", app.targetBytesFor(items.getArrayObject(position).getLocations().getArrayObject(0)));
                startActivity(save);
                // Finishing here means Back from the save screen does not come back to this
                // search.
                finish();
            }
        });
    }

    private void search(String text) {
        // Without a kernel, or with blank text, nothing is searched and the old results stay
        // listed.
        if (app.getKernel() == null || text.trim().length() == 0) {
            return;
        }
        // The previous node is detached before a new one is made, so results of an older search no
        // longer reach this listener.
        if (searchNode != null) {
            searchNode.detachListener(this);
        }
        searchNode = app.getKernel().getLocationSearchFactory().createFreeTextSearch(null);
        searchNode.attachListener(this);
        searchNode.setSearchString(text);
        searchNode.search(-1);
    }

    @Override
    protected void onDestroy() {
        // Detaching here keeps the kernel from calling back into a destroyed activity.
        if (searchNode != null) {
            searchNode.detachListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void searchFinished(final NK_ISearchResult searchResult) {
        // the kernel reports on its own thread
        handler.post(new Runnable() {
            @Override
            public void run() {
                items = searchResult.getItems();
                adapter.clear();
                // A null items array leaves the list empty, since the adapter was already cleared.
                for (int i = 0; items != null && i < items.getCount(); i++) {
                    adapter.add(items.getArrayObject(i).getName());
                }
            }
        });
    }

    @Override
    public void itemFound(NK_ISearchResultItem item) {
    }

    @Override
    public void nextValidCharactersUpdated(NK_ICharacterSet characterSet) {
    }

    @Override
    public void searchStarted() {
    }

    /**
     * Only searchFinished is used; the other callbacks do nothing and synchronize returns false.
     */
    @Override
    public boolean synchronize(int value) {
        return false;
    }
}
