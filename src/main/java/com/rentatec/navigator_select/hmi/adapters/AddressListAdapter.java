/*
 * Shows search results as single-line rows: newView inflates address_list_item and bindView puts
 * the item's name into it.
 */
package com.rentatec.navigator_select.hmi.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.nk.iface.NK_ISearchResultItem;

public class AddressListAdapter extends BaseSearchAdapter {

    public AddressListAdapter(Activity activity) {
        super(activity);
    }

    @Override
    protected void bindView(View view, Context context, NK_ISearchResultItem item) {
        
        // The inflated root itself is cast, so address_list_item must have a TextView as its root,
        // or this throws ClassCastException.
        TextView addressText = (TextView) view;
        addressText.setText(item.getName());
    }

    @Override
    protected View newView(Context context, NK_ISearchResultItem item, ViewGroup parent) {
        return inflater.inflate(R.layout.address_list_item, null);
    }
}
