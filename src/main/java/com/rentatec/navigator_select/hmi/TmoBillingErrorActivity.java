package com.rentatec.navigator_select.hmi;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.rentatec.navigator_select.R;

/**
 * Tells the user that the server did not take the registration of a store purchase and asks
 * whether to try again. Results: 2 try again, 3 give up, 4 the dialog was cancelled.
 */
public class TmoBillingErrorActivity extends NavigatorBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setMessage(R.string.TXT_BILLING_REGISTRATION_FAILED)
                .setPositiveButton(R.string.TXT_RETRY, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        close(2);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        close(3);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        close(4);
                    }
                })
                .show();
    }

    private void close(int result) {
        setResult(result);
        finish();
    }
}
