/*
 * On every resume the kernel's traffic messages are loaded through TrafficUtils and the adapter
 * copies NaviApp.trafficMessages into its own list. getTrafficAdapter hands out that adapter.
 * Selecting a row opens ShowTrafficDetailsActivity with the row's position as EXTRA_INDEX.
 */
package com.rentatec.navigator_select.hmi.traffic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.NavigatorBaseActivity;
import com.rentatec.nk.iface.NK_ITrafficMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The traffic messages the kernel reports (read into NaviApp.trafficMessages) as a list
 * (TrafficListFragment); a chosen message opens in ShowTrafficDetailsActivity.
 */
public class ShowTrafficActivity extends NavigatorBaseActivity implements AdapterView.OnItemSelectedListener {

    /**
     * One adapter for the activity's life, so getTrafficAdapter returns the same object across
     * resumes.
     */
    private final TrafficAdapter adapter = new TrafficAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_traffic);
        setToolbarTitle(R.string.TXT_TRAFFIC);
        setToolbarNavigationType(ToolbarNavigationType.BACK);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must run before refresh; otherwise the adapter copies the list of the previous load.
        TrafficUtils.loadTrafficMessages(this, ((NaviApp) getApplication()).getKernel());
        adapter.refresh();
    }

    public BaseAdapter getTrafficAdapter() {
        return adapter;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's copy, which matches NaviApp.trafficMessages as it was
        // at the last refresh.
        startActivity(new Intent(this, ShowTrafficDetailsActivity.class)
                .putExtra(ShowTrafficDetailsActivity.EXTRA_INDEX, position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /** One row a message: its road and where it lies. */
    private class TrafficAdapter extends BaseAdapter {

        /**
         * Changes to NaviApp.trafficMessages after a refresh are not seen until the next one.
         */
        private List<NK_ITrafficMessage> messages = new ArrayList<NK_ITrafficMessage>();

        void refresh() {
            // A null list gives an empty copy, so getCount returns 0.
            messages = NaviApp.trafficMessages != null
                    ? new ArrayList<NK_ITrafficMessage>(NaviApp.trafficMessages)
                    : new ArrayList<NK_ITrafficMessage>();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public NK_ITrafficMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The message's identifier, not the row position, is the row id.
            return messages.get(position).getIdentifier();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row; simple_list_item_2 supplies the text1 and text2 views filled
            // below.
            View row = convertView != null ? convertView
                    : getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            NK_ITrafficMessage message = getItem(position);
            String road = message.getRoadNumber();
            // A null or empty road number falls back to the street name.
            if (road == null || road.isEmpty()) {
                road = message.getStreetName();
            }
            ((TextView) row.findViewById(android.R.id.text1)).setText(road);
            ((TextView) row.findViewById(android.R.id.text2)).setText(message.getFromPoint() + " \u2192 " + message.getToPoint());
            return row;
        }
    }
}
