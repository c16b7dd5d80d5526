package com.rentatec.navigator_select.hmi.flinc;

import android.os.Bundle;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.NavigatorBaseActivity;
import com.rentatec.navigator_select.util.CoordinateConverter;
import com.rentatec.navigator_select.util.fragments.NaviMapFragment;
import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_IBoundingBox;
import com.rentatec.nk.iface.NK_ILocation;

import org.flinc.common.map.GeoCoordinate;

/**
 * A passenger's pickup and drop-off on the map (from PassengerDetailsPopup): title "dialog_title",
 * the points "depart_coords" and "dest_coords" of the bundle "match_coords", and the popup's size
 * ("dialog_width", "dialog_height") as the window's.
 */
public class NaviFlincPassengerMapActivity extends NavigatorBaseActivity {

    /** Map mode of a map that shows given points and does not follow the position. */
    private static final int MODE_SCROLLING = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flinc_passenger_map);
        setToolbarTitle(getIntent().getIntExtra("dialog_title", R.string.flinc_sdk_popup_negotiated_match_details_title));
        setToolbarNavigationType(ToolbarNavigationType.BACK);
        int width = getIntent().getIntExtra("dialog_width", 0);
        int height = getIntent().getIntExtra("dialog_height", 0);
        if (width > 0 && height > 0) {
            getWindow().setLayout(width, height);
        }
        Bundle coords = getIntent().getBundleExtra("match_coords");
        GeoCoordinate depart = (GeoCoordinate) coords.getSerializable("depart_coords");
        GeoCoordinate dest = (GeoCoordinate) coords.getSerializable("dest_coords");
        ((TextView) findViewById(R.id.flinc_map_pickup)).setText(getString(R.string.TXT_FLINC_PICKUP, depart));
        ((TextView) findViewById(R.id.flinc_map_drop_off)).setText(getString(R.string.TXT_FLINC_DROP_OFF, dest));

        NaviApp app = (NaviApp) getApplication();
        NK_Coordinates start = CoordinateConverter.convert(depart);
        NK_Coordinates end = CoordinateConverter.convert(dest);
        NaviMapFragment map = (NaviMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        map.initCommonParams(app.getKernel(), new NK_Coordinates((start.getLongitude() + end.getLongitude()) / 2,
                (start.getLatitude() + end.getLatitude()) / 2), MODE_SCROLLING);
        // Both points in view: the boxes of the places at them, merged and enlarged by a tenth.
        NK_ILocation pickup = app.findLocation(start);
        NK_ILocation dropOff = app.findLocation(end);
        if (pickup != null && dropOff != null) {
            NK_IBoundingBox box = pickup.createBoundingBox();
            box.merge(dropOff.createBoundingBox());
            box.scale(1.1f);
            map.setBoundingBox(box);
        }
    }
}
