/*
 * Shows search results as rows with an optional icon and the item's name, inflating
 * street_input_item in newView and filling it in bindView.
 */
package com.rentatec.navigator_select.hmi.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.util.DensityHelper;
import com.rentatec.nk.iface.NK_ISearchResultItem;

public class PoiSearchAdapter extends BaseSearchAdapter {

    public PoiSearchAdapter(Activity activity) {
        super(activity);
    }

    @Override
    protected void bindView(View view, Context context, NK_ISearchResultItem item) {
        ImageView poiImage = (ImageView) view.findViewById(R.id.poi_image);
        // Visibility is set in both branches, so a view bound again for an item without an icon
        // does not keep the previous icon; GONE also frees the icon's space.
        if (item.getIcon() != null) {
            poiImage.setImageDrawable(DensityHelper.imageToDrawable(item.getIcon(), null, context.getResources()));
            poiImage.setVisibility(View.VISIBLE);
        } else {
            poiImage.setVisibility(View.GONE);
        }
        
        TextView addressText = (TextView) view.findViewById(R.id.address_text);
        addressText.setText(item.getName());
    }

    @Override
    protected View newView(Context context, NK_ISearchResultItem item, ViewGroup parent) {
        // With a null parent, the root's layout_ attributes are not applied at inflation.
        return inflater.inflate(R.layout.street_input_item, null);
    }
}
