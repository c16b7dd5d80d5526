/*
 * Builds the confirm screen from intent extras: onCreate picks the message and wires one button
 * whose action depends on the reported flag. report() posts lat and lon through a
 * ChromiumBindingConnection bound to this activity, and its callback logs the outcome and sets the
 * message on the UI thread. The purchase dialog, when asked for, is shown over the screen on first
 * creation.
 */
package com.rentatec.navigator_select.hmi.safetycams;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.chromium.ChromiumBindingConnection;
import com.rentatec.navigator_select.hmi.chromium.ChromiumListener;
import com.rentatec.navigator_select.hmi.chromium.ChromiumServiceConnection;
import com.rentatec.navigator_select.util.ParcelableResult;
import com.rentatec.nk.iface.NK_IPosition;

/**
 * Reports a mobile speed camera at the current position ("nk_position"). Without a GPS position
 * ("gps_unavailable") or a connection ("reporting_unavailable") it says so; "show_dialog" offers
 * the purchase of the live cameras first. OK sends the report to the server and shows its answer;
 * OK again closes the screen.
 */
public class ReportSpeedCamActivity extends FragmentActivity {

	/**
	 * False until the first sending OK; afterwards every OK closes the screen, so the report is
	 * sent at most once.
	 */
	private boolean reported;

	/** Sends the camera's position to the server; its answer (100: done) replaces the message, OK then closes. */
	private void report(final NK_IPosition position, final TextView message) {
		new ChromiumBindingConnection(ChromiumListener.ChromiumQuery.REPORT_SPEEDCAM, ChromiumListener.ChromiumKind.POST,
				new ChromiumListener() {
					@Override
					public void onRequestFinished(final ChromiumServiceConnection connection) {
						// Logged whatever the status.
						SafetyCamLog.log("ReportSpeedCam", "mobile speed camera reported at " + position.getCoordinates().getLatitude()
								+ ", " + position.getCoordinates().getLongitude() + ": " + connection.getStatus());
						// Views are changed on the UI thread, hence the post.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Any status other than 100 shows the offline message.
								message.setText(connection.getStatus() == 100 ? R.string.TXT_SPEEDCAM_REPORTED
										: R.string.TXT_REPORT_OFFLINE);
							}
						});
					}
				}).addParameter("lat", String.valueOf(position.getCoordinates().getLatitude()))
				.addParameter("lon", String.valueOf(position.getCoordinates().getLongitude())).bind(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_screen);
		TextView message = (TextView) findViewById(R.id.text_message);
		Button button = (Button) findViewById(R.id.confirm_button);
		ParcelableResult result = getIntent().getParcelableExtra("nk_position");
		// Null when the extra is missing.
		final NK_IPosition position = result == null ? null : result.getPosition();
		// A GPS outage is checked first and wins over the other cases.
		if (getIntent().hasExtra("gps_unavailable")) {
			message.setText(R.string.TXT_REPORT_NO_GPS);
		} else if (getIntent().hasExtra("reporting_unavailable") || position == null) {
			message.setText(R.string.TXT_REPORT_OFFLINE);
		} else {
			message.setText(getString(R.string.TXT_REPORT_SPEEDCAM) + "\n" + position.getCoordinates().getLatitude()
					+ ", " + position.getCoordinates().getLongitude());
		}
		button.setText(R.string.TXT_BTN_POPUP_OK);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends only with a position from "nk_position", no "reporting_unavailable" and
				// nothing sent yet; in every other case OK closes.
				if (position != null && getIntent().hasExtra("nk_position") && !getIntent().hasExtra("reporting_unavailable")
						&& !reported) {
					reported = true;
					report(position, message);
				} else {
					finish();
				}
			}
		});
		// Only on first creation; after recreation the fragment manager restores the dialog
		// already shown.
		if (getIntent().getBooleanExtra("show_dialog", false) && savedInstanceState == null) {
			ItemNotPurchasedDialogFragment.createNewInstance(R.string.TXT_LIVE_SPEEDCAM_NOT_ACTIVE, true,
					"RENTATEC_ANDROID_SELECT_MN7_LIVE_MOBILE_TRAFFIC_CONTROLS").show(getSupportFragmentManager(),
					"item_not_purchased");
		}
	}
}
