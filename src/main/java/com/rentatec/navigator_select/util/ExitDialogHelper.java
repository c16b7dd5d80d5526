package com.rentatec.navigator_select.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.ExitAppDialogActivity;

/**
 * Starts the exit dialog activity and shows the no-GPS dialog fragment.
 */
public class ExitDialogHelper {
	
	/**
	 * Fragment tag under which the no-GPS dialog is shown and can be looked up.
	 */
	public static String noGpsTag 				= "no_gps_at_the_moment"; 
	public static String finishActivityKey 		= "finish_activity";

	/**
	 * Prepares intent and starts the activity for result.
	 * if the context is provided from the application or not directly from an activity, then
	 * the intent will start with the FLAG_ACTIVITY_NEW_TASK.
	 * @param context The context (by default it should be an activity)
	 * @param message The message that will be shown in the dialog
	 */
	public static void showExitDialog(Context context, String message) {
		showExitDialog(context, message, false);
	}
	
	/** 
	 * Prepares intent and starts the activity for result.
	 * if the context is provided from the application or not directly from an activity, then
	 * the intent will start with the FLAG_ACTIVITY_NEW_TASK.
	 * 
	 * @param context The context (by default it should be an activity)
	 * @param message The message that will be shown in the dialog
	 * @param exitApp Decide if the application should be exited or the dialog hides
	 */
	public static void showExitDialog(Context context, String message, boolean exitApp) {
		Intent intent = new Intent(context, ExitAppDialogActivity.class);
		intent.putExtra("message", message);	
		if (exitApp) {
			// The extra is set only when true, so the receiver must treat a missing "exitApp" as
			// false.
			intent.putExtra("exitApp", true);			
		}
		
		// if context is NOT activity then put intent with FLAG_ACTIVITY_NEW_TASK 
		if( context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, 5);
		} else {
			// On this path no result returns to the caller, unlike request code 5 used for
			// activities.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public static void showNoGpsDialog(FragmentActivity activity, boolean finishActivity) {
		DialogFragment dialogFragment =
				DialogFragmentUtil.createDialog(activity, R.string.TXT_CAUTION, R.string.TXT_AT_THE_MOMENT_NO_GPS, R.string.TXT_BTN_POPUP_OK, false);

        // The finish flag travels in the dialog arguments, so createDialog must return a fragment
        // whose arguments are non-null.
        dialogFragment.getArguments().putBoolean(finishActivityKey, finishActivity);
		DialogFragmentUtil.showDialog(activity.getSupportFragmentManager(), dialogFragment, noGpsTag);
	}

}
