package com.rentatec.navigator_select.hmi.nameBrowsing;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.chromium.ChromiumBindingConnection;
import com.rentatec.navigator_select.hmi.chromium.ChromiumListener;
import com.rentatec.navigator_select.hmi.chromium.ChromiumServiceConnection;
import com.rentatec.navigator_select.service.ChromiumService;
import com.rentatec.nk.iface.NK_Coordinates;

/**
 * The online search: the text is sent to the server's local search (with the position when there
 * is one), whose answer lists a place a line; a place picked is looked up in the maps with the
 * free-text search. When the server is not reachable or does not answer the search, the tab says
 * so. The main screen's quick search also opens this tab with its text (arguments
 * "started_from_super_fast", "super_fast_input"), which is sent at once.
 */
public class OnlineSearchFragment extends CityInputFragment implements ChromiumListener {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ArrayAdapter<String> places;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        places = new ArrayAdapter<String>(getActivity(), R.layout.address_list_item);
        Bundle args = getArguments();
        if (savedInstanceState == null && args != null && args.getBoolean("started_from_super_fast")) {
            input.setText(args.getString("super_fast_input"));
            onSearchKey(input.getText().toString());
        }
    }

    /** Nothing is searched while typing: the search key sends the text. */
    @Override
    protected void onInputChanged(String text) {
    }

    @Override
    protected void onSearchKey(String text) {
        if (text.trim().length() == 0) {
            return;
        }
        showMessage(R.string.TXT_CONNECT_TO_SERVER);
        ChromiumBindingConnection request = new ChromiumBindingConnection(ChromiumQuery.LOCAL_SEARCH, ChromiumKind.POST, this)
                .addParameter("query", text);
        NK_Coordinates position = app.getLastCoordinates();
        if (position != null) {
            request.addParameter("lat", Float.toString(position.getLatitude()))
                    .addParameter("lon", Float.toString(position.getLongitude()));
        }
        request.bind(getActivity());
    }

    public void onRequestFinished(final ChromiumServiceConnection connection) {
        // the answer comes on the service's thread
        handler.post(new Runnable() {
            public void run() {
                if (getView() == null) {
                    return;
                }
                if (connection.getStatus() == ChromiumService.NO_CONNECTION) {
                    showMessage(R.string.TXT_ALERT_NO_NETWORK);
                } else if (connection.getStatus() != ChromiumService.DONE) {
                    showMessage(R.string.TXT_ONLINE_SEARCH_NOT_ANSWERED);
                } else {
                    places.clear();
                    for (String line : connection.getResult().split("\r?\n")) {
                        if (!TextUtils.isEmpty(line.trim())) {
                            places.add(line.trim());
                        }
                    }
                    list.setAdapter(places);
                    showMessage(places.isEmpty() ? R.string.TXT_NO_RESULTS : 0);
                }
            }
        });
    }

    @Override
    protected void onEmptyInputRowClicked(int position) {
        searchFreeText(places.getItem(position));
    }

    private void showMessage(int text) {
        TextView message = (TextView) getView().findViewById(R.id.search_message);
        message.setVisibility(text == 0 ? View.GONE : View.VISIBLE);
        if (text != 0) {
            message.setText(text);
        }
    }
}
