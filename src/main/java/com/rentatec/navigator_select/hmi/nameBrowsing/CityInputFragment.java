package com.rentatec.navigator_select.hmi.nameBrowsing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.DestinationOverviewActivity;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.nk.iface.NK_ICharacterSet;
import com.rentatec.nk.iface.NK_ILocation;
import com.rentatec.nk.iface.NK_ILocationSearchFactory;
import com.rentatec.nk.iface.NK_IObjectArray;
import com.rentatec.nk.iface.NK_ISearchListener;
import com.rentatec.nk.iface.NK_ISearchNode;
import com.rentatec.nk.iface.NK_ISearchResult;
import com.rentatec.nk.iface.NK_ISearchResultItem;

/**
 * The address search: the text entered is searched in the maps with the kernel's free-text search,
 * and the chosen match opens the destination overview (request 129, whose OK closes the search
 * screen). Subclasses search in another way (createSearch).
 */
public class CityInputFragment extends Fragment implements NK_ISearchListener {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private NK_ISearchNode searchNode;
    private NK_IObjectArray<NK_ISearchResultItem> items;
    private ArrayAdapter<String> adapter;
    protected EditText input;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_input_fragment, container, false);
        input = (EditText) view.findViewById(R.id.search_input);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search(v.getText().toString());
                return true;
            }
        });
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        ListView results = (ListView) view.findViewById(R.id.search_results);
        results.setAdapter(adapter);
        results.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                showDestination(items.getArrayObject(position).getLocations().getArrayObject(0));
            }
        });
        return view;
    }

    protected NK_ISearchNode createSearch(NaviApp app, NK_ILocationSearchFactory factory) {
        return factory.createFreeTextSearch(null);
    }

    protected void search(String text) {
        NaviApp app = (NaviApp) getActivity().getApplication();
        if (app.getKernel() == null || text.trim().length() == 0) {
            return;
        }
        if (searchNode != null) {
            searchNode.detachListener(this);
        }
        searchNode = createSearch(app, app.getKernel().getLocationSearchFactory());
        searchNode.attachListener(this);
        searchNode.setSearchString(text);
        searchNode.search(-1);
    }

    private void showDestination(NK_ILocation location) {
        NaviApp app = (NaviApp) getActivity().getApplication();
        Intent intent = new Intent(getActivity(), DestinationOverviewActivity.class);
        intent.putExtra("location", app.targetBytesFor(location));
        getActivity().startActivityForResult(intent, 129);
    }

    @Override
    public void onDestroy() {
        if (searchNode != null) {
            searchNode.detachListener(this);
        }
        super.onDestroy();
    }

    public void searchFinished(final NK_ISearchResult searchResult) {
        handler.post(new Runnable() {
            public void run() {
                items = searchResult.getItems();
                adapter.clear();
                for (int i = 0; items != null && i < items.getCount(); i++) {
                    adapter.add(items.getArrayObject(i).getName());
                }
            }
        });
    }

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
