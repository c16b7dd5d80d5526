/*
 * Reads the app's last known position once, when the screen is created, and writes it as lines of
 * text into a single view; nothing updates it afterwards. The first line is latitude and
 * longitude, and altitude and speed follow on their own lines only when the position carries them.
 */
package com.rentatec.navigator_select.hmi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.util.AltitudeConverter;
import com.rentatec.navigator_select.util.DistanceFormatter;
import com.rentatec.nk.iface.NK_IPosition;
import com.rentatec.nk.iface.NK_MeasurementUnit;

/**
 * The current GPS position: coordinates, altitude and speed.
 */
public class GpsInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gps_info);
		NK_IPosition position = ((NaviApp) getApplication()).getLastPosition();
		TextView text = (TextView) findViewById(R.id.gps_info_text);
		// A missing position and a position without coordinates both show only the no-GPS text.
		if (position == null || position.getCoordinates() == null) {
			text.setText(R.string.TXT_NO_GPS);
		} else {
			StringBuilder info = new StringBuilder();
			info.append(position.getCoordinates().getLatitude()).append(", ")
					.append(position.getCoordinates().getLongitude());
			// The same display unit is used to convert and format both the altitude and the speed,
			// so the two lines agree.
			NK_MeasurementUnit unit = DistanceFormatter.getDisplayUnit(this);
			DistanceFormatter formatter = DistanceFormatter.getInstance(this);
			if (position.getAltitude() != null) {
				info.append('\n').append(formatter.formatAltitude(
						AltitudeConverter.convertAltitude(position.getAltitude()), unit));
			}
			if (position.getSpeed() != null) {
				info.append('\n').append(formatter.formatSpeed(DistanceFormatter.convertSpeed(position.getSpeed(), unit)));
			}
			text.setText(info);
		}
	}
}
