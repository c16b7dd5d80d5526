package com.rentatec.navigator_select.hmi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.util.ExitDialogHelper;
import com.rentatec.navigator_select.util.NaviKernelConnector;
import com.rentatec.nk.iface.NK_INaviKernel;

/**
 * The launcher: shows the splash while NaviKernelConnector loads the kernel, then goes on to the
 * screen it was handed (extra "target_intent") or to the main menu. A kernel ID the kernel did
 * not accept leads to the activation input; missing maps to the download choice; any other
 * failure is shown with the exit dialog.
 */
public class StartScreenActivity extends NavigatorBaseActivity implements NaviKernelConnector.NaviKernelListener {

    /** The connector's failure codes (NaviKernelConnector.NK_ERROR_*). */
    private static final int ERROR_ILLEGALLY_STOPPED = 1;
    private static final int ERROR_REGISTRATION = 2;
    private static final int ERROR_DATA_FILES = 3;
    private static final int ERROR_MAPS = 4;

    private TextView status;
    private boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_screen);
        setToolbarVisibility(View.GONE);
        status = (TextView) findViewById(R.id.start_status);
        status.setText(R.string.TXT_LOADING_KERNEL);
        NaviKernelConnector.setContext(getApplicationContext());
        NaviKernelConnector.addListener(this);
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onKernelLoaded(NK_INaviKernel kernel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (done || isFinishing()) {
                    return;
                }
                done = true;
                Intent target = getIntent().getParcelableExtra("target_intent");
                startActivity(target != null ? target : new Intent(StartScreenActivity.this, MainMenuActivity.class));
                finish();
            }
        });
    }

    @Override
    public void onFailed(final int errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (done || isFinishing()) {
                    return;
                }
                done = true;
                ((ProgressBar) findViewById(R.id.start_progress)).setVisibility(View.GONE);
                switch (errorCode) {
                case ERROR_REGISTRATION:
                    status.setText(R.string.TXT_REGISTRATION_REFUSED);
                    startActivity(new Intent(StartScreenActivity.this, ActivationInputActivity.class));
                    break;
                case ERROR_MAPS:
                    status.setText(R.string.TXT_MAPS_MISSING);
                    startActivity(new Intent(StartScreenActivity.this, SelectDownloadModeActivity.class));
                    break;
                case ERROR_DATA_FILES:
                case ERROR_ILLEGALLY_STOPPED:
                default:
                    status.setText(getString(R.string.TXT_KERNEL_START_FAILED, NaviKernelConnector.errorMessage));
                    ExitDialogHelper.showExitDialog(StartScreenActivity.this, status.getText().toString(), true);
                    break;
                }
            }
        });
    }
}
