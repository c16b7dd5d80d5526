/*
 * Shows a one-line message that names a user, with a close button whose label counts down, and
 * closes itself when the count runs out. The constructor inflates the layout, sets the text and
 * the button, then posts the ticker. The ticker re-posts itself every second while the running
 * flag is true. Either a click on the button or the end of the count calls pressedNeutralButton
 * and then dismiss, which clears the flag and removes pending ticker callbacks.
 */
package com.rentatec.navigator_select.hmi.flinc.widget;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentatec.navigator_select.R;

import org.flinc.base.data.FlincUserProfile;
import org.flinc.sdk.popup.FlincPopup;
import org.flinc.sdk.popup.FlincPopupCompletionListener;

public class CountdownClosePopup extends FlincPopup {

    /**
     * Seconds shown on the label; the ticker shows the current value and then decrements it.
     */
    private int               secondsLeft       = 5;
    private final Handler     handler           = new Handler();
    private boolean           running           = false;
    private String            labelFormat;
    private Button            closeButton;

    public CountdownClosePopup(Context context, int theme, FlincPopupCompletionListener listener, FlincUserProfile userProfile, int titleMessage) {

        super(context, theme, listener);

        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout popupLayout = (LinearLayout) inflater.inflate(R.layout.flinc_popup_general_no_title, null);
        setView(popupLayout, 0, 0, 0, 0);
        TextView custom = (TextView) popupLayout.findViewById(R.id.text);
        // titleMessage must be a format string resource, and the user's full name fills its
        // argument.
        custom.setText(context.getResources().getString(titleMessage, userProfile.getFullName()));

        labelFormat = context.getString(R.string.flinc_sdk_btn_close) + " (%d)";

        closeButton = (Button) popupLayout.findViewById(R.id.close_button);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setText(String.format(labelFormat, secondsLeft));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressedNeutralButton();
                dismiss();
            }
        });
        running = true;
        handler.post(ticker);
    }

    /**
     * Field initializers run before the constructor body, so ticker is already set when the
     * constructor posts it. Trace: the runs at 0s to 4s show 5 down to 1. The run at 5s shows 0,
     * drops secondsLeft to -1 and closes the popup.
     */
    private final Runnable ticker = new Runnable() {
        public void run() {
            if (running == true) {
                // refresh button text
                closeButton.setText(String.format(labelFormat, secondsLeft));
                if (--secondsLeft == -1) {
                    pressedNeutralButton();
                    dismiss();
                }
                // repost later
                handler.postDelayed(this, 1000);
            }
        }
    };

    // perform an clean up in order the stop the internal ticker
    @Override
    public void dismiss() {
        // let the previous jobs be canceled gracefully
        running = false;
        // remove any pending callbacks
        if (handler != null)
            handler.removeCallbacks(ticker);

        // basic dismiss operation
        super.dismiss();
    }
}
