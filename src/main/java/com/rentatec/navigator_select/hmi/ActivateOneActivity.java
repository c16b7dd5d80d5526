/*
 * Activates a serial code passed in the caller's "extra_key_serial_code" extra. The activity binds
 * to ChromiumService in onCreate, calls activate with that code once the connection arrives, and
 * maps the service's numeric answer onto its own result code through the callback. The binding is
 * released in onDestroy.
 */
package com.rentatec.navigator_select.hmi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.service.ActivationCallback;
import com.rentatec.navigator_select.service.ChromiumService;
import com.rentatec.navigator_select.service.ChromiumServiceApi;

public class ActivateOneActivity extends NavigatorBaseActivity implements ServiceConnection {

    /**
     * A result of 100 closes with RESULT_OK, -2 sets result code -16 without finishing, and any
     * other value closes with RESULT_CANCELED.
     */
    private final ActivationCallback.ActivationCallbackStub callback = new ActivationCallback.ActivationCallbackStub() {
        @Override
        public void onResult(int value) throws RemoteException {
            Log.d(ActivateOneActivity.this.tag, "activation result is " + value);
            if (value == 100) {
                setResult(RESULT_OK);
                finish();
            } else {
                if (value == -2) {
                    setResult(-16);
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        }
    };

    private ChromiumServiceApi activationService;

    private String serialCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_screen);
        setToolbarVisibility(View.GONE);

        Intent callingIntent = getIntent();
        // Without the serial extra the activity finishes with RESULT_CANCELED, but the bind below
        // still runs, so the unbind in onDestroy always has a matching bind.
        if (callingIntent == null || !callingIntent.hasExtra("extra_key_serial_code")) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            serialCode = callingIntent.getStringExtra("extra_key_serial_code");
        }
        Intent intent = new Intent(this, ChromiumService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        bindService(intent, this, Context.BIND_AUTO_CREATE);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activationService = ChromiumServiceApi.ChromiumServiceStub.asInterface(service);
        // If the remote call fails, the activity closes without setting a result here.
        try {
            activationService.activate(serialCode, callback);
        } catch (RemoteException e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Drops the reference once the connection to the service is lost.
        activationService = null;
    }
}
