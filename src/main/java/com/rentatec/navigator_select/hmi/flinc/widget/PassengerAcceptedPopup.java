/*
 * Shows a yes/no prompt naming the searching user of a ride match, where the yes button counts
 * down and is chosen automatically when the count ends. The constructor inflates the layout,
 * reveals the button row and wires yes to pressedPositiveButton and no to pressedNegativeButton,
 * each followed by dismiss. It then posts the ticker, which refreshes the yes label and re-posts
 * itself every second while running is true. dismiss clears that flag and removes pending ticker
 * callbacks.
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
import com.rentatec.navigator_select.hmi.flinc.support.FlincLog;

import org.flinc.base.data.FlincRideMatch;
import org.flinc.sdk.popup.FlincPopup;
import org.flinc.sdk.popup.FlincPopupCompletionListener;

public class PassengerAcceptedPopup extends FlincPopup {

    /**
     * Start of the countdown; the ticker shows this value, then decrements it and accepts when it
     * reaches 0.
     */
    private int                           secondsLeft    = 10;
    private final Handler                 handler        = new Handler();
    private boolean                       running        = false;
    private Button                        positiveButton;
    private String                        labelFormat;
    /**
     * Keeps its own reference to the constructor's listener, in addition to the one handed to
     * super.
     */
    protected FlincPopupCompletionListener listener       = null;

    public PassengerAcceptedPopup(Context context, int theme, FlincPopupCompletionListener listener, FlincRideMatch match) {
        super(context, theme, listener);

        FlincLog.log("NaviFlincPopupPassengerRequestAccepted constructor: " + listener);
        this.listener = listener;

        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout popupLayout = (LinearLayout) inflater.inflate(R.layout.flinc_popup_general_no_title, null);
        setView(popupLayout, 0, 0, 0, 0);
        TextView custom = (TextView) popupLayout.findViewById(R.id.text);

        custom.setText(context.getResources().getString(R.string.flinc_sdk_popup_match_accepted, match.getRideSearchUser().getFullName()));

        // Both buttons sit inside this row, so the row has to be made visible for either button to
        // show.
        popupLayout.findViewById(R.id.yes_no_buttons).setVisibility(View.VISIBLE);
        positiveButton = (Button) popupLayout.findViewById(R.id.positive_button);

        Button negativeButton = (Button) popupLayout.findViewById(R.id.negative_button);

        labelFormat = context.getString(R.string.flinc_sdk_btn_yes) + " (%d)";
        positiveButton.setText(String.format(labelFormat, secondsLeft));
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressedPositiveButton();
                dismiss();
            }

        });

        negativeButton.setText(context.getString(R.string.flinc_sdk_btn_no));
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlincLog.log("Pressed negative button");
                pressedNegativeButton();
                dismiss();
            }
        });

        running = true;
        handler.post(ticker);
    }

    /**
     * Trace: the runs at 0s to 9s show 10 down to 1, and the run at 9s drops secondsLeft to 0 and
     * accepts, so "(0)" never appears. A run that calls dismiss still re-posts itself afterwards.
     * The next run finds running false and stops, which is why the flag is checked as well as
     * relying on removeCallbacks.
     */
    private final Runnable ticker = new Runnable() {
        public void run() {
            if (running == true) {
                // refresh button text
                positiveButton.setText(String.format(labelFormat, secondsLeft));
                if (--secondsLeft == 0) {
                    pressedPositiveButton();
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
        // let the previous jobs be cancelled gracefully
        running = false;
        // remove any pending callbacks
        if (handler != null)
            handler.removeCallbacks(ticker);

        // basic dismiss operation
        super.dismiss();
    }
}
