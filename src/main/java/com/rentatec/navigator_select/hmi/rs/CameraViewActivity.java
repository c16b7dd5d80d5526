/*
 * STAND-IN for the reality scanner's camera view (the device camera with the places around drawn
 * over it), which needs a camera and the kernel's AR data: it shows its title and hands back
 * whether the scanner may open again by itself.
 */
package com.rentatec.navigator_select.hmi.rs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.rentatec.navigator_select.R;

public class CameraViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		view.setText(R.string.TXT_CAMERA_VIEW);
		setContentView(view);
	}

	/** Closed by the user: the tilt switch does not open it again at once. */
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK, new Intent().putExtra("rs_restart", true));
		super.onBackPressed();
	}
}
