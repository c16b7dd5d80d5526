package com.rentatec.navigator_select.hmi.flinc.widget;

import android.content.Context;

import com.rentatec.navigator_select.R;

import org.flinc.sdk.popup.FlincPopupCompletionListener;

/**
 * Shown after the details of a negotiated match are closed: the passenger is part of the ride now.
 */
public class FollowUpPopup extends AlertPopup {

    public FollowUpPopup(Context context, int theme, FlincPopupCompletionListener listener) {
        super(context, theme, 0, context.getString(R.string.flinc_sdk_popup_negotiated_match_details_title),
                context.getString(R.string.flinc_popup_follow_up_text), R.string.flinc_sdk_btn_ok, 0, 0, listener);
    }
}
