/*
 * Shows the message from the intent's message extra as a dialog fragment titled with the app
 * label, and shuts the app down when the user closes it. The back key, the layout's ok view, the
 * dialog's positive button and cancelling the dialog all lead to closeDialog. closeDialog calls
 * NaviApp.shutdown(false), sets result 2 and finishes. When the exitApp extra is true, it then
 * kills the process.
 */
package com.rentatec.navigator_select.hmi;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.util.DialogFragmentUtil;
import com.rentatec.navigator_select.util.GpsNmeaProvider;

public class ExitAppDialogActivity extends NavigatorBaseActivity
{
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            closeDialog();
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    private NaviApp app;
    private boolean exitApp;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The activity window is shrunk to 1 by 1 pixel and its toolbar is hidden, so the dialog
        // fragment is what the user sees.
        getWindow().setLayout(1, 1);
        setContentView(R.layout.exit_app_dialog);
        toolbar.setVisibility(View.GONE);
        app = (NaviApp) getApplication();
        Intent intent = getIntent();
        String message = intent.getStringExtra("message");
        if(intent.hasExtra("exitApp"))
        {
            // exitApp stays false when the extra is missing.
            exitApp = intent.getBooleanExtra("exitApp", false);
        }
        ((TextView) findViewById(R.id.message)).setText(message);
        
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                closeDialog();
            }
        });

        int labelId = getApplicationInfo().labelRes;
        DialogFragmentUtil.showDialog(getSupportFragmentManager(), DialogFragmentUtil.createMessageDialog(
                getString(labelId), message, getString(R.string.TXT_BTN_POPUP_OK), true), "exit_dialog");  
        
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        if(app.isKernelReady() && GpsNmeaProvider.tracking)
        {
            app.getGpsProvider().stopTracking();
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if(!GpsNmeaProvider.tracking && app.isKernelReady())
        {
            app.getGpsProvider().startTracking();
        }
    }

    private void closeDialog()
    {
        if(getApplication() != null)
        {
            ((NaviApp)getApplication()).shutdown(false);
        }
        setResult(2);
        finish();
        // finish only requests that the activity close; with exitApp set, killProcess ends the
        // whole process right after it.
        if (exitApp == true)
        {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void onClick(String tag, int which, Bundle extra)
    {
        if("exit_dialog".equals(tag))
        {
            // Only the positive button closes the app; other buttons on exit_dialog are ignored.
            switch(which)
            {
                case Dialog.BUTTON_POSITIVE:
                    closeDialog();
                break;
            }
        }
        else
            super.onClick(tag, which, extra);
    }

    @Override
    public void onCancel(String tag)
    {
        if("exit_dialog".equals(tag))
        {
            closeDialog();
        }
        else
            super.onCancel(tag);
    }
}
