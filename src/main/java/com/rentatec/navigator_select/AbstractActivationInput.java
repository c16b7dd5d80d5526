/*
 * Base screen where a code is typed and submitted. Subclasses supply submit() and the
 * editor-action listener, while this class wires the OK button and the text watcher to them, and
 * the OK button is enabled only while the field holds text. The submission's outcome arrives
 * through onActivityResult. A success records promo use in preferences and either closes or shows
 * an additional-content dialog whose OK button opens the download screen. A failure shows a retry
 * dialog that survives recreation through a saved-state flag, and GPS tracking is stopped on pause
 * and restarted on resume.
 */
package com.rentatec.navigator_select;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.NavigatorBaseActivity;
import com.rentatec.navigator_select.hmi.SelectDownloadModeActivity;
import com.rentatec.navigator_select.util.DialogFragmentUtil;
import com.rentatec.navigator_select.util.GpsNmeaProvider;

/**
 * Base activity for entering an activation or promo code.
 */
public abstract class AbstractActivationInput extends NavigatorBaseActivity 
	implements TextWatcher, View.OnClickListener, DialogFragmentUtil.DialogCallback 
{
	/**
	 * input field of activation code
	 */
	public EditText inputText;
	
	/**
	 * ok button for confirm
	 */
	private Button okButton;

	private NaviApp app;

	/**
	 * Holds the wrong-code dialog so onSaveInstanceState can tell whether it is showing and
	 * dismiss it.
	 */
	private AlertDialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
  		setContentView(R.layout.activation_input);
  		setToolbarTitle(R.string.TXT_BTN_ACTIVATE);

  		app = (NaviApp) getApplication();

		inputText = (EditText) findViewById(R.id.activation_input_text);

		okButton = (Button) findViewById(R.id.activation_ok_btn);
	
		inputText.setOnEditorActionListener(createEditorActionListener());
		okButton.setOnClickListener(this);
		inputText.addTextChangedListener(this);
		
		// The "show_promo" extra switches the toolbar, button and top text to the promo-code
		// wording; the same extra later picks the wrong-code message and the success path.
		if(getIntent().hasExtra("show_promo")){
			setToolbarTitle(R.string.TXT_BTN_ENTER_PROMOCODE);
			okButton.setText(R.string.TXT_BTN_ENTER_PROMOCODE);
			((TextView)findViewById(R.id.top_text)).setText(R.string.TXT_MESSAGE_ENTER_PROMOCODE);
		}
		
		// The field starts empty, so the button starts disabled and the gray branch below is the
		// one taken.
		okButton.setEnabled(false);
		if(okButton.isEnabled()){
			okButton.setTextColor(getResources().getColor(R.color.color_accent));
		} else {
			okButton.setTextColor(getResources().getColor(R.color.dark_gray));
		}
		
		// The flag is set only when the wrong-code dialog was showing as state was saved, so the
		// dialog is shown again after recreation.
		if(null != savedInstanceState){
			if(savedInstanceState.containsKey("invalid_prmo")){
				showWrongCodeDialog();
			}
		}

		
	}

	@Override
	public void onClick(View v) 
	{
		submit();
	}
	
	/**
	 * submits the entered code
	 */
	abstract public void submit();
	
	/**
	 * must create the editor listener
	 */
	abstract public TextView.OnEditorActionListener createEditorActionListener();

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) 
	{
		// Any non-empty text enables the button, e.g. typing one character enables it and deleting
		// it disables it again.
		okButton.setEnabled(s.length() > 0);
		if(okButton.isEnabled()){
			okButton.setTextColor(getResources().getColor(R.color.color_accent));
		} else {
			okButton.setTextColor(getResources().getColor(R.color.dark_gray));
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void afterTextChanged(Editable s) {}
	
    @Override  
    public void onClick(String tag, int which, Bundle args) 
    {  
        super.onClick(tag, which, args); 
        
        Intent intent;
        
        // Only the positive button of the dialog that showAdditionalContentDialog tags
        // "additional_data" leads on to the download screen, which is started before this activity
        // finishes.
        if ("additional_data".equals(tag)) 
        {
            if(DialogInterface.BUTTON_POSITIVE == which) {
            	setResult(RESULT_OK);
            	intent = new Intent(this, SelectDownloadModeActivity.class);
            	intent.putExtra("download_files", true);
            	intent.putExtra("exit_application", 1);
        		startActivity(intent);
        		finish();
            }
        } 
    } 

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Switches on the result code alone; requestCode is not checked. A code of 301 submits the
		// current input again.
		switch (resultCode) {
		case RESULT_OK:
			SharedPreferences settings = getSharedPreferences("install_preferences", MODE_PRIVATE);
	        SharedPreferences.Editor editor = settings.edit();
	        editor.putString("APPLICATION_TYPE", "PROMO_CODE_USED");
	        editor.apply();

			// Promo codes entered from settings get the dialog with the restart hint appended,
			// other promo entries simply return RESULT_OK, and activation codes get the dialog
			// without that hint.
			if (getIntent().hasExtra("show_promo")) {
				if (getIntent().hasExtra("promo_from_settings")) {
					showAdditionalContentDialog(true);
				} else {
					setResult(RESULT_OK);
					finish();
				}
			} else {
				showAdditionalContentDialog(false);
			}
			break;
		case RESULT_CANCELED:
			showWrongCodeDialog();
			break;
		case 301:
			submit();
			break;

		default:
			break;
		}
	}
	
    private void showAdditionalContentDialog(boolean showReboot){
    	String msg = getResources().getString(R.string.TXT_ADDITIONAL_CONTENT_DOWNLOAD); 
    	
    	if(showReboot){
    		msg = msg + " " + 
    				getResources().getString(R.string.TXT_PLEASE_RESTART);
    	}
    	
		DialogFragmentUtil.showDialog(getSupportFragmentManager(),
				DialogFragmentUtil.createDialogArgs(null, 
						msg,
						getResources().getString(R.string.TXT_BTN_OK)),
				"additional_data");
    }
	
	@Override
	protected void onPause() {
		super.onPause();

		// Tracking stops only when the app reports it should track and tracking is currently
		// running.
		if (app.shouldStartTracking() && GpsNmeaProvider.tracking) {
             app.getGpsProvider().stopTracking();
        }
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!GpsNmeaProvider.tracking && app.isKernelReady()) {
            app.getGpsProvider().startTracking();
        }
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		
		// The dialog is dismissed here and rebuilt from the saved flag in onCreate.
		if(null != dialog && dialog.isShowing()){
			outState.putInt("invalid_prmo", 1);
			dialog.dismiss();
		}
	}

	/**
	 * shows dialog with information about wrong activation code entered
	 */
	public void showWrongCodeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		if(getIntent().hasExtra("show_promo")){
			builder.setMessage(R.string.TXT_POPUP_PROMOCODE_INCORRECT);
		} else {
			builder.setMessage(R.string.TXT_ALERT_WRONG_CODE);
		}
		
		builder.setCancelable(true);
		// The retry button has no listener, so it only closes the dialog and leaves the user on
		// the input screen; the cancel button finishes the activity.
		builder.setPositiveButton(R.string.TXT_BTN_AGAIN, null);
		builder.setNegativeButton(R.string.TXT_BTN_CANCEL, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});

		dialog = builder.show();
	}
}
