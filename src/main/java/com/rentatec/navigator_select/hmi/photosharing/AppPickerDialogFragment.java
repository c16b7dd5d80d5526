/*
 * Shows the apps that can handle a share intent in a dialog, each row with its label and icon, and
 * passes the tapped one back to the hosting activity together with the intent. The intent travels
 * in the fragment's arguments, so the list is rebuilt from it when the dialog is recreated.
 */
package com.rentatec.navigator_select.hmi.photosharing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the apps that accept a share intent; the activity (an AppPickerListener) launches the
 * chosen one.
 */
public class AppPickerDialogFragment extends DialogFragment {

    /**
     * The activity that shows the dialog must implement this, because the click handler casts
     * getActivity() to it; any other host throws ClassCastException.
     */
    public interface AppPickerListener {
        void launchShareTarget(ShareTarget target, Intent intent);
    }

    public static AppPickerDialogFragment newInstance(Intent intent) {
        AppPickerDialogFragment fragment = new AppPickerDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("share_intent", intent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Intent intent = getArguments().getParcelable("share_intent");
        final PackageManager packageManager = getActivity().getPackageManager();
        final List<ShareTarget> targets = new ArrayList<ShareTarget>();
        // Each matching activity becomes one row, in the order the package manager returns them.
        // With no match, the dialog shows an empty list.
        for (ResolveInfo info : packageManager.queryIntentActivities(intent, 0)) {
            targets.add(new ShareTarget(info));
        }
        ArrayAdapter<ShareTarget> adapter = new ArrayAdapter<ShareTarget>(getActivity(),
                android.R.layout.select_dialog_item, android.R.id.text1, targets) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base adapter fills the row with the ShareTarget's toString. This replaces
                // that with the app label and puts the app icon on the left. The cast needs the
                // row layout's root to be the TextView itself.
                TextView view = (TextView) super.getView(position, convertView, parent);
                ResolveInfo info = targets.get(position).getResolveInfo();
                view.setText(info.loadLabel(packageManager));
                view.setCompoundDrawablesWithIntrinsicBounds(info.loadIcon(packageManager), null, null, null);
                return view;
            }
        };
        // which is the tapped row's position and also the index into targets, so the chosen target
        // goes to the activity along with the unchanged share intent.
        return new AlertDialog.Builder(getActivity()).setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((AppPickerListener) getActivity()).launchShareTarget(targets.get(which), intent);
            }
        }).create();
    }
}
