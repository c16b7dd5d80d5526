/*
 * Fills a fixed layout from string extras and reports the user's choice to the caller through the
 * result code. The switch's state is reported only when the screen is left with back. The action
 * button first opens a confirmation dialog, and only its OK button ends the screen with the
 * confirmed result. The help button shows the screen's own message again in a dialog.
 */
package com.rentatec.navigator_select.hmi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rentatec.navigator_select.R;

/**
 * An option screen: a message, a switch and an action that asks for confirmation (extras "title",
 * "text_message", "text_checkbox", "checkbox_checked", "text_button", "text_confirm",
 * "text_help_button"). It finishes with result 1 while the switch is on and 0 while it is off, and
 * with 2 once the confirmed action was chosen.
 */
public class InfoScreen extends Activity {

	/**
	 * Kept as a field because onBackPressed reads its state when the screen is left.
	 */
	private CheckBox checkBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_screen);
		final Intent intent = getIntent();
		// Without a "title" extra the activity keeps its default title.
		if (intent.getStringExtra("title") != null) {
			setTitle(intent.getStringExtra("title"));
		}
		((TextView) findViewById(R.id.text_message)).setText(intent.getStringExtra("text_message"));
		checkBox = (CheckBox) findViewById(R.id.info_checkbox);
		checkBox.setText(intent.getStringExtra("text_checkbox"));
		// The switch starts off unless the caller sets "checkbox_checked".
		checkBox.setChecked(intent.getBooleanExtra("checkbox_checked", false));
		Button action = (Button) findViewById(R.id.confirm_button);
		action.setText(intent.getStringExtra("text_button"));
		action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only closes the dialog; the screen stays open and no result is set.
				new AlertDialog.Builder(InfoScreen.this).setMessage(intent.getStringExtra("text_confirm"))
						.setPositiveButton(R.string.TXT_BTN_POPUP_OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								setResult(2);
								finish();
							}
						}).setNegativeButton(android.R.string.cancel, null).show();
			}
		});
		Button help = (Button) findViewById(R.id.help_button);
		help.setText(intent.getStringExtra("text_help_button"));
		help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The help dialog repeats the "text_message" extra, the same text the screen
				// already shows.
				new AlertDialog.Builder(InfoScreen.this).setMessage(intent.getStringExtra("text_message"))
						.setPositiveButton(R.string.TXT_BTN_POPUP_OK, null).show();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the screen, so the caller receives
		// it: with the switch on it gets 1.
		setResult(checkBox.isChecked() ? 1 : 0);
		super.onBackPressed();
	}
}
