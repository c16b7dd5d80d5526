/*
 * STAND-IN for the flinc ride-sharing SDK (org.flinc.sdk.popup), which no registry serves: told
 * which button closed a flinc popup.
 */
package org.flinc.sdk.popup;

public interface FlincPopupCompletionListener {

    /** which: DialogInterface.BUTTON_POSITIVE, BUTTON_NEUTRAL or BUTTON_NEGATIVE. */
    void popupCompleted(FlincPopup popup, int which);
}
