package com.rentatec.navigator_select.hmi.nameBrowsing;

import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_Distance;
import com.rentatec.nk.iface.NK_ILocationSearchFactory;
import com.rentatec.nk.iface.NK_ISearchNode;
import com.rentatec.nk.iface.NK_ISearchResultItem;
import com.rentatec.nk.iface.NK_MeasurementUnit;
import com.rentatec.nk.iface.NK_Radius;

/**
 * The POI search: the name entered is searched among the POIs within 50 km of the last known
 * position (everywhere when there is none).
 */
public class PoiFragment extends CityInputFragment {

    @Override
    protected NK_ISearchNode createSearch(NaviApp app, NK_ILocationSearchFactory factory) {
        NK_Coordinates position = app.getLastCoordinates();
        if (position == null) {
            return factory.createPoiSearch((NK_ISearchResultItem) null);
        }
        return factory.createPoiSearch(new NK_Radius(position, new NK_Distance(50000, NK_MeasurementUnit.UNIT_METER)));
    }
}
