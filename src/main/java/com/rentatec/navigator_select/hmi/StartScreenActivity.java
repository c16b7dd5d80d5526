package com.rentatec.navigator_select.hmi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.vending.licensing.LicenseCheckerCallback;
import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.util.ExitDialogHelper;
import com.rentatec.navigator_select.util.NaviKernelConnector;

/**
 * The launcher: writes version.xml, has the Google licence checked (Play builds), shows the
 * splash while NaviApp has the kernel loaded (NaviApp.postOrQueue), gives the end-of-life notice,
 * then goes on to the screen it was handed (extra "target_intent") or to the main menu. When
 * loading fails (NaviApp.queueMessage), a kernel ID the kernel did not accept leads to the trial
 * check (operator SIM) or the activation input, missing maps to the download choice, and any
 * other failure is shown with the exit dialog.
 */
public class StartScreenActivity extends NavigatorBaseActivity {

    /** The connector's failure codes (NaviKernelConnector.NK_ERROR_*). */
    private static final int ERROR_REGISTRATION = 2;
    private static final int ERROR_MAPS = 4;

    private static final int REQUEST_END_OF_LIFE = 1;

    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_screen);
        setToolbarVisibility(View.GONE);
        status = (TextView) findViewById(R.id.start_status);
        status.setText(R.string.TXT_LOADING_KERNEL);
        final NaviApp app = (NaviApp) getApplication();
        // version.xml in the data root: the identity the registration and the support read
        app.writeVersionXml();
        // Google's licence check for the builds sold on Google Play; the kernel loads once it has
        // answered. A refusal is stored in the policy, and the main menu then shows it.
        if (app.isGoogleBilling() && !NaviApp.isAmazon()) {
            NaviApp.checkLicense(app, new LicenseCheckerCallback() {
                @Override
                public void allow(int reason) {
                    loadKernelOnUiThread();
                }

                @Override
                public void dontAllow(int reason) {
                    loadKernelOnUiThread();
                }
            }, false);
        } else {
            loadKernel();
        }
    }

    private void loadKernelOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadKernel();
            }
        });
    }

    private void loadKernel() {
        final NaviApp app = (NaviApp) getApplication();
        Handler handler = new Handler();
        app.postOrQueue(handler, new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    // Near the end of the product's life (NaviApp.isEndOfLife) a notice comes
                    // first; the start goes on once it is confirmed.
                    if (app.isEndOfLife()) {
                        NaviApp.startConfirmByText(StartScreenActivity.this, getString(R.string.TXT_PRODUCT_END_OF_LIFE_ORAT), R.string.TXT_BTN_POPUP_OK, REQUEST_END_OF_LIFE);
                    } else {
                        startTarget();
                    }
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

    private void startTarget() {
        Intent target = getIntent().getParcelableExtra("target_intent");
        if (target != null && (target.getComponent() == null || !getPackageName().equals(target.getComponent().getPackageName()))) {
            target = null;
        }
        startActivity(target != null ? target : new Intent(StartScreenActivity.this, MainMenuActivity.class));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_END_OF_LIFE) {
            startTarget();
        }
    }

    private void onFailed(int errorCode) {
        ((ProgressBar) findViewById(R.id.start_progress)).setVisibility(View.GONE);
        switch (errorCode) {
        case ERROR_REGISTRATION:
            status.setText(R.string.TXT_REGISTRATION_REFUSED);
            // Customers of the operator's SIM (select builds) get the trial check, with its buy
            // and activate choices; everybody else enters an activation code.
            if (((NaviApp) getApplication()).isSimOperatorSupported()) {
                startActivity(new Intent(this, TrialCheckResultActivity.class));
            } else {
                startActivity(new Intent(this, ActivationInputActivity.class));
            }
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
