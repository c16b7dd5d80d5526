/*
 * Builds an alert dialog from an icon, a title, a message and up to three optional buttons. A
 * button is added only when its string resource id is nonzero, so passing 0 leaves that button
 * out. Each button's click goes to the matching pressed*Button method inherited from FlincPopup.
 */
package com.rentatec.navigator_select.hmi.flinc.widget;

import android.content.Context;
import android.content.DialogInterface;

import org.flinc.sdk.popup.FlincPopup;
import org.flinc.sdk.popup.FlincPopupCompletionListener;

public class AlertPopup extends FlincPopup {

    public AlertPopup(Context context, int theme, int icon, String title, String message, int positiveBtn, int neutralBtn, int negativeBtn,
            FlincPopupCompletionListener listener) {
        super(context, theme, listener);

        setIcon(icon);
        setTitle(title);
        setMessage(message);
        
        // A label id of 0 means no button; any other id is turned into its label text with
        // context.getString.
        if (positiveBtn != 0)
            setButton(BUTTON_POSITIVE, context.getString(positiveBtn), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    pressedPositiveButton();
                }
            });
    
        if (neutralBtn != 0)
            setButton(BUTTON_NEUTRAL, context.getString(neutralBtn), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    pressedNeutralButton();
                }
            });
    
        if (negativeBtn != 0)
            setButton(BUTTON_NEGATIVE, context.getString(negativeBtn), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    pressedNegativeButton();
                }
            });
    }
}
