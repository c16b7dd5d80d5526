package com.rentatec.navigator_select.hmi.flinc.widget;

/**
 * A popup that invites the user to join flinc and shows itself.
 */
public interface ConversionPopupHost {

    void showPopup();
}
