/*
 * Shows a privacy notice with OK and Back buttons and a "don't show again" checkbox. On OK, a
 * ticked box stores false under "showFoursquarePrivacyNextTime" in the default preferences. What
 * happens next depends on how the screen was launched. If the launching intent carried any extras
 * bundle, OK returns result -12 and closes. If it carried none, OK starts
 * FoursquareTabFragmentActivity with this intent's action and then closes. Back only closes.
 */
package com.rentatec.navigator_select.hmi.foursquare;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NavigatorBaseActivity;

public class FoursquarePrivacyActivity extends NavigatorBaseActivity
{
	/**
	 * Stays true unless onCreate finds an extras bundle, whatever that bundle contains.
	 */
	private boolean standalone = true;
	private String showButtonsExtraKey = "show_foursquare_buttons";
	
	private String action;
	
	private View.OnClickListener okClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			if(!standalone)
			{
				saveDontShowAgain();
				setResult(-12);
				finish();
			}
			else
			{
				saveDontShowAgain();
				Intent intent = new Intent(FoursquarePrivacyActivity.this, FoursquareTabFragmentActivity.class);
				intent.setAction(action);
				
				startActivityForResult(intent, 21);
				
				finish();
			}
		}
	};
	
	private View.OnClickListener backClickListener = new View.OnClickListener()
	{	
		@Override
		public void onClick(View v) 
		{
			finish();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foursquare_privacy);
		Bundle extras = getIntent().getExtras();
		
		if(extras != null)
		{
			standalone = false;
			
			// A missing key defaults to true, so only an explicit false hides the checkbox.
			boolean showButtons = extras.getBoolean(showButtonsExtraKey, true);
			if(!showButtons)
			{
				View dontShowAgainCheckbox = findViewById(R.id.dont_show_again_checkbox);
				dontShowAgainCheckbox.setVisibility(View.GONE);
			}
		}
		
		((Button)findViewById(R.id.buttonOk)).setOnClickListener(okClickListener);
		((Button)findViewById(R.id.buttonBack)).setOnClickListener(backClickListener);
		
	    // Kept so that standalone OK can pass the caller's action on to the tab activity.
	    action = getIntent().getAction();
	}
	
	private void saveDontShowAgain()
	{
		CheckBox dontShowAgainCheckbox = (CheckBox)findViewById(R.id.dont_show_again_checkbox);
		
		boolean dontShowAgain = dontShowAgainCheckbox.isChecked();
		
		// An unticked box writes nothing, so it never restores an earlier false.
		if(dontShowAgain)
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			prefs.edit().putBoolean("showFoursquarePrivacyNextTime", false).apply();
		}
	}
}
