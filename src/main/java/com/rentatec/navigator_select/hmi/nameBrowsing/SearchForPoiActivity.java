package com.rentatec.navigator_select.hmi.nameBrowsing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NavigatorBaseActivity;

/**
 * The search for points of interest nearby (action com.rentatec.action.start_nearby, from the
 * widget and the motorbike POI page): the POI search around the position on its own screen. A
 * destination taken in the overview (request 129) closes it.
 */
public class SearchForPoiActivity extends NavigatorBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_frame);
        setToolbarTitle(R.string.TXT_POI);
        setToolbarNavigationType(ToolbarNavigationType.BACK);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_frame, new PoiFragment()).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 129 && resultCode == Activity.RESULT_OK) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
