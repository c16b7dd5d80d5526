package com.rentatec.navigator_select.hmi.motorbike.pager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.ViewPagerFragment;
import com.rentatec.navigator_select.hmi.nameBrowsing.SearchForPoiActivity;

/**
 * The POI page: its button starts the search for points of interest nearby, as the widget's
 * "nearby" action does.
 */
public class PoiViewPagerFragment extends ViewPagerFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.poi_nearby).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchForPoiActivity.class);
                intent.setAction("com.rentatec.action.start_nearby");
                startActivity(intent);
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }
}
