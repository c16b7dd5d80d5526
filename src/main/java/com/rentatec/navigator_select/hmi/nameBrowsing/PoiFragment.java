/*
 * Replaces the address steps with a single POI step. createSearch and a tap on a category row both
 * build their search through radius(), each from the position known at that moment. When the input
 * is empty, showEmptyInput reads the direct-access table slot by slot and fills the shown rows and
 * slotCategories together, so a row's position indexes its categories. A picked result of either
 * search opens the destination at once.
 */
package com.rentatec.navigator_select.hmi.nameBrowsing;

import android.database.Cursor;
import android.widget.ArrayAdapter;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.adapters.BaseSearchAdapter;
import com.rentatec.navigator_select.hmi.adapters.PoiSearchAdapter;
import com.rentatec.navigator_select.provider.NaviContract;
import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_Distance;
import com.rentatec.nk.iface.NK_ILocationSearchFactory;
import com.rentatec.nk.iface.NK_IPoiCatalog;
import com.rentatec.nk.iface.NK_IPoiCategory;
import com.rentatec.nk.iface.NK_ISearchNode;
import com.rentatec.nk.iface.NK_ISearchResultItem;
import com.rentatec.nk.iface.NK_MeasurementUnit;
import com.rentatec.nk.iface.NK_Radius;

import java.util.ArrayList;
import java.util.List;

/**
 * The POI search: the name entered is searched among the POIs within 50 km of the last known
 * position (everywhere when there is none). While the input is empty the three direct-access
 * categories (table direct_access) are listed; one of them runs the POI category search around
 * the position for its categories.
 */
public class PoiFragment extends CityInputFragment {

    /**
     * Slots 0, 1 and 2 are each queried by the table's access column.
     */
    private static final int DIRECT_ACCESS_SLOTS = 3;

    /**
     * Holds one category list per shown row, in row order. It is rebuilt on each showEmptyInput
     * and is valid only for the rows it built.
     */
    private final List<List<NK_IPoiCategory>> slotCategories = new ArrayList<List<NK_IPoiCategory>>();

    @Override
    protected BaseSearchAdapter createAdapter() {
        return new PoiSearchAdapter(getActivity());
    }

    @Override
    protected NK_ISearchNode createSearch(NaviApp app, NK_ILocationSearchFactory factory) {
        // The radius is fixed when the search is created, so a position that arrives later does
        // not widen or move this search.
        NK_Radius radius = radius(app);
        if (radius == null) {
            // The null cast picks the result-item overload, giving a search with no radius limit.
            return factory.createPoiSearch((NK_ISearchResultItem) null);
        }
        return factory.createPoiSearch(radius);
    }

    private static NK_Radius radius(NaviApp app) {
        NK_Coordinates position = app.getLastCoordinates();
        // The radius is 50000 meters (50 km) around the last coordinates.
        return position == null ? null : new NK_Radius(position, new NK_Distance(50000, NK_MeasurementUnit.UNIT_METER));
    }

    @Override
    protected boolean showEmptyInput() {
        // This always returns true, so an empty input never runs the name filter. When there is no
        // kernel, an empty list is shown.
        ArrayAdapter<String> slots = new ArrayAdapter<String>(getActivity(), R.layout.address_list_item);
        slotCategories.clear();
        if (app.getKernel() != null) {
            NK_IPoiCatalog catalog = app.getKernel().getPoiCatalog();
            for (int slot = 0; slot < DIRECT_ACCESS_SLOTS; slot++) {
                Cursor cursor = getActivity().getContentResolver().query(NaviContract.DirectAccess.CONTENT_URI,
                        new String[] { "parent_identifier", "sub_identifier" }, NaviContract.DirectAccess.ACCESSES + "=?",
                        new String[] { Integer.toString(slot) }, null);
                // The parent is taken from the slot's last row read. Sub-identifiers the catalog
                // does not know are skipped.
                NK_IPoiCategory parent = null;
                List<NK_IPoiCategory> categories = new ArrayList<NK_IPoiCategory>();
                while (cursor != null && cursor.moveToNext()) {
                    parent = catalog.getCategory(cursor.getInt(0));
                    NK_IPoiCategory category = catalog.getCategory(cursor.getInt(1));
                    if (category != null) {
                        categories.add(category);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                // A slot without a parent or without known categories adds no row, so later slots
                // move up. For example, if slot 0 is empty, slot 1 becomes row 0. Both lists grow
                // together and stay aligned.
                if (parent != null && !categories.isEmpty()) {
                    slots.add(parent.getName());
                    slotCategories.add(categories);
                }
            }
        }
        list.setAdapter(slots);
        return true;
    }

    /** A direct-access category: the POIs of its categories around the position. */
    @Override
    protected void onEmptyInputRowClicked(int position) {
        NK_ILocationSearchFactory factory = app.getKernel().getLocationSearchFactory();
        // The radius is recomputed at the tap, so the category search uses the current position.
        NK_Radius radius = radius(app);
        NK_ISearchNode search = radius == null ? factory.createPoiCategorySearch((NK_ISearchResultItem) null)
                : factory.createPoiCategorySearch(radius);
        for (NK_IPoiCategory category : slotCategories.get(position)) {
            search.addPoiCategory(category);
        }
        showSearch(search);
        adapter.setQuery("");
    }

    @Override
    protected void onItemPicked(NK_ISearchResultItem item) {
        // Every result, from the name or the category search, goes straight to the destination,
        // skipping CityInputFragment's step logic.
        showDestination(item);
    }
}
