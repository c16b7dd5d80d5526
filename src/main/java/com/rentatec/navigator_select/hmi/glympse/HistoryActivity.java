/*
 * Shows how many tickets the Glympse history holds and, while the ticket stored on NaviApp is
 * active, the addresses it was sent to. refresh runs on every resume and after a stop, so the text
 * and the button follow the current state. The button stops sharing, or opens GlympseActivity for
 * a new share.
 */
package com.rentatec.navigator_select.hmi.glympse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.glympse.android.api.GGlympse;
import com.glympse.android.api.GInvite;
import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.NavigatorBaseActivity;

/**
 * The Glympse shares so far (the tickets of the history manager) and the recipients of the
 * running one. The button opens the setup for a new share, or stops the running one.
 */
public class HistoryActivity extends NavigatorBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses GlympseActivity's layout, so glympse_text and glympse_button carry this screen's
        // content.
        setContentView(R.layout.glympse);
        setToolbarTitle(R.string.TXT_GLYMPSE);
        setToolbarNavigationType(ToolbarNavigationType.BACK);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs here rather than in onCreate, so a share started in GlympseActivity shows up on
        // return.
        refresh();
    }

    private void refresh() {
        GGlympse glympse = GlympseSession.getGlympse();
        // Counts zero while no Glympse platform object exists yet; the plural resource then gets
        // 0.
        int tickets = glympse != null ? glympse.getHistoryManager().getTickets().length() : 0;
        String text = getResources().getQuantityString(R.plurals.TXT_GLYMPSE_TICKETS, tickets, tickets);
        NaviApp app = (NaviApp) getApplication();
        // Recipients are added only while the stored ticket is active.
        if (app.getTicket() != null && app.getTicket().isActive()) {
            StringBuilder recipients = new StringBuilder();
            for (GInvite invite : app.getInvites()) {
                // Joins the addresses with ", "; invites to a and b give "a, b".
                recipients.append(recipients.length() > 0 ? ", " : "").append(invite.getAddress());
            }
            text += "\n" + getString(R.string.TXT_GLYMPSE_SHARED_WITH, recipients);
        }
        ((TextView) findViewById(R.id.glympse_text)).setText(text);
        Button button = (Button) findViewById(R.id.glympse_button);
        final boolean active = NaviApp.isGlympseActive();
        button.setText(active ? R.string.TXT_GLYMPSE_STOP : R.string.TXT_GLYMPSE_START);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (active) {
                    NaviApp.stopGlympse();
                    // Re-reads the state and rebinds the listener, so the button switches to
                    // start.
                    refresh();
                } else {
                    // State 0 selects the setup text in GlympseActivity.
                    startActivity(new Intent(HistoryActivity.this, GlympseActivity.class)
                            .putExtra("glympse_activity_state", 0));
                }
            }
        });
    }
}
