/*
 * Lets the user start a Glympse position share for typed recipients, or stop the running one.
 * onCreate picks the intro text from the "glympse_activity_state" extra and the button mode from
 * NaviApp.isGlympseActive(). A tap either stops sharing or calls share. share builds a one-hour
 * ticket with one invite per recipient, starts Glympse, sends the ticket and stores ticket and
 * invites on NaviApp so HistoryActivity can list them. A successful share opens HistoryActivity;
 * empty input shows an error and keeps the screen open.
 */
package com.rentatec.navigator_select.hmi.glympse;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.glympse.android.api.GInvite;
import com.glympse.android.api.GTicket;
import com.glympse.android.api.GlympseFactory;
import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.NavigatorBaseActivity;

import java.util.Vector;

/**
 * Sets up the live sharing of the position with Glympse ("glympse_activity_state" 0: nothing
 * shared yet). The button starts the sharing, a ticket with an invite for each recipient, and
 * opens its history, or stops a running one.
 */
public class GlympseActivity extends NavigatorBaseActivity {

    /** How long a share shows the position: one hour. */
    private static final int SHARE_DURATION = 60 * 60 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.glympse);
        setToolbarTitle(R.string.TXT_GLYMPSE);
        setToolbarNavigationType(ToolbarNavigationType.BACK);
        ((TextView) findViewById(R.id.glympse_text)).setText(
                getIntent().getIntExtra("glympse_activity_state", 0) == 0 ? R.string.TXT_GLYMPSE_SETUP
                        : R.string.TXT_GLYMPSE_SHARE_RUNNING);
        Button button = (Button) findViewById(R.id.glympse_button);
        // Read once here, so the button keeps this mode while the screen stays open, even if
        // sharing changes elsewhere.
        final boolean active = NaviApp.isGlympseActive();
        final EditText recipients = (EditText) findViewById(R.id.glympse_recipients);
        // Stopping needs no input, so the field is hidden while a share runs.
        recipients.setVisibility(active ? View.GONE : View.VISIBLE);
        button.setText(active ? R.string.TXT_GLYMPSE_STOP : R.string.TXT_GLYMPSE_START);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (active) {
                    NaviApp.stopGlympse();
                } else if (share(recipients.getText().toString())) {
                    startActivity(new Intent(GlympseActivity.this, HistoryActivity.class));
                } else {
                    // The return skips finish(), so the user can correct the field.
                    recipients.setError(getString(R.string.TXT_GLYMPSE_NO_RECIPIENT));
                    return;
                }
                // Reached after a stop or after HistoryActivity was opened, so back does not
                // return to this setup screen.
                finish();
            }
        });
    }

    /** Starts Glympse and sends a ticket to the recipients (comma-separated); false for none. */
    private boolean share(String recipients) {
        // The duration SHARE_DURATION is 3,600,000 ms.
        GTicket ticket = GlympseFactory.createTicket(SHARE_DURATION, getString(R.string.TXT_GLYMPSE_MESSAGE));
        Vector<GInvite> invites = new Vector<GInvite>();
        // For example, "a@b,  ,123" yields an email invite "a@b" and an SMS invite "123"; the
        // blank part is skipped.
        for (String recipient : recipients.split(",")) {
            recipient = recipient.trim();
            if (!TextUtils.isEmpty(recipient)) {
                GInvite invite = GlympseFactory.createInvite(
                        recipient.contains("@") ? GInvite.TYPE_EMAIL : GInvite.TYPE_SMS, recipient);
                ticket.addInvite(invite);
                invites.add(invite);
            }
        }
        // Returns before startGlympse, so input with no recipient starts nothing and the ticket is
        // dropped.
        if (invites.isEmpty()) {
            return false;
        }
        NaviApp.startGlympse();
        GlympseSession.getGlympse().sendTicket(ticket);
        NaviApp app = (NaviApp) getApplication();
        // HistoryActivity reads these back to list the addresses while the ticket is active.
        app.setTicket(ticket);
        app.setInvites(invites);
        return true;
    }
}
