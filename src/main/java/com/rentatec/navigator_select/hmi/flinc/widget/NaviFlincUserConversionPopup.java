/*
 * Builds a dialog that invites the user to join or log in to flinc. It has a custom title, hint
 * texts looked up by key, a login button, a mail link, two rows of avatar images and a checkbox
 * for the flinc integration. The constructor stores the context and then calls initView, which
 * inflates the layout, fills the avatars by orientation and wires the click listeners held in
 * fields. On window focus changes, onWindowFocusChanged measures each row and hides the avatars
 * that overflow it. showPopup shows the dialog and widens it in landscape.
 */
package com.rentatec.navigator_select.hmi.flinc.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.flinc.NaviFlincBaseMenuActivity;
import com.rentatec.navigator_select.hmi.flinc.support.FlincLog;

import java.util.List;

import org.flinc.sdk.FlincApplication;
import org.flinc.sdk.popup.FlincPopupCompletionListener;
import org.flinc.sdk.popup.FlincUserConversionPopup;

public class NaviFlincUserConversionPopup extends FlincUserConversionPopup implements ConversionPopupHost {

	/**
	 * initView fills each array with the twenty image views of one row, found by the same ids
	 * inside that row's layout, and onWindowFocusChanged reads them again to hide the ones that
	 * overflow.
	 */
	private ImageView[] row1Avatars;
	private ImageView[] row2Avatars;

	final private Context context;
	final private Resources resources;
	final private int themeResId;

	/**
	 * May be null, and then the checkbox takes its state from isFlincIntegrationDisabled;
	 * otherwise the given value wins, and every checkbox change overwrites it.
	 */
	private Boolean showFlincIntegration;

	/**
	 * Public constructor
	 */
	public NaviFlincUserConversionPopup(final Context context, final int themeResId, final FlincPopupCompletionListener listener, Boolean showFlincIntegration) {
		super(context, themeResId, listener);
		this.context = context;
		this.resources = this.context.getResources();
		this.themeResId = themeResId;
		this.showFlincIntegration = showFlincIntegration;
		// Runs last so that context and resources are already set; the listener fields it wires
		// are initialized too, because Java runs field initializers right after super returns.
		this.initView();
	}

	public void initView() {
		FlincLog.log("NaviFlincUserConversionPopup: initializing UI");

		LayoutInflater inflater = LayoutInflater.from(context);

		/* Initialize Title */
		View customTitle = inflater.inflate(R.layout.flinc_custom_title_with_icon, null);
		TextView title = (TextView) customTitle.findViewById(R.id.text);
		title.setText(R.string.flinc_sdk_popup_conversion_title);
		// With one argument, setTextSize takes scaled pixels.
		title.setTextSize(22);
		setCustomTitle(customTitle);

		/* Initialize the Popup View */
		View popupView = inflater.inflate(R.layout.flinc_user_conversion, null);
		
		// Upper Textview
		TextView upperText = (TextView) popupView.findViewById(R.id.text);
		// Texts come from getHint by key rather than from string resources; the button and mail
		// texts below are looked up the same way.
		String upperTextHint = getHint("conversion_top")
				.getText();
		upperText.setText(upperTextHint);
		
		// Join/Login Button
		Button buttonLogin = (Button) popupView.findViewById(R.id.btn_login);
		
		// Both labels lead to the same listener; only the wording depends on whether the flinc app
		// is installed.
		if (FlincApplication.isFlincAppInstalled(context)) {
			// login text if the flinc app is installed
			String buttonLoginText = getHint(
					"conversion_button_app_available")
					.getText();
			buttonLogin.setText(buttonLoginText);
		} else {
			// join text if the flinc app is not installed
			String buttonLoginText = getHint(
					"conversion_button_no_app").getText();
			buttonLogin.setText(buttonLoginText);
		}

		buttonLogin.setOnClickListener(joinLoginListener);
		
		// E-mail TextView
		TextView textMail = (TextView) popupView.findViewById(R.id.text_mail);
		String textMailHint = getHint("conversion_mail")
				.getText();
		textMail.setText(textMailHint);
		
		textMail.setOnClickListener(sendMailListener);
		
		// More Users TextView
		TextView textUsers = (TextView) popupView.findViewById(R.id.text_users);
		String textUsersHint = getHint(
				"conversion_bottom").getText();
		textUsers.setText(textUsersHint);

		// Avatar ImageViews
		LinearLayout avatarsRow1 = (LinearLayout) popupView
				.findViewById(R.id.avatars_row_1);
		LinearLayout avatarsRow2 = (LinearLayout) popupView
				.findViewById(R.id.avatars_row_2);

		// Avatar Views for row 1 and 2
		row1Avatars = new ImageView[] {
				(ImageView) avatarsRow1.findViewById(R.id.iv1),
				(ImageView) avatarsRow1.findViewById(R.id.iv2),
				(ImageView) avatarsRow1.findViewById(R.id.iv3),
				(ImageView) avatarsRow1.findViewById(R.id.iv4),
				(ImageView) avatarsRow1.findViewById(R.id.iv5),
				(ImageView) avatarsRow1.findViewById(R.id.iv6),
				(ImageView) avatarsRow1.findViewById(R.id.iv7),
				(ImageView) avatarsRow1.findViewById(R.id.iv8),
				(ImageView) avatarsRow1.findViewById(R.id.iv9),
				(ImageView) avatarsRow1.findViewById(R.id.iv10),
				(ImageView) avatarsRow1.findViewById(R.id.iv11),
				(ImageView) avatarsRow1.findViewById(R.id.iv12),
				(ImageView) avatarsRow1.findViewById(R.id.iv13),
				(ImageView) avatarsRow1.findViewById(R.id.iv14),
				(ImageView) avatarsRow1.findViewById(R.id.iv15),
				(ImageView) avatarsRow1.findViewById(R.id.iv16),
				(ImageView) avatarsRow1.findViewById(R.id.iv17),
				(ImageView) avatarsRow1.findViewById(R.id.iv18),
				(ImageView) avatarsRow1.findViewById(R.id.iv19),
				(ImageView) avatarsRow1.findViewById(R.id.iv20) };

		row2Avatars = new ImageView[] {
				(ImageView) avatarsRow2.findViewById(R.id.iv1),
				(ImageView) avatarsRow2.findViewById(R.id.iv2),
				(ImageView) avatarsRow2.findViewById(R.id.iv3),
				(ImageView) avatarsRow2.findViewById(R.id.iv4),
				(ImageView) avatarsRow2.findViewById(R.id.iv5),
				(ImageView) avatarsRow2.findViewById(R.id.iv6),
				(ImageView) avatarsRow2.findViewById(R.id.iv7),
				(ImageView) avatarsRow2.findViewById(R.id.iv8),
				(ImageView) avatarsRow2.findViewById(R.id.iv9),
				(ImageView) avatarsRow2.findViewById(R.id.iv10),
				(ImageView) avatarsRow2.findViewById(R.id.iv11),
				(ImageView) avatarsRow2.findViewById(R.id.iv12),
				(ImageView) avatarsRow2.findViewById(R.id.iv13),
				(ImageView) avatarsRow2.findViewById(R.id.iv14),
				(ImageView) avatarsRow2.findViewById(R.id.iv15),
				(ImageView) avatarsRow2.findViewById(R.id.iv16),
				(ImageView) avatarsRow2.findViewById(R.id.iv17),
				(ImageView) avatarsRow2.findViewById(R.id.iv18),
				(ImageView) avatarsRow2.findViewById(R.id.iv19),
				(ImageView) avatarsRow2.findViewById(R.id.iv20) };

		// Indices run on across the two rows. In landscape, row 1 gets avatars 0–18 and row 2 gets
		// 19–37, so 38 are read; in portrait each row gets 9, 18 in all. Slots past these counts
		// keep the background from the layout.
		List<Integer> avatars = getRandomAvatars();

		/* Assign the avatar images to each View based on current orientation (portrait, landscape) */
		if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			for (int i = 0; i < 19; i++) {
				row1Avatars[i].setBackgroundResource(avatars.get(i));
			}
			for (int i = 19; i < 38; i++) {
				row2Avatars[i - 19].setBackgroundResource(avatars.get(i));
			}
		} else {
			for (int i = 0; i < 9; i++) {
				row1Avatars[i].setBackgroundResource(avatars.get(i));
			}
			for (int i = 9; i < 18; i++) {
				row2Avatars[i - 9].setBackgroundResource(avatars.get(i));
			}
		}

		// Close Button
		Button buttonClose = (Button) popupView.findViewById(R.id.btn_close);
		buttonClose.setOnClickListener(closeListener);
		setView(popupView);
		
		// Flinc integration CheckBox
		FlincApplication flincApplication = ((NaviApp) context.getApplicationContext()).getFlincApplication();
		CheckBox showFlincCheckBox = (CheckBox) popupView.findViewById(R.id.checkbox_show_flinc);

		// Without a FlincApplication the checkbox keeps its layout state and gets no listener, so
		// toggling it changes nothing.
		if (flincApplication != null) {

			if (showFlincIntegration != null)
				showFlincCheckBox.setChecked(showFlincIntegration);
			else
				showFlincCheckBox.setChecked(!isFlincIntegrationDisabled());

			// show/hide Flinc integration
			showFlincCheckBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// The inherited flag and the field are written together, so
							// showFlincIntegration matches what setFlincIntegrationDisabled
							// stored.
							setFlincIntegrationDisabled(!isChecked);
							showFlincIntegration = isChecked;
						}
					});
		}
	}
	
	/**
	 * This method is called to hide the avatars that do not fit into
	 * the width of their row.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Avatars are only set to GONE here, never back to VISIBLE, so repeated focus changes can
		// hide more of them but never show them again.
		super.onWindowFocusChanged(hasFocus);

		int width = 0;
		int widthRemaining = 0;

		/* hide Avatar ImageViews in Landscape Orientation */
		if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			// Every avatar is assumed to be as wide as the first one in row 1. Each slot subtracts
			// one avatar width, and a slot is hidden once the remaining width drops below zero. For
			// example, with a 500 px row and 60 px avatars, 20 px remain after slot 7 and -40 px
			// after slot 8, so slots 0–7 stay and 8 onward are hidden.
			width = findViewById(R.id.avatars_row_1).getWidth();
			// widthRemaining holds the width of the first avatar in row 1 and is reused unchanged
			// for row 2; width is the value counted down.
			widthRemaining = row1Avatars[0].getWidth();

			for (int i = 0; i < 19; i++) {
				width -= widthRemaining;
				ImageView iv = row1Avatars[i];
				if (width < 0) {
					iv.setVisibility(View.GONE);
				}
			}

			// Row 2 restarts from its own width, and the loop counts 19 slots, matching the 19
			// avatars assigned to it in landscape.
			width = findViewById(R.id.avatars_row_2).getWidth();

			for (int i = 19; i < 38; i++) {
				width -= widthRemaining;
				ImageView iv = row2Avatars[i - 19];
				if (width < 0) {
					iv.setVisibility(View.GONE);
				}
			}
		} 
		/* hide Avatar ImageViews in Portrait Orientation */
		else {

			// Portrait repeats the count-down with 9 slots per row. For example, a 400 px row with
			// 50 px avatars reaches 0 after the eighth slot and -50 after the ninth, so only index
			// 8 is hidden.
			width = findViewById(R.id.avatars_row_1).getWidth();
			widthRemaining = row1Avatars[0].getWidth();

			for (int i = 0; i < 9; i++) {
				width -= widthRemaining;
				ImageView iv = row1Avatars[i];
				if (width < 0) {
					iv.setVisibility(View.GONE);
				}
			}

			width = findViewById(R.id.avatars_row_2).getWidth();

			for (int i = 9; i < 18; i++) {
				width -= widthRemaining;
				ImageView iv = row2Avatars[i - 9];
				if (width < 0) {
					iv.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Listener of the Join/Login Button, opens the flinc menu.
	 */
	private final View.OnClickListener joinLoginListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			FlincLog.log("NaviFlincUserConversionPopup: - Join/Login button pressed");
			// Opens the flinc menu activity whether the label said login or join; the dialog
			// itself is not dismissed.
			Intent startActivityIntent = new Intent(context,
					NaviFlincBaseMenuActivity.class);
			context.startActivity(startActivityIntent);
		}
	};

	/**
	 * Listener of Mail TextView
	 */
	private final View.OnClickListener sendMailListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			FlincLog.log("NaviFlincUserConversionPopup: - Send e-mail action");
			// The body and subject are the text and title of the info_mail hint, each fetched by
			// its own getHint call.
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("text/html");
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, getHint("info_mail")
					.getTitle());
			emailIntent.putExtra(Intent.EXTRA_TEXT, getHint("info_mail")
					.getText());
			context.startActivity(emailIntent);
		}
	};

	/**
	 * Listener of Close Button
	 */
	private final View.OnClickListener closeListener = new Button.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Reports the neutral choice through the inherited handler before the dialog closes.
			pressedNeutralButton();
			dismiss();
		}
	};
	
	/**
	 * Shows the popup, using the full screen width in landscape orientation.
	 */
	@Override
	public void showPopup() {
		// The dialog is shown first. In landscape, the window's current attributes are then copied
		// and only width and height are changed, so other window settings stay as they were.
		show();
		if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = getWindow();

			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

			window.setAttributes(lp);
		}
	}
}
