package com.rentatec.navigator_select.hmi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.util.ExitDialogHelper;
import com.rentatec.navigator_select.util.NaviKernelConnector;

/**
 * The launcher: shows the splash while NaviApp has the kernel loaded (NaviApp.postOrQueue), then
 * goes on to the screen it was handed (extra "target_intent") or to the main menu. When loading
 * fails (NaviApp.queueMessage), a kernel ID the kernel did not accept leads to the activation
 * input, missing maps to the download choice, and any other failure is shown with the exit
 * dialog.
 */
public class StartScreenActivity extends NavigatorBaseActivity {

    /** The connector's failure codes (NaviKernelConnector.NK_ERROR_*). */
    private static final int ERROR_REGISTRATION = 2;
    private static final int ERROR_MAPS = 4;

    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_screen);
        setToolbarVisibility(View.GONE);
        status = (TextView) findViewById(R.id.start_status);
        status.setText(R.string.TXT_LOADING_KERNEL);
        final NaviApp app = (NaviApp) getApplication();
        Handler handler = new Handler();
        app.postOrQueue(handler, new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    Intent target = getIntent().getParcelableExtra("target_intent");
                    startActivity(target != null ? target : new Intent(StartScreenActivity.this, MainMenuActivity.class));
                    finish();
                }
            }
        });
        app.queueMessage(handler, new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    onFailed(app.getKernelErrorCode());
                }
            }
        });
    }

    private void onFailed(int errorCode) {
        ((ProgressBar) findViewById(R.id.start_progress)).setVisibility(View.GONE);
        switch (errorCode) {
        case ERROR_REGISTRATION:
            status.setText(R.string.TXT_REGISTRATION_REFUSED);
            startActivity(new Intent(this, ActivationInputActivity.class));
            break;
        case ERROR_MAPS:
            status.setText(R.string.TXT_MAPS_MISSING);
            startActivity(new Intent(this, SelectDownloadModeActivity.class));
            break;
        default:
            status.setText(getString(R.string.TXT_KERNEL_START_FAILED, NaviKernelConnector.errorMessage));
            ExitDialogHelper.showExitDialog(this, status.getText().toString(), true);
            break;
        }
    }
}
