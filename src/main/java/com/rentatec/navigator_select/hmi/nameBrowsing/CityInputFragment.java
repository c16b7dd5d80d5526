package com.rentatec.navigator_select.hmi.nameBrowsing;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.ChooseDestinationActivity;
import com.rentatec.navigator_select.hmi.DestinationOverviewActivity;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.SaveDestinationActivity;
import com.rentatec.navigator_select.hmi.adapters.AddressListAdapter;
import com.rentatec.navigator_select.hmi.adapters.BaseSearchAdapter;
import com.rentatec.navigator_select.hmi.coordinatesInput.CoordinatesMainActivity;
import com.rentatec.navigator_select.provider.NaviContract;
import com.rentatec.navigator_select.util.ParcelableResultItem;
import com.rentatec.nk.iface.NK_ILocation;
import com.rentatec.nk.iface.NK_ILocationSearchFactory;
import com.rentatec.nk.iface.NK_ISearchNode;
import com.rentatec.nk.iface.NK_ISearchResultItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The address search, step by step as the kernel searches addresses: the city (the root step, in
 * the region chosen on its own step), then a street of that city, then a house number of that
 * street. The text entered filters the step's search (AddressListAdapter); the keyboard's search
 * key on the root step looks the whole text up with the free-text search instead, and several
 * hits open the choice list. While its input is empty the root step lists the saved favourites
 * (a long press renames one) and the recent destinations. A destination opens the overview
 * (request 129, whose OK closes the search screen). Subclasses search in another way
 * (createAdapter, createSearch, onSearchKey).
 */
public class CityInputFragment extends Fragment {

    static final String ARG_STEP = "address_step";
    static final String ARG_CONTEXT = "address_context";
    static final int STEP_CITY = 0;
    static final int STEP_STREET = 1;
    static final int STEP_HOUSE_NUMBER = 2;
    static final int STEP_REGION = 3;

    /** Results asked for at once; when that many come, the list offers more. */
    private static final int SEARCH_LIMIT = 25;

    /** The region the city step searches in, as chosen on the region step (null: all maps). */
    private static NK_ISearchResultItem region;

    protected NaviApp app;
    protected EditText input;
    protected ListView list;
    protected BaseSearchAdapter adapter;
    private NK_ISearchNode stepSearch;
    private NK_ISearchNode shownSearch;
    private boolean freeTextPending;
    private boolean deleteSingle;
    private ArrayAdapter<String> history;
    private final List<Uri> historyRows = new ArrayList<Uri>();
    /** The saved favourites come first in the history rows. */
    private int favourites;
    /** A favourite's edit screen was opened: the list is loaded again on return. */
    private boolean editing;
    private final List<byte[]> historyTargets = new ArrayList<byte[]>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        app = (NaviApp) getActivity().getApplication();
        View view = inflater.inflate(R.layout.search_input_fragment, container, false);
        input = (EditText) view.findViewById(R.id.search_input);
        list = (ListView) view.findViewById(R.id.search_results);
        adapter = createAdapter();
        adapter.setInput(input);
        adapter.setSearchLimit(SEARCH_LIMIT);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                onResultsChanged();
            }
        });
        if (app.getKernel() != null) {
            stepSearch = createSearch(app, app.getKernel().getLocationSearchFactory());
            showSearch(stepSearch);
        }
        history = new ArrayAdapter<String>(getActivity(), R.layout.address_list_item);
        input.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                onInputChanged(s.toString());
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                onSearchKey(v.getText().toString());
                return true;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onRowClicked(position);
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                if (list.getAdapter() != history || position >= favourites) {
                    return false;
                }
                Intent edit = new Intent(getActivity(), SaveDestinationActivity.class);
                edit.setAction(Intent.ACTION_EDIT);
                edit.setData(historyRows.get(position));
                edit.putExtra("location", historyTargets.get(position));
                editing = true;
                startActivity(edit);
                return true;
            }
        });
        if (isAddressRoot()) {
            Button regionButton = (Button) view.findViewById(R.id.search_region);
            regionButton.setText(region != null ? region.getName() : getString(R.string.TXT_SEARCH_ALL_REGIONS));
            regionButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showStep(STEP_REGION, null);
                }
            });
            view.findViewById(R.id.search_coordinates).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    getActivity().startActivityForResult(new Intent(getActivity(), CoordinatesMainActivity.class)
                            .setAction(getActivity().getIntent().getAction()), 129);
                }
            });
            view.findViewById(R.id.search_address_tools).setVisibility(View.VISIBLE);
        }
        onInputChanged(input.getText().toString());
        return view;
    }

    protected BaseSearchAdapter createAdapter() {
        return new AddressListAdapter(getActivity());
    }

    /** The search of this step: region, city (in the chosen region), street or house number. */
    protected NK_ISearchNode createSearch(NaviApp app, NK_ILocationSearchFactory factory) {
        switch (step()) {
            case STEP_REGION:
                return factory.createRegionSearch();
            case STEP_STREET:
                return factory.createStreetSearch(context());
            case STEP_HOUSE_NUMBER:
                return factory.createHouseNumberSearch(context());
            default:
                return factory.createCitySearch(region);
        }
    }

    /** With an empty input the root step shows the recent destinations instead of results. */
    protected boolean showEmptyInput() {
        if (!isAddressRoot()) {
            return false;
        }
        loadHistory();
        list.setAdapter(history);
        return true;
    }

    protected void onInputChanged(String text) {
        freeTextPending = false;
        if (text.length() == 0 && showEmptyInput()) {
            return;
        }
        deleteSingle = false;
        showSearch(stepSearch);
        adapter.getFilter().filter(text);
    }

    /** The keyboard's search key: on the root step the whole text goes to the free-text search. */
    protected void onSearchKey(String text) {
        if (step() == STEP_HOUSE_NUMBER && text.trim().length() == 0) {
            showDestination(context());
        } else if (isAddressRoot() && text.trim().length() > 0) {
            searchFreeText(text);
        }
    }

    /** Looks the text up with the free-text search: one hit is the destination, several are offered. */
    protected void searchFreeText(String text) {
        if (app.getKernel() != null) {
            showSearch(app.getKernel().getLocationSearchFactory().createFreeTextSearch(null));
            freeTextPending = true;
            adapter.setQuery(text);
        }
    }

    /** A result was picked: the next step, or the destination on the last one. */
    protected void onItemPicked(NK_ISearchResultItem item) {
        if (shownSearch != stepSearch) {
            showDestination(item);
            return;
        }
        switch (step()) {
            case STEP_REGION:
                region = item;
                getFragmentManager().popBackStack();
                break;
            case STEP_CITY:
                showStep(STEP_STREET, item);
                break;
            case STEP_STREET:
                showStep(STEP_HOUSE_NUMBER, item);
                break;
            default:
                showDestination(item);
                break;
        }
    }

    protected void showSearch(NK_ISearchNode node) {
        if (node != null && node != shownSearch) {
            shownSearch = node;
            adapter.setSearchNode(node);
        }
        if (list.getAdapter() != adapter) {
            list.setAdapter(adapter);
        }
    }

    private int step() {
        return getArguments() == null ? STEP_CITY : getArguments().getInt(ARG_STEP, STEP_CITY);
    }

    private boolean isAddressRoot() {
        return getClass() == CityInputFragment.class && step() == STEP_CITY;
    }

    private NK_ISearchResultItem context() {
        ParcelableResultItem item = getArguments().getParcelable(ARG_CONTEXT);
        return item == null ? null : item.getResultItem();
    }

    private void showStep(int step, NK_ISearchResultItem context) {
        CityInputFragment next = new CityInputFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_STEP, step);
        args.putParcelable(ARG_CONTEXT, new ParcelableResultItem(context));
        next.setArguments(args);
        getFragmentManager().beginTransaction().replace(getId(), next).addToBackStack(null).commit();
    }

    private void onRowClicked(int position) {
        if (list.getAdapter() != adapter) {
            onEmptyInputRowClicked(position);
            return;
        }
        Object row = adapter.getItem(position);
        if (!adapter.consumeClick(row)) {
            onItemPicked((NK_ISearchResultItem) row);
        }
    }

    /**
     * A row of what an empty input shows: here a favourite or a recent destination, deleted in the
     * delete mode, else opened (the overview stores it again as the latest recent one).
     */
    protected void onEmptyInputRowClicked(int position) {
        if (deleteSingle || position >= favourites) {
            getActivity().getContentResolver().delete(historyRows.get(position), null, null);
        }
        if (deleteSingle) {
            showEmptyInput();
        } else {
            showDestination(historyTargets.get(position));
        }
    }

    /** A finished free-text search: one hit is the destination, several open the choice list. */
    private void onResultsChanged() {
        if (!freeTextPending || adapter.isSearchPending()) {
            return;
        }
        freeTextPending = false;
        List<ParcelableResultItem> hits = new ArrayList<ParcelableResultItem>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof NK_ISearchResultItem) {
                hits.add(new ParcelableResultItem((NK_ISearchResultItem) adapter.getItem(i)));
            }
        }
        if (hits.isEmpty()) {
            Toast.makeText(getActivity(), R.string.TXT_NO_RESULTS, Toast.LENGTH_SHORT).show();
        } else if (hits.size() == 1) {
            showDestination(hits.get(0).getResultItem());
        } else {
            Intent choice = new Intent(getActivity(), ChooseDestinationActivity.class);
            choice.putExtra("items", hits.toArray(new ParcelableResultItem[hits.size()]));
            choice.setAction(getActivity().getIntent().getAction());
            getActivity().startActivityForResult(choice, 129);
        }
    }

    /** An item with several locations lets the user choose one of them first. */
    protected void showDestination(NK_ISearchResultItem item) {
        if (item.getLocations().getCount() > 1) {
            Intent choice = new Intent(getActivity(), ChooseDestinationActivity.class);
            choice.putExtra("items", new ParcelableResultItem[] { new ParcelableResultItem(item) });
            choice.putExtra("MULTIPLE_LOCATIONS", "true");
            choice.setAction(getActivity().getIntent().getAction());
            getActivity().startActivityForResult(choice, 129);
        } else {
            showDestination(app.targetBytesFor(item.getLocations().getArrayObject(0)));
        }
    }

    protected void showDestination(byte[] target) {
        Intent intent = new Intent(getActivity(), DestinationOverviewActivity.class);
        intent.putExtra("location", target);
        intent.setAction(getActivity().getIntent().getAction());
        getActivity().startActivityForResult(intent, 129);
    }

    private void loadHistory() {
        history.clear();
        historyRows.clear();
        historyTargets.clear();
        favourites = addHistory(NaviContract.Favourites.CONTENT_URI, new String[] { NaviContract.Favourites._ID, "geo_item", "name" },
                "home = ?", new String[] { "0" }, "name");
        addHistory(NaviContract.Recents.CONTENT_URI, new String[] { NaviContract.Recents._ID, "geo_item" }, null, null,
                NaviContract.Recents.TIME_STAMP + " DESC");
    }

    /** Adds the table's rows the kernel can restore, a named favourite under its name; returns how many. */
    private int addHistory(Uri table, String[] projection, String selection, String[] args, String order) {
        int added = 0;
        Cursor cursor = getActivity().getContentResolver().query(table, projection, selection, args, order);
        if (cursor == null) {
            return added;
        }
        while (cursor.moveToNext()) {
            NK_ILocation location = app.getKernel() == null ? null : app.restoreLocation(cursor.getBlob(1));
            if (location != null) {
                historyRows.add(ContentUris.withAppendedId(table, cursor.getLong(0)));
                historyTargets.add(cursor.getBlob(1));
                String name = TextUtils.isEmpty(location.getPoiName()) ? location.getStreetName() : location.getPoiName();
                history.add(projection.length > 2 && !TextUtils.isEmpty(cursor.getString(2)) ? cursor.getString(2)
                        : TextUtils.isEmpty(location.getCityName()) ? name : name + ", " + location.getCityName());
                added++;
            }
        }
        cursor.close();
        return added;
    }

    /** The favourites and recent destinations shown (root step with an empty input). */
    boolean showsHistory() {
        return getView() != null && list.getAdapter() == history && !history.isEmpty();
    }

    /** In the delete mode a tap on a favourite or a recent destination deletes it. */
    void startDeleteSingle() {
        deleteSingle = showsHistory();
    }

    void reloadHistory() {
        if (getView() != null && list.getAdapter() == history) {
            showEmptyInput();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // a favourite renamed meanwhile shows its new name
        if (editing) {
            editing = false;
            reloadHistory();
        }
    }

    @Override
    public void onDestroyView() {
        adapter.setSearchNode(null);
        super.onDestroyView();
    }
}
