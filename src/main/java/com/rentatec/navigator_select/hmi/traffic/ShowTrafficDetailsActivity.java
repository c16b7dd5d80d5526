package com.rentatec.navigator_select.hmi.traffic;

import android.os.Bundle;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NavigatorBaseActivity;

/**
 * One traffic message in detail (TrafficDetailsFragment, pages to the other messages), at the
 * index handed in as EXTRA_INDEX. The toolbar holds the message's signs and the previous/next
 * buttons the fragment looks up.
 */
public class ShowTrafficDetailsActivity extends NavigatorBaseActivity {

    public static final String EXTRA_INDEX = "traffic_message_index";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_traffic_details);
        setToolbarCustomContent(R.layout.traffic_details_top_bar);
        setToolbarNavigationType(ToolbarNavigationType.BACK);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.traffic_details_container,
                            TrafficDetailsFragment.newInstance(getIntent().getIntExtra(EXTRA_INDEX, 0)))
                    .commit();
        }
    }
}
