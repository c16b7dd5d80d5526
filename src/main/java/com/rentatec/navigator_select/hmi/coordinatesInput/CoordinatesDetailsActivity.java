package com.rentatec.navigator_select.hmi.coordinatesInput;

import android.content.Intent;
import android.os.Bundle;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NavigatorBaseActivity;

/**
 * The coordinate input on its own screen, where the layout has no room next to the format list.
 */
public class CoordinatesDetailsActivity extends NavigatorBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_frame);
        setToolbarTitle(R.string.TXT_COORDINATE_TITLE);
        if (savedInstanceState == null) {
            CoordinatesDetailsFragment fragment = new CoordinatesDetailsFragment();
            Bundle args = new Bundle();
            args.putString("coords_type", getIntent().getStringExtra("coords_type"));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame, fragment).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The destination overview's (request 0) OK, guidance started, and -10, exit, close this
        // screen too; the fragment's own requests go on to it.
        if (requestCode == 0 && (resultCode == RESULT_OK || resultCode == -10)) {
            setResult(resultCode);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
