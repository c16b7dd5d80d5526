/*
 * Starts one free-text search in the kernel as soon as the screen opens and shows every match's
 * name in a plain list. The kernel reports back through the NK_ISearchListener methods, and only
 * searchFinished acts: it hands the result to the main thread, where showResult either ends the
 * screen or fills the list. The items field links the two steps, because showResult stores it and
 * the row click later reads from it by position.
 */
package com.rentatec.navigator_select.hmi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rentatec.nk.iface.NK_ICharacterSet;
import com.rentatec.nk.iface.NK_ILocation;
import com.rentatec.nk.iface.NK_IObjectArray;
import com.rentatec.nk.iface.NK_ISearchListener;
import com.rentatec.nk.iface.NK_ISearchNode;
import com.rentatec.nk.iface.NK_ISearchResult;
import com.rentatec.nk.iface.NK_ISearchResultItem;

/**
 * The kernel's free-text search for an address another app sent (extra "free_text_address"). The
 * matches are listed and the chosen one goes back as "location" with result 11. Without a match
 * the result is -101, and the caller tries the Google geocoder instead.
 */
public class FreeTextSearchActivity extends NavigatorBaseActivity implements NK_ISearchListener {

    /**
     * Bound to the main looper, so searchFinished can hand the result over to the UI thread
     * whatever thread the kernel calls it from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NaviApp app;
    private NK_ISearchNode searchNode;
    /**
     * Stays null until showResult runs, but rows exist only after that, so a click always finds it
     * set.
     */
    private NK_IObjectArray<NK_ISearchResultItem> items;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (NaviApp) getApplication();
        // Without a kernel no search can run, so the screen answers as if nothing matched and
        // closes before building any view.
        if (app.getKernel() == null) {
            setResult(-101);
            finish();
            return;
        }
        list = new ListView(this);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List rows were added in item order, so the clicked position indexes the same
                // item; only that item's first location is returned.
                NK_ILocation location = items.getArrayObject(position).getLocations().getArrayObject(0);
                setResult(11, new Intent().putExtra("location", app.targetBytesFor(location)));
                finish();
            }
        });
        setContentView(list);
        // The listener is attached before the string is set and the search starts, so the finished
        // result reaches this screen.
        searchNode = app.getKernel().getLocationSearchFactory().createFreeTextSearch(null);
        searchNode.attachListener(this);
        searchNode.setSearchString(getIntent().getStringExtra("free_text_address"));
        searchNode.search(-1);
    }

    @Override
    protected void onDestroy() {
        // searchNode is still null when onCreate returned early for lack of a kernel.
        if (searchNode != null) {
            searchNode.detachListener(this);
        }
        super.onDestroy();
    }

    private void showResult(NK_ISearchResult searchResult) {
        items = searchResult.getItems();
        // A null or empty result closes the screen without ever showing the list.
        if (items == null || items.getCount() == 0) {
            setResult(-101);
            finish();
            return;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        for (int i = 0; i < items.getCount(); i++) {
            adapter.add(items.getArrayObject(i).getName());
        }
        list.setAdapter(adapter);
    }

    public void searchFinished(final NK_ISearchResult searchResult) {
        // showResult sets the adapter, the result and may finish, all of which must happen on the
        // UI thread.
        handler.post(new Runnable() {
            public void run() {
                showResult(searchResult);
            }
        });
    }

    /**
     * Single hits, the next valid characters and the start are not used; the list is built only
     * from the finished result.
     */
    public void itemFound(NK_ISearchResultItem item) {
    }

    public void nextValidCharactersUpdated(NK_ICharacterSet characterSet) {
    }

    public void searchStarted() {
    }

    public boolean synchronize(int progress) {
        return false;
    }
}
