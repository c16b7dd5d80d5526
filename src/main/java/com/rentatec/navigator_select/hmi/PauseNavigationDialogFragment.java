/*
 * Shows a message that cannot be cancelled, so the dialog stays until its one button is pressed.
 * The button reports to the listener given to setOnNavigationResumedListener or, when none was
 * given, to the hosting activity if it implements OnNavigationResumedListener.
 */
package com.rentatec.navigator_select.hmi;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.rentatec.navigator_select.R;

/**
 * Shown while the navigation is paused; its button resumes it through the listener.
 */
public class PauseNavigationDialogFragment extends DialogFragment {

    public interface OnNavigationResumedListener {
        void onNavigationResumed();
    }

    private OnNavigationResumedListener listener;

    public void setOnNavigationResumedListener(OnNavigationResumedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.TXT_NAVIGATION_PAUSED)
                .setPositiveButton(R.string.TXT_RESUME_NAVIGATION, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A listener set on an earlier instance does not carry over when the
                        // fragment is recreated, so the activity takes its place and is kept for
                        // later presses.
                        if (listener == null && getActivity() instanceof OnNavigationResumedListener) {
                            listener = (OnNavigationResumedListener) getActivity();
                        }
                        // With neither a listener nor a matching activity, the press only closes
                        // the dialog and the navigation is not resumed.
                        if (listener != null) {
                            listener.onNavigationResumed();
                        }
                    }
                }).create();
    }
}
