/*
 * Builds an alert from arguments set in createNewInstance, so the message, cancelability and
 * product id survive recreation; the shop button and its intent appear only when a product id was
 * given.
 */
package com.rentatec.navigator_select.hmi.safetycams;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.shop.ShopActivity;

/**
 * Tells that a feature was not purchased; with a product id it offers the shop for that product.
 */
public class ItemNotPurchasedDialogFragment extends DialogFragment {

	private static final String ARG_MESSAGE = "message";
	private static final String ARG_CANCELABLE = "cancelable";
	private static final String ARG_PRODUCT_ID = "product_id";

	public static ItemNotPurchasedDialogFragment createNewInstance(int messageId, boolean cancelable, String productId) {
		ItemNotPurchasedDialogFragment dialog = new ItemNotPurchasedDialogFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_MESSAGE, messageId);
		args.putBoolean(ARG_CANCELABLE, cancelable);
		args.putString(ARG_PRODUCT_ID, productId);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Bundle args = getArguments();
		// Set on the fragment, which governs back presses and outside touches for the dialog it
		// shows.
		setCancelable(args.getBoolean(ARG_CANCELABLE));
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setMessage(args.getInt(ARG_MESSAGE))
				.setNegativeButton(R.string.TXT_BTN_POPUP_OK, null);
		// With a null product id the dialog has only OK.
		if (args.getString(ARG_PRODUCT_ID) != null) {
			builder.setPositiveButton(R.string.TXT_SHOP, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent shop = new Intent(getActivity(), ShopActivity.class);
					// The product id goes to ShopActivity under the same "product_id" key.
					shop.putExtra(ARG_PRODUCT_ID, args.getString(ARG_PRODUCT_ID));
					startActivity(shop);
				}
			});
		}
		return builder.create();
	}
}
