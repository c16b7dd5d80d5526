/*
 * Lists the names of the POI catalog's top-level categories and, on a click, rewrites one
 * direct-access slot. The slot number is the last path segment of the intent data. The rows at
 * that data URI are deleted, and one row per subcategory of the chosen category is bulk-inserted
 * through the edit URI. Then the screen closes. Without a ready kernel it closes before showing
 * anything.
 */
package com.rentatec.navigator_select.hmi;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rentatec.navigator_select.R;

import com.rentatec.navigator_select.provider.NaviContract;
import com.rentatec.nk.iface.NK_IObjectArray;
import com.rentatec.nk.iface.NK_IPoiCatalog;
import com.rentatec.nk.iface.NK_IPoiCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the POI category of one direct-access slot (data: direct_access/edit/<slot>) among the
 * kernel's main categories. The slot's rows are replaced by the category and its subcategories,
 * as NaviApp stores the default slots.
 */
public class SelectDirectCategoryActivity extends NavigatorBaseListActivity {

    /**
     * Kept from onCreate so that a click position finds the category of that row; the adapter's
     * names are built in the same order.
     */
    private NK_IObjectArray<NK_IPoiCategory> categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NaviApp app = (NaviApp) getApplication();
        if (!app.isKernelReady()) {
            finish();
            return;
        }
        setContentView(R.layout.edit_direct_access);
        setToolbarTitle(R.string.TXT_QUICKACCESS);
        NK_IPoiCatalog catalog = app.getKernel().getPoiCatalog();
        categories = catalog.getSubCategories(catalog.getRootCategory());
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < categories.getCount(); i++) {
            names.add(categories.getArrayObject(i).getName());
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        NaviApp app = (NaviApp) getApplication();
        NK_IPoiCatalog catalog = app.getKernel().getPoiCatalog();
        NK_IPoiCategory category = categories.getArrayObject(position);
        String slot = getIntent().getData().getLastPathSegment();
        NK_IObjectArray<NK_IPoiCategory> subcategories = catalog.getSubCategories(category);
        int count = subcategories == null ? 0 : subcategories.getCount();
        List<ContentValues> rows = new ArrayList<ContentValues>();
        // Math.max makes at least one row. A category whose subcategories are null or empty is
        // stored once, with its own identifier as sub_identifier. Example: 3 subcategories give 3
        // rows sharing parent_identifier and the slot, each with one subcategory identifier; 0
        // subcategories give 1 row.
        for (int i = 0; i < Math.max(count, 1); i++) {
            ContentValues row = new ContentValues(3);
            row.put("parent_identifier", category.getIdentifier());
            row.put("sub_identifier", count == 0 ? category.getIdentifier()
                    : subcategories.getArrayObject(i).getIdentifier());
            // The slot segment must be a decimal number; otherwise Integer.valueOf throws while
            // rows are built, before anything is deleted.
            row.put(NaviContract.DirectAccess.ACCESSES, Integer.valueOf(slot));
            rows.add(row);
        }
        // Deleting first replaces the slot's old rows instead of adding to them; all new rows are
        // already built at this point.
        getContentResolver().delete(getIntent().getData(), null, null);
        getContentResolver().bulkInsert(NaviContract.DirectAccess.EDIT_URI, rows.toArray(new ContentValues[0]));
        finish();
    }
}
