/*
 * Hosts coordinate-format selection and picks between two layouts by whether
 * coordinates_details_frag_container exists. With that container, onCreate shows a DMS details
 * fragment and each selection swaps in a new fragment. Without it, each selection starts
 * CoordinatesDetailsActivity, and onActivityResult decides whether this screen closes too.
 */
package com.rentatec.navigator_select.hmi.coordinatesInput;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NavigatorBaseActivity;
import com.rentatec.navigator_select.hmi.VehicleProfile;

public class CoordinatesMainActivity extends NavigatorBaseActivity implements
        CoordinatesFragment.CoordinatesSelectionListener {

    private CoordinatesDetailsFragment detailsFragment;

    private LinearLayout container;

    @Override
    public void onCoordinateTypeSelected(CoordinatesFragment.CoordinateType coordinateType) {
        
        // container is looked up in onCreate, so null here means the single-pane layout; the
        // chosen type and the incoming action are passed on to the details activity.
        if (container == null) {
            String action = getIntent().getAction();
            Intent intent = new Intent(this, CoordinatesDetailsActivity.class);
            intent.putExtra("coords_type",
                    coordinateType.toString());
            intent.setAction(action);
            // Pick and select flows use request code 3, which onActivityResult uses to close this
            // screen with RESULT_OK once the details activity succeeds; other flows use 0.
            if(VehicleProfile.isPickAction(action) || VehicleProfile.isSelectAction(action)) {
                startActivityForResult(intent, 3);
            } else {
            startActivityForResult(intent, 0);
            }
        } else {
            // trigger details fragment
            detailsFragment = new CoordinatesDetailsFragment();
            Bundle args = new Bundle();
            args.putString("coords_type",
                    coordinateType.toString());
            detailsFragment.setArguments(args);

            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.setCustomAnimations(android.R.anim.fade_in,
                    android.R.anim.fade_out);
            transaction.replace(R.id.coordinates_details_frag_container,
                    detailsFragment);
            transaction.commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.coordinates_input);

        setToolbarTitle(R.string.TXT_COORDINATE_TITLE);
        
        container = (LinearLayout) findViewById(R.id.coordinates_details_frag_container);

        // Only on first creation: after recreation the fragment manager restores the existing
        // fragment, and adding another would replace it with a fresh DMS one.
        if (savedInstanceState == null && container != null) {
            detailsFragment = new CoordinatesDetailsFragment();
            Bundle args = new Bundle();
            args.putString("coords_type",
                    CoordinatesFragment.CoordinateType.TYPE_DMS.toString());
            detailsFragment.setArguments(args);

            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.setCustomAnimations(android.R.anim.fade_in,
                    android.R.anim.fade_out);
            transaction.replace(R.id.coordinates_details_frag_container,
                    detailsFragment);
            transaction.commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // -10 is passed straight up and finishes this screen whatever the request code, so it
        // unwinds through both activities.
        if(resultCode == -10) {
            setResult(-10);
            finish();
        } else if(requestCode == 3 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else {
       super.onActivityResult(requestCode, resultCode, data);
    }
    }
}
