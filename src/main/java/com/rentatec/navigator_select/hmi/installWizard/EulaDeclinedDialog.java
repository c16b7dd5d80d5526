package com.rentatec.navigator_select.hmi.installWizard;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.util.DialogFragmentUtil;

public class EulaDeclinedDialog extends DialogFragmentUtil.CustomDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder oCustomDialog = new AlertDialog.Builder(getActivity());
        oCustomDialog.setMessage(R.string.TXT_EULA_DECLINED);

        oCustomDialog.setNegativeButton(R.string.TXT_BTN_POPUP_OK, this);

        // Back presses and outside touches cannot close this dialog, so the user has to press its
        // button.
        setCancelable(false);
        
        return oCustomDialog.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                dismiss();
                break;
        }
        
        // Every button press reaches the base class handler, after any local dismissal.
        super.onClick(dialog, which);
    }
}
