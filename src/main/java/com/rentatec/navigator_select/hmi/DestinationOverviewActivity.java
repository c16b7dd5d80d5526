package com.rentatec.navigator_select.hmi;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.provider.NaviContract;
import com.rentatec.nk.iface.NK_ILocation;

/**
 * The destination before the guidance starts: the location handed in ("location", the bytes of
 * NaviApp.targetBytesFor), or the saved home/work address for the actions TAKE_ME_HOME and
 * TAKE_ME_TO_WORK. Its name and address are shown; "start" opens NavigationActivity with it and
 * the route profile ("route_profile") if one was handed in. A location handed in is stored as the
 * latest recent destination; "save" names it as a favourite (SaveDestinationActivity).
 */
public class DestinationOverviewActivity extends NavigatorBaseActivity {

    static final String ACTION_TAKE_ME_HOME = "android.intent.action.rentatec.TAKE_ME_HOME";
    static final String ACTION_TAKE_ME_TO_WORK = "android.intent.action.rentatec.TAKE_ME_TO_WORK";

    private byte[] locationBytes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.destination_overview);
        setToolbarTitle(R.string.TXT_DESTINATION_OVERVIEW);
        NaviApp app = (NaviApp) getApplication();
        Intent intent = getIntent();
        NK_ILocation location = null;
        if (ACTION_TAKE_ME_HOME.equals(intent.getAction())) {
            location = app.getHomeLocationById(1);
        } else if (ACTION_TAKE_ME_TO_WORK.equals(intent.getAction())) {
            location = app.getHomeLocationById(2);
        } else if (intent.hasExtra("location")) {
            locationBytes = intent.getByteArrayExtra("location");
            location = app.restoreLocation(locationBytes);
        }
        if (location != null && locationBytes == null) {
            locationBytes = app.targetBytesFor(location);
        }

        TextView name = (TextView) findViewById(R.id.destination_name);
        TextView address = (TextView) findViewById(R.id.destination_address);
        View start = findViewById(R.id.start_navigation);
        if (location == null) {
            name.setText(R.string.TXT_NO_DESTINATION);
            start.setEnabled(false);
        } else {
            name.setText(location.getPoiName() != null && !location.getPoiName().isEmpty()
                    ? location.getPoiName() : location.getStreetName());
            address.setText(join(join(location.getStreetName(), location.getHouseNumber(), " "),
                    join(location.getPostCode(), location.getCityName(), " "), ", "));
        }
        if (location != null && intent.hasExtra("location") && savedInstanceState == null) {
            // the destination picked is the latest of the recent destinations
            ContentValues recent = new ContentValues();
            recent.put("geo_item", locationBytes);
            getContentResolver().insert(NaviContract.Recents.CONTENT_URI, recent);
        }
        View save = findViewById(R.id.save_destination);
        save.setEnabled(location != null);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent favourite = new Intent(DestinationOverviewActivity.this, SaveDestinationActivity.class);
                favourite.putExtra("location", locationBytes);
                startActivity(favourite);
            }
        });
        final String routeProfile = intent.getStringExtra("route_profile");
        ((TextView) findViewById(R.id.destination_route_profile)).setText(routeProfile);

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent navigation = new Intent(DestinationOverviewActivity.this, NavigationActivity.class);
                navigation.putExtra("location", locationBytes);
                navigation.putExtra("skip_my_routes", true);
                if (routeProfile != null) {
                    navigation.putExtra("route_profile", routeProfile);
                }
                startActivity(navigation);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private static String join(String first, String second, String separator) {
        boolean hasFirst = first != null && !first.isEmpty();
        boolean hasSecond = second != null && !second.isEmpty();
        if (hasFirst && hasSecond) {
            return first + separator + second;
        }
        return hasFirst ? first : (hasSecond ? second : "");
    }
}
