/*
 * STAND-IN for the flinc ride-sharing SDK (org.flinc.sdk.popup), which no registry serves: the
 * dialog of the flinc popups, which reports the pressed button to its completion listener. The
 * flinc service can't be had, so no ride event ever opens one.
 */
package org.flinc.sdk.popup;

import android.app.AlertDialog;
import android.content.Context;

public class FlincPopup extends AlertDialog {

    private final FlincPopupCompletionListener completionListener;

    public FlincPopup(Context context, int theme, FlincPopupCompletionListener listener) {
        super(context, theme);
        this.completionListener = listener;
    }

    protected void pressedPositiveButton() {
        complete(BUTTON_POSITIVE);
    }

    protected void pressedNeutralButton() {
        complete(BUTTON_NEUTRAL);
    }

    protected void pressedNegativeButton() {
        complete(BUTTON_NEGATIVE);
    }

    private void complete(int which) {
        if (completionListener != null) {
            completionListener.popupCompleted(this, which);
        }
    }
}
