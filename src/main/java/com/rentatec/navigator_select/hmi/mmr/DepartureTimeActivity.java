package com.rentatec.navigator_select.hmi.mmr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NavigatorBaseActivity;

import java.util.Calendar;

/**
 * Picks the departure time for the public transport routes. On OK it opens a new routing screen
 * for that time (same location and demo extras) and its result closes the old one; back returns
 * RESULT_OK, which keeps the routing screen open (see MultiModalRoutingActivity.onActivityResult).
 */
public class DepartureTimeActivity extends NavigatorBaseActivity {

    private TimePicker timePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mm_departure_time);
        timePicker = (TimePicker) findViewById(R.id.departure_time_picker);
        findViewById(R.id.departure_time_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar departure = Calendar.getInstance();
                departure.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                departure.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                departure.set(Calendar.SECOND, 0);
                Intent intent = new Intent(getIntent());
                intent.setClass(DepartureTimeActivity.this, MultiModalRoutingActivity.class);
                intent.putExtra("departure_time", departure.getTimeInMillis());
                startActivity(intent);
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }
}
