/*
 * Shows the trial status read from the install_preferences store and offers buying, activating or
 * leaving. onCreate checks storage first, then derives expired from trialRemainingTime and sets
 * the message and the quit button's label to match. Buy and activate open their screens for a
 * result, and onActivityResult finishes this activity on the result codes it checks. Quitting
 * starts the start screen only while the trial is still running.
 */
package com.rentatec.navigator_select.hmi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.util.ExitDialogHelper;
import com.rentatec.navigator_select.util.GpsNmeaProvider;

public class TrialCheckResultActivity extends NavigatorBaseActivity implements View.OnClickListener
{

    /**
     * True when trialRemainingTime is 0 or below, including when the key is absent.
     */
    private boolean expired;
    private Button buyButton;
    private Button activateButton;
    private Button quitButton;
    private NaviApp app;
    
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.trial_buy_btn:
                startActivityForResult(new Intent(this, TmoProductListActivity.class), 0);
            break;
            case R.id.trial_activate_btn:
                startActivityForResult(new Intent(this, ActivationInputActivity.class), 1);
            break;
            case R.id.trial_quit_btn:
                if (!expired)
                    startActivity(new Intent(this, StartScreenActivity.class));
                finish();
            break;
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trial_result);
        setToolbarNavigationType(ToolbarNavigationType.NONE);
        
        app = (NaviApp) getApplication();
        // Without storage only the exit dialog is shown, and no buttons are wired.
        if (!((NaviApp) getApplication()).isStorageAvailable())
        {
            ExitDialogHelper.showExitDialog(this, getString(R.string.TXT_NO_STORAGECARD_INSERTED));
        }
        else
        {
            final SharedPreferences sp = getSharedPreferences("install_preferences", Context.MODE_PRIVATE);
            final int remainingTime = sp.getInt("trialRemainingTime", 0);
            expired = remainingTime <= 0;

            final TextView text = (TextView) findViewById(R.id.trial_result_text);
            if (expired)
                text.setText(R.string.TXT_TRIAL_PERIOD_EXPIRED);
            else
                text.setText(getResources().getString(R.string.TXT_TRIAL_PERIOD_REMAINING, remainingTime / 24));
            
            buyButton = (Button) findViewById(R.id.trial_buy_btn);
            buyButton.setOnClickListener(this);
            
            activateButton = (Button) findViewById(R.id.trial_activate_btn);
            activateButton.setOnClickListener(this);
            
            quitButton = (Button) findViewById(R.id.trial_quit_btn);
            quitButton.setOnClickListener(this);
            // The same button quits when expired and starts the trial otherwise, matching
            // onClick's branch on expired.
            quitButton.setText(expired ? R.string.TXT_BTN_QUIT : R.string.TXT_BTN_START_TRIAL);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Code 1 (activation) finishes on RESULT_OK, code 0 (product list) on result 1 and code 5
        // on result 2; code 2 with RESULT_OK opens activation again under code 1.
        switch (requestCode)
        {
        case 5:
            if (resultCode == 2)
            {
                finish();
            }
            break;
        case 1:
            if (resultCode == RESULT_OK)
            {
                finish();
            }
            break;
        case 0:
            if (resultCode == 1)
            {
                finish();
            }
            break;
        case 2:
            if (resultCode == RESULT_OK)
            {
                startActivityForResult(new Intent(this, ActivationInputActivity.class), 1);
            }
            break;
        }
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        // Stopping GPS tracking is limited to a ready kernel, while onResume starts it whenever it
        // is off.
        if (app.isKernelReady())
        {
            if (GpsNmeaProvider.tracking)
                app.getGpsProvider().stopTracking();
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        if (!GpsNmeaProvider.tracking)
            app.getGpsProvider().startTracking();
    }
}
