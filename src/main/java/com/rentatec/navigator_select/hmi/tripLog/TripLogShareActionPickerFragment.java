/*
 * Builds a dialog list from the actions that the hosting TripLogSummaryActivity supplies, each row
 * showing the action's text with its icon. A tap passes the tapped action's text resource back to
 * that same activity through ShareActionListener. That resource is the only thing the activity
 * learns about the choice.
 */
package com.rentatec.navigator_select.hmi.tripLog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Lets the user choose how to share a trip (TripLogSummaryActivity.buildShareActions) and reports
 * the chosen action's text resource to the activity.
 */
public class TripLogShareActionPickerFragment extends DialogFragment {

    public interface ShareActionListener {
        void onShareActionSelected(int res);
    }

    public static class ShareAction {
        final int textResource;
        final int iconResource;

        public ShareAction(int textResource, int iconResource) {
            this.textResource = textResource;
            this.iconResource = iconResource;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host must be a TripLogSummaryActivity. The click handler below also casts it to
        // ShareActionListener, so any other host fails with a ClassCastException.
        final List<ShareAction> actions = ((TripLogSummaryActivity) getActivity()).buildShareActions();
        ArrayAdapter<ShareAction> adapter = new ArrayAdapter<ShareAction>(getActivity(),
                android.R.layout.select_dialog_item, android.R.id.text1, actions) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // ShareAction has no toString of its own, so the row text that ArrayAdapter sets
                // is replaced by the action's string resource.
                view.setText(actions.get(position).textResource);
                // The icon goes into the left drawable slot at its own size. The zeros leave the
                // top, right and bottom slots empty.
                view.setCompoundDrawablesWithIntrinsicBounds(actions.get(position).iconResource, 0, 0, 0);
                return view;
            }
        };
        // which is the tapped row's position, the same index into actions that the adapter used
        // for that row.
        return new AlertDialog.Builder(getActivity()).setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((ShareActionListener) getActivity()).onShareActionSelected(actions.get(which).textResource);
            }
        }).create();
    }
}
