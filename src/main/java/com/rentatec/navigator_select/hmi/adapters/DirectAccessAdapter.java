/*
 * Lists the three direct-access slots for a ListView as six text rows, a label row followed by a
 * category row for each slot. The constructor calls reload, which queries the direct_access
 * content provider once per slot and resolves the stored category identifier through the kernel's
 * POI catalog into categoryNames. getItem and getView read only that cached array, so a changed
 * table shows up only after reload runs again and the list is notified.
 */
package com.rentatec.navigator_select.hmi.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.provider.NaviContract;
import com.rentatec.nk.iface.NK_IPoiCategory;

/**
 * The three direct-access POI slots, two rows each: the slot's label, then the name of the POI
 * category stored for it (table direct_access, column accesses = slot). Row n belongs to slot n/2.
 */
public class DirectAccessAdapter extends BaseAdapter {

    private static final int SLOTS = 3;

    private final Context context;
    /**
     * Indexed by slot; an empty string stands for a slot with no stored row, or with an identifier
     * the catalog does not know.
     */
    private final String[] categoryNames = new String[SLOTS];

    public DirectAccessAdapter(Context context) {
        this.context = context;
        reload();
    }

    public void reload() {
        NaviApp app = (NaviApp) context.getApplicationContext();
        for (int slot = 0; slot < SLOTS; slot++) {
            // Reset first, so a slot whose row was deleted since the last reload shows empty
            // rather than the old name.
            categoryNames[slot] = "";
            Cursor cursor = context.getContentResolver().query(NaviContract.DirectAccess.CONTENT_URI,
                    new String[] { "parent_identifier" }, NaviContract.DirectAccess.ACCESSES + "=?",
                    new String[] { Integer.toString(slot) }, null);
            if (cursor != null) {
                // If several rows share a slot, only the first is used.
                if (cursor.moveToFirst()) {
                    NK_IPoiCategory category = app.getKernel().getPoiCatalog().getCategory(cursor.getInt(0));
                    if (category != null) {
                        categoryNames[slot] = category.getName();
                    }
                }
                cursor.close();
            }
        }
    }

    public int getCount() {
        return SLOTS * 2;
    }

    public Object getItem(int position) {
        // Even positions are labels and odd ones are names: position 5 gives categoryNames[2], and
        // position 4 gives the label with slot number 3 (position / 2 + 1, counting from one).
        return position % 2 == 0 ? context.getString(R.string.TXT_DIRECT_ACCESS_SLOT, position / 2 + 1)
                : categoryNames[position / 2];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; a new one is inflated from the platform's one-line
        // layout.
        TextView row = (TextView) (convertView != null ? convertView
                : View.inflate(context, android.R.layout.simple_list_item_1, null));
        row.setText((String) getItem(position));
        return row;
    }
}
