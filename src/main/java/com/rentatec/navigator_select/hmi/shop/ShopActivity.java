/*
 * Runs the shop screen, joining the billing helper and the bound ChromiumService into a list of
 * purchasable items that the ShopChooseItemFragment displays. Startup is a strict chain: onCreate
 * starts billing setup, success binds the service, onServiceConnected registers
 * productListListener, the catalog result goes through uiHandler to build shopItems and query the
 * billing inventory, and inventoryListener then prices the items and calls loadProducts to fill
 * and sync the product table. A completed purchase arrives in onBillingData, which marks the item
 * and starts RegisterProductsTask to register it with the service. Status 100 from that
 * registration ends in the restart dialog, whose button returns RESULT_RESTART. shopItems and
 * inventory are static, so they are shared by every instance of this activity.
 */
package com.rentatec.navigator_select.hmi.shop;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import com.android.vending.billing.BillingManager;
import com.android.vending.billing.ResponseHandler;
import com.android.vending.billing.util.BillingHelper;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.ProductDetails;
import com.android.vending.billing.util.ProductPrice;
import com.android.vending.billing.util.PurchaseData;
import com.android.vending.licensing.util.Base64;
import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.FeatureChecker;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.NavigatorBaseActivity;
import com.rentatec.navigator_select.hmi.VehicleProfile;
import com.rentatec.navigator_select.hmi.settings.SettingsActivity;
import com.rentatec.navigator_select.hmi.shop.callbacks.ShopBillingProvider;
import com.rentatec.navigator_select.hmi.shop.callbacks.ShopItemProvider;
import com.rentatec.navigator_select.hmi.shop.items.ShopItem;
import com.rentatec.navigator_select.hmi.shop.items.ShopItemSummary;
import com.rentatec.navigator_select.hmi.shop.items.ShopStateProvider;
import com.rentatec.navigator_select.hmi.shop.fragments.ShopChooseItemFragment;
import com.rentatec.navigator_select.http.chromium.ChromiumProductInfo;
import com.rentatec.navigator_select.provider.NaviContract;
import com.rentatec.navigator_select.service.CatalogCallbacks;
import com.rentatec.navigator_select.service.ChromiumService;
import com.rentatec.navigator_select.service.ChromiumServiceApi;
import com.rentatec.navigator_select.service.LoginLiveListener;
import com.rentatec.navigator_select.service.MarketRegistrationCallback;
import com.rentatec.navigator_select.util.DialogFragmentUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the dialog cancel listener, the service connection, the billing listener and the item,
 * billing and state provider that its fragments and RegisterProductsTask call back into.
 */
public class ShopActivity extends NavigatorBaseActivity implements DialogInterface.OnCancelListener, ServiceConnection, BillingManager.BillingListener, ShopItemProvider, ShopBillingProvider,
		ShopStateProvider {

	private BillingHelper billingHelper;
	private ProgressDialog progressDialog;
	private boolean destroyed;
	private ContentResolver contentResolver;
	/**
	 * Catalog list from the service; stays null until uiHandler handles message 1, and the lookups
	 * that loop over it run only after that.
	 */
	private List<ChromiumProductInfo> chromiumProducts;
	private ChromiumServiceApi chromiumService;
	/**
	 * Last inventory returned by the billing query; syncPurchaseStates returns at once while it is
	 * null.
	 */
	private static Inventory inventory;
	/**
	 * Columns read from the product table; showPurchaseMessages reads "google_state" and
	 * "product_id" from the cursor built with them.
	 */
	private static String[] projection = { "_id",
			"product_id", "google_state" };

	/**
	 * Static, so it outlives a single instance; onDestroy sets it to null, and the getters treat
	 * null as "not loaded yet".
	 */
	private static List<ShopItem> shopItems;
	private FeatureChecker productCatalog;
	/**
	 * Set only in onDestroy; RegisterProductsTask polls it through isShuttingDown to stop waiting
	 * for the service.
	 */
	private boolean shuttingDown;
	/**
	 * True from the moment bindService is requested, so onDestroy unbinds even if
	 * onServiceConnected never ran.
	 */
	private boolean serviceBound;

	/**
	 * Receives the catalog from the service once registerMarketListener has registered it, and
	 * hands the list to the UI thread through uiHandler instead of touching the views here.
	 */
	CatalogCallbacks.CatalogListener productListListener = new CatalogCallbacks.CatalogListener() {

		@Override
		public void onCatalogResult(int status, List<ChromiumProductInfo> productList)
				throws RemoteException {

			switch (status) {

			// Both status values pass the product list as message 1; any other status drops the
			// list and shows an error dialog.
			case 100:
			case 101:
				Message msg = uiHandler.obtainMessage(1, productList);
				uiHandler.sendMessage(msg);
				break;
			default:
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();

				// Status -2 offers retry (301) and cancel (302) choices; every other status gets a
				// single quit confirmation with id 4.
				if (status == -2) {
					NaviApp.startTwoOptionsConfirm(
							ShopActivity.this,
							getString(R.string.TXT_ALERT_NO_NETWORK),
							getResources().getString(R.string.TXT_RETRY),
							301,
							getResources().getString(R.string.TXT_BTN_CANCEL),
							302, 3004);
				} else {
					NaviApp.startConfirmById(
							ShopActivity.this,
							R.string.TXT_COMMUNICATION_ERROR_INFOSCREEN,
							R.string.TXT_BTN_QUIT,
							4);
				}
				break;
			}
		}

	};

	/**
	 * Holds the activity weakly so a message still queued after the activity is destroyed does
	 * nothing rather than keeping it alive.
	 */
	static class UiHandler extends Handler {
		private final WeakReference<ShopActivity> activityRef;

		UiHandler(ShopActivity activity) {
			this.activityRef = new WeakReference<ShopActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			// Message 2 skips the catalog work but still falls through to the product-details
			// check below.
			if (msg.what == 1 || msg.what == 2) {
				ShopActivity activity = activityRef.get();

				if (activity != null) {
					Log.e("tag", "aada:" + msg.obj);
					if (msg.what == 1) {
						Log.d(activity.tag, " Handler mHandler ");

						if (msg.obj != null) {
							activity.chromiumProducts = (List<ChromiumProductInfo>) msg.obj;

						} else {
							activity.chromiumProducts = new ArrayList<ChromiumProductInfo>();
							shopItems = new ArrayList<ShopItem>();
						}

						// The catalog checker turns the service products into shop items; a null
						// list was replaced by an empty one just above, so this always gets a
						// list.
						shopItems = activity.productCatalog.createShopItems(activity.chromiumProducts);

						// Product ids are lower-cased with Locale.ROOT before the inventory query,
						// the same form used for the keys stored in the product table.
						List<String> productList = new ArrayList<String>();
						for (ShopItem item : shopItems) {
							productList.add(item.getProductId().toLowerCase(Locale.ROOT));
						}
						// The query result arrives in inventoryListener, which continues the
						// startup chain.
						activity.billingHelper.queryInventory(true, productList, null, activity.inventoryListener);
					} else if (msg.what == 2)
						;

					// An intent extra "shop_product_details" names a product whose details page is
					// opened once the catalog is in.
					if (activity.getIntent().hasExtra("shop_product_details")) {
						activity.showProductDetailsPage(activity.getIntent()
								.getExtras()
								.getString("shop_product_details"));
					}
				}
			}
		}
	}

	/**
	 * Created when the activity is constructed, so the Handler is bound to that thread's looper
	 * and handleMessage runs there.
	 */
	private final UiHandler uiHandler = new UiHandler(this);

	BillingHelper.QueryInventoryFinishedListener inventoryListener = new BillingHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryFinished(PurchaseData result, Inventory inv) {
			Log.d(ShopActivity.this.tag, "Query inventory finished.");
			// A failed query or a missing helper ends the shop after showing the
			// billing-not-supported confirmation.
			if (billingHelper == null || result.isFailure()) {
				NaviApp.startConfirmById(ShopActivity.this, R.string.TXT_BILLING_NOT_SUPPORTED, R.string.TXT_BTN_OK,
						1);
				finish();
				return;
			}

			// Update price and purchase state of the shop items
			updateShopItems(shopItems, inv);
			// Stored before loadProducts because syncPurchaseStates, reached from there, reads
			// this field.
			inventory = inv;

			loadProducts();
		}
	};

	/**
	 * Copies the store price and the purchased flag from the inventory onto matching items; items
	 * with no price entry keep their current price, and a null list leaves nothing to update.
	 */
	private void updateShopItems(List<ShopItem> items, Inventory inv) {
		for (int i = 0; items != null && i < items.size(); i++) {
			ShopItem item = items.get(i);

			// The lookup uses the item id as it stands, while the query above sent lower-cased
			// ids.
			ProductPrice details = inv.getSkuDetails(item.getProductId());
			if (details != null) {
				item.setPrice(details.getPrice());
			}
			if (inv.getPurchase(item.getProductId()) != null) {
				item.setPurchased(true);
			}
		}
	}

	/** Stores the products in the database and syncs their purchase states. */
	private void loadProducts() {
		// The subscription flags come from the products NaviApp loads, not from the
		// chromiumProducts field.
		List<ChromiumProductInfo> productList = NaviApp
				.loadChromiumProducts((Context) ShopActivity.this);

		boolean starter = FeatureChecker.hasSubscription(productList,
				"SELECT_STARTER");
		boolean premium = FeatureChecker.hasSubscription(productList,
				"SELECT_PREMIUM");

		Cursor cursor = contentResolver.query(
				NaviContract.GoogleProducts.CONTENT_URI, projection, null, null,
				null);
		// An empty table means no products have been stored yet; only this branch can set the
		// traffic upgrade preference, and it skips purchase messages because no earlier states
		// exist.
		if (cursor.getCount() == 0) {

			// Check to show traffic upgrade cases
			if (FeatureChecker.hasFeature(productList,
					"LIVE_TRAFFIC")) {
				getSharedPreferences("install_preferences",
						Context.MODE_PRIVATE)
						.edit()
						.putBoolean(
								"traffic_upgrade_case",
								true).apply();
			}

			// Only one package name updates the catalog, and it also processes the products when
			// neither the starter nor the premium subscription is held.
			if ("com.rentatec.navigator_select_sony_eu"
					.equalsIgnoreCase(NaviApp.getAppPackage())) {
				productCatalog.updateCatalog();
			}

			if ("com.rentatec.navigator_select_sony_eu"
					.equalsIgnoreCase(NaviApp.getAppPackage()) && !starter && !premium)
				productCatalog.processProducts(chromiumProducts);

			// Rows must exist before syncPurchaseStates, since that method only updates rows and
			// never inserts.
			addProductsToDatabase();
			syncPurchaseStates();
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			cursor.close();
		} else {

			if ("com.rentatec.navigator_select_sony_eu"
					.equalsIgnoreCase(NaviApp.getAppPackage())) {
				productCatalog.updateCatalog();
			}
			if ("com.rentatec.navigator_select_sony_eu"
					.equalsIgnoreCase(NaviApp.getAppPackage()) && !starter && !premium)
				productCatalog.processProducts(chromiumProducts);

			addProductsToDatabase();
			syncPurchaseStates();
			// showPurchaseMessages closes this cursor in its finally block, so this branch does
			// not close it itself.
			showPurchaseMessages(cursor);
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}
		// Runs after both branches so the list shows the prices and purchase flags just applied.
		refreshChooseItemFragment();
	}

	private void refreshChooseItemFragment() {
		Fragment f = getSupportFragmentManager().findFragmentByTag(
				"shop_choose_item");
		if (f instanceof ShopChooseItemFragment)
			((ShopChooseItemFragment) f).loadLists();
	}

	/**
	 * Writes 0 to the table for every product the inventory reports as PURCHASED and -1 for every
	 * other state.
	 */
	void syncPurchaseStates() {
		if (inventory == null || contentResolver == null) {
			return;
		}
		for (ProductDetails p : inventory.getAllDetails()) {

			BillingHelper.PurchaseState prodState = BillingHelper.PurchaseState.fromCode(p.getPurchaseState());
			String productId = p.getProductId();

			// For a purchased product, the activation check upper-cases the id so it can be
			// compared with the service keys.
			if (prodState == BillingHelper.PurchaseState.PURCHASED) {

				// Update state
				updatePurchaseState(contentResolver, productId,
						0);

				// Check for activation
				if (!isProductActivated(productId.toUpperCase(Locale.ROOT))) {
					Log.d(this.tag,
							"Billing V3 - GoogleInAppPurchaseActivity updateProductsStateInDataBase item added for registration : "
									+ productId);
					Base64.encode(p.getJson().getBytes());
				}
			} else {
				// Update state
				updatePurchaseState(contentResolver, productId,
						-1);
			}
		}
	}

	/**
	 * Updates the purchase state in database
	 * 
	 * @param resolver
	 * 
	 * @param sku
	 * 
	 * @param state
	 * 
	 *            Database state for the product
	 */
	void updatePurchaseState(ContentResolver resolver, String sku, int state) {
		Log.d(this.tag,
				"Billing V3 - GoogleInAppPurchaseActivity updatePurchaseStateOfProduct productId : "
						+ sku + ".PurchaseState : " + state);

		// Updates every row whose product_id equals sku exactly; no row is added when none
		// matches.
		final String selection = "product_id =?";
		final String[] selectionArgs = { sku };

		ContentValues values = new ContentValues();
		values.put("google_state", state);
		resolver.update(NaviContract.GoogleProducts.CONTENT_URI, values,
				selection, selectionArgs);
	}

	/**
	 * Drops everything up to and including the first dot before comparing, so "CHEAP.ABC" is
	 * checked as "ABC" while "ABC" is checked whole; the key match ignores case but the state must
	 * equal "activated" exactly.
	 */
	private boolean isProductActivated(String skuId) {

		int startOfString = skuId.indexOf(".");
		if (startOfString != -1) {
			++startOfString;
			skuId = skuId.substring(startOfString);
		}

		for (ChromiumProductInfo prod : chromiumProducts) {
			if (skuId.equalsIgnoreCase(prod.getKey())
					&& "activated"
							.equals(prod.getActivationState())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Resets each stored state other than 0 and -1 back to -1 and shows at most one canceled
	 * dialog (state 1) and one refunded dialog (state 2) per call, however many rows carry them;
	 * the cursor is always closed.
	 */
	private void showPurchaseMessages(Cursor cursor) {

		try {

			if (cursor != null) {
				if (cursor.moveToFirst()) {

					// Each flag starts true and is cleared after its dialog is shown, so three
					// canceled rows still produce one dialog.
					boolean isPurchaseCanceledDisplayed = true, isPurchaseRefundedDisplayed = true;

					do {
						final int product_state = cursor.getInt(cursor
								.getColumnIndexOrThrow("google_state"));

						// Purchase states
						if (product_state != 0
								&& product_state != -1) {

							// Any state other than 0 or -1 is reset, including values that are
							// neither 1 nor 2, which get no dialog.
							String productId = cursor
									.getString(cursor
											.getColumnIndexOrThrow("product_id"));

							// Update state
							ResponseHandler.updateProductState(
									contentResolver, productId,
									-1);

							if (product_state == 1 && isPurchaseCanceledDisplayed) {

								showErrorDialog(R.string.TXT_PURCHASE_CANCELED);
								isPurchaseCanceledDisplayed = false;

							} else if (product_state == 2
									&& isPurchaseRefundedDisplayed) {

								showErrorDialog(R.string.TXT_PURCHASE_REFUNDED);
								isPurchaseRefundedDisplayed = false;
							}
						}
					} while (cursor.moveToNext());
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Adds one row per catalog product with state -1 unless a row with the same lower-cased id
	 * exists, so repeated calls create no duplicates and never overwrite a stored state.
	 */
	private void addProductsToDatabase() {
		Log.d(this.tag, "addProductsInDatabase");
		List<ContentValues> allProducts = new ArrayList<ContentValues>();

		for (ChromiumProductInfo prodInfo : chromiumProducts) {

			// The bonus-features key is the only key not given its own row.
			if (!"RENTATEC_ANDROID_SELECT_MN7_BONUS_FEATURES".equals(prodInfo
					.getKey())) {
				ContentValues values = new ContentValues();
				values.put("product_id",
						prodInfo.getKey().toLowerCase(Locale.ROOT));
				values.put("google_state", -1);
				String selection = "product_id =?";

				Cursor cursor = contentResolver.query(
						NaviContract.GoogleProducts.CONTENT_URI, null, selection,
						new String[] { prodInfo.getKey().toLowerCase(Locale.ROOT) },
						null);
				if (cursor != null) {

					// Inserts only when the lookup finds no row; a null cursor skips the insert.
					if (cursor.getCount() == 0) {
						contentResolver.insert(
								NaviContract.GoogleProducts.CONTENT_URI, values);
						Log.d(this.tag, "addProductsInDatabase: "
								+ prodInfo.getKey() + " " + prodInfo.getName()
								+ " " + values + " "
								+ prodInfo.getExpirationDate());
					}
					cursor.close();
				}
			}

			// Extra fresh maps entry for the Orange AT build
			if ("RENTATEC_ANDROID_SELECT_MN7_FRESH_MAP_EU".equals(prodInfo
					.getKey())
					&& "com.rentatec.navigator_select_orange_at"
							.equalsIgnoreCase(NaviApp.getAppPackage())) {
				// For the one package name checked above, an extra row keyed "cheap." plus the
				// lower-cased product key is added beside the normal one.
				ContentValues values = new ContentValues();
				values.put(
						"product_id",
						"CHEAP.RENTATEC_ANDROID_SELECT_MN7_FRESH_MAP_EU"
										.toLowerCase(Locale.ROOT));

				values.put("google_state",
						-1);
				String selection = "product_id =?";

				Cursor cursor = contentResolver.query(
						NaviContract.GoogleProducts.CONTENT_URI,
						null,
						selection,
						new String[] { "CHEAP.RENTATEC_ANDROID_SELECT_MN7_FRESH_MAP_EU"
										.toLowerCase(Locale.ROOT) }, null);
				if (cursor != null) {

					if (cursor.getCount() == 0) {
						contentResolver.insert(
								NaviContract.GoogleProducts.CONTENT_URI, values);
						Log.d(this.tag, "addProductsInDatabase ORANGE AT: "
								+ prodInfo.getKey() + " " + prodInfo.getName()
								+ " " + values + " "
								+ prodInfo.getExpirationDate());
					}
					cursor.close();
				}
			}

			// Extra live traffic entry for the Italy build
			if ("RENTATEC_ANDROID_SELECT_MN7_LIVE_MOBILE_TRAFFIC_CONTROLS".equals(prodInfo
					.getKey())
					&& ("com.rentatec.navigator_checkout_italy"
							.equalsIgnoreCase(NaviApp.getAppPackage())
							)) {
				// The same extra "cheap." row pattern, here for the live traffic controls key and
				// a different package name.
				ContentValues values = new ContentValues();
				values.put(
						"product_id",
						"CHEAP.RENTATEC_ANDROID_SELECT_MN7_LIVE_MOBILE_TRAFFIC_CONTROLS"
										.toLowerCase(Locale.ROOT));

				values.put("google_state",
						-1);
				final String selection = "product_id =?";

				Cursor cursor = contentResolver.query(
						NaviContract.GoogleProducts.CONTENT_URI,
						null,
						selection,
						new String[] { "CHEAP.RENTATEC_ANDROID_SELECT_MN7_LIVE_MOBILE_TRAFFIC_CONTROLS"
										.toLowerCase(Locale.ROOT) }, null);
				if (cursor != null) {

					if (cursor.getCount() == 0) {
						contentResolver.insert(
								NaviContract.GoogleProducts.CONTENT_URI, values);
						Log.d(this.tag, "addProductsInDatabase GC Italy and Iberia: "
								+ prodInfo.getKey() + " " + prodInfo.getName()
								+ " " + values + " "
								+ prodInfo.getExpirationDate());
					}
					cursor.close();
				}
			}
		}
	}

	/**
	 * Compares the requested id with each catalog key ignoring case.
	 */
	public void showProductDetailsPage(String skuID) {
		for (ChromiumProductInfo prodInfo : chromiumProducts) {
			if (prodInfo.getKey().equalsIgnoreCase(skuID)) {
				new Exception("onProductDetailsPage").printStackTrace();
			}
		}
	}

	/**
	 * Builds the billing helper and the fragment before anything asynchronous starts; billing
	 * setup either starts at once or waits for the trial-ended dialog.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		billingHelper = new BillingHelper(this, NaviApp.publicKey());
		setContentView(R.layout.single_frame_layout);
		productCatalog = FeatureChecker.getInstance(this);
		contentResolver = this.getContentResolver();
		// On recreation the fragment manager restores the existing fragment, so adding it again
		// would stack a duplicate.
		if (savedInstanceState == null) {
			ShopChooseItemFragment f = new ShopChooseItemFragment();
			f.setArguments(getIntent().getExtras());
			replaceFragment(f, "shop_choose_item", false);
		}

		// Registers this activity to receive completed purchases through onBillingData.
		BillingManager.getInstance().setListener(this);
		destroyed = false;
		// For a motorbike profile whose trial has ended, a dialog comes first and billing setup
		// starts only when OK is pressed; the "show_popup" extra set to false skips it.
		if (NaviApp.getVehicleProfileType() == VehicleProfile.VehicleType.MOTORBIKE
				&& ((NaviApp) getApplication()).isTrialPeriodEnded()
				&& getIntent().getBooleanExtra("show_popup", true)) {
			android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
			builder.setPositiveButton(R.string.TXT_BTN_OK, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					startBillingSetup();
				}
			});
			builder.setMessage(R.string.TXT_TRIAL_PERIOD_ENDED_DETAILS).create().show();
		} else {
			startBillingSetup();
		}
	}

	/**
	 * The only place the service is bound, and only after billing setup succeeds, so a failed
	 * setup leaves the screen without a catalog and shows the cannot-connect confirmation.
	 */
	private void startBillingSetup() {
		billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
			@Override
			public void onSetupFinished(PurchaseData result) {
				Log.d(ShopActivity.this.tag,
						"Setup finished.");

				// A null helper or an unsuccessful result stops the chain here.
				if (billingHelper == null || !result.isSuccess()) {

					Log.d(ShopActivity.this.tag,
							"Billing V3 - setup finished NOT succesfull");
					NaviApp.startConfirmById(ShopActivity.this,
							R.string.TXT_BILLING_CANNOT_CONNECT, R.string.TXT_BTN_OK,
							3);
					return;
				}

				Log.d(ShopActivity.this.tag,
						"Billing V3 - setup finished succesfull");

				// Billing is set up, now connect to the Chromium service
				progressDialog = ProgressDialog.show(ShopActivity.this, "",
						getString(R.string.TXT_CONNECT_TO_SERVER), true, true,
						ShopActivity.this);

				// The progress dialog is cancelable with this activity as its cancel listener,
				// whose onCancel does nothing.
				bindService(new Intent(ShopActivity.this, ChromiumService.class),
						ShopActivity.this, Context.BIND_AUTO_CREATE);
				serviceBound = true;
			}
		});
	}

	/**
	 * Setting shuttingDown lets a waiting RegisterProductsTask stop; clearing the static shopItems
	 * makes the getters report no items.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// Unbinds whenever a bind was requested, connected or not.
		if (serviceBound) {
			unbindService(this);
			serviceBound = false;
		}

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		shopItems = null;

		destroyed = true;
		shuttingDown = true;
	}

	/**
	 * Only the path without the back stack tags the fragment itself, which is how
	 * findFragmentByTag("shop_choose_item") finds the first fragment; the back stack path uses the
	 * tag as the back stack entry name.
	 */
	@Override
	public void replaceFragment(Fragment newFragment, String tag,
			boolean keepPreviousFragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (keepPreviousFragment) {
			ft.replace(R.id.fragment, newFragment);
			ft.addToBackStack(tag);
		} else {
			ft.replace(R.id.fragment, newFragment, tag);
		}
		ft.commit();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Shows the progress dialog on the UI thread, marks the matching item purchased (first exact
	 * id match only) and starts registration in the background.
	 */
	@Override
	public void onBillingData(PurchaseData result, final ProductDetails info) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(ShopActivity.this,
							"", getString(R.string.TXT_PLEASE_WAIT), true);
				} else
					progressDialog.show();
			}
		});

		// Update purchase states and register products
		for (int i = 0; i < shopItems.size(); i++) {
			ShopItem item = shopItems.get(i);
			if (info.getProductId().equals(item.getProductId())) {
				item.setPurchased(true);
				break;
			}
		}

		// The task gets the purchase details and this activity as its ShopStateProvider, in that
		// order.
		RegisterProductsTask registerTask = new RegisterProductsTask();
		registerTask.execute(new Object[] { info, this });

		// Refresh Shop list
		Fragment f = getSupportFragmentManager().findFragmentByTag(
				"shop_choose_item");
		if (f instanceof ShopChooseItemFragment)
			((ShopChooseItemFragment) f).loadLists();
	}

	/**
	 * Registers a completed purchase with the service off the UI thread; both outcomes report back
	 * through runOnUiThread or showRestartDialog.
	 */
	class RegisterProductsTask extends AsyncTask<Object, Object, Void> {

		/**
		 * With 100 ms per attempt, a service that is never connected is waited on through 101
		 * sleeps, about 10.1 seconds.
		 */
		private final int maxAttempts = 100;

		private int attempts = 0;

		@Override
		protected Void doInBackground(Object... params) {
			return registerProducts(params);
		}

		/**
		 * Expects params[0] to be the ProductDetails and params[1] the ShopStateProvider.
		 */
		protected Void registerProducts(Object... params) {

			ShopStateProvider provider = (ShopStateProvider) params[1];

			// Wait while the Chromium service is not connected; stop waiting
			// early when the activity shuts down
			if (!provider.isServiceConnected()) {
				// The loop ends only when the shutdown flag is set or attempts exceeds
				// maxAttempts; on the latter, attempts is 101 and the task returns without
				// registering.
				do {
					if (provider.isShuttingDown())
						break;

					try {
						Thread.sleep(100);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					attempts++;
				} while (maxAttempts >= attempts);
				if (maxAttempts < attempts)
					return null;
			}

			final ProductDetails info = (ProductDetails) params[0];

			// "inapp" purchases are registered through the market license taken from info.getJson().
			// Every other type goes through the live login instead.
			if ("inapp".equals(info.getItemType())) {
				try {
					Log.d(ShopActivity.this.tag,
							"registerProductsToChromium() registering product: "
									+ info.getProductId());
					// The market registration receives the purchase JSON as Base64 together with
					// its signature.
					String playLicense = Base64.encode(info.getJson()
							.getBytes());

					chromiumService.registerViaMarket(playLicense, info.getSignature(),
							new MarketRegistrationCallback.MarketRegistrationCallbackStub() {

								@Override
								public void onRegistrationResult(int status)
										throws RemoteException {
									Log.e("tag",
											"IRegistrationViaMarketListener:"
													+ status);

									// Status 100 leads to the restart dialog; any other status
									// only dismisses the progress dialog.
									if (status == 100)
										showRestartDialog();
									else
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												if (progressDialog != null
														&& progressDialog
																.isShowing()) {
													progressDialog.dismiss();
													progressDialog=null;
												}
											}
										});
								}
							});
				} catch (RemoteException e) {
					Log.e(ShopActivity.this.tag,
							"ChromiumService error", e);
					ShopActivity.this.finish();
				}
			} else {
				try {
					// Non-"inapp" purchases use the live login, where state 100 likewise leads to
					// the restart dialog.
					chromiumService.registerLiveLogin(new LoginLiveListener() {

						@Override
						public void onLoginStatus(int state)
								throws RemoteException {
							Log.e("tag",
									"IRegistrationViaMarketListener:" + state);
							if (state == 100)
								showRestartDialog();
							else
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (progressDialog != null
												&& progressDialog.isShowing()) {
											progressDialog.dismiss();
											progressDialog=null;
										}
									}
								});
						}

						// This listener object returns no binder of its own.
						@Override
						public IBinder asBinder() {
							return null;
						}
					});

				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			return null;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	/**
	 * To show error dialog
	 * 
	 * @param stringId
	 */
	private void showErrorDialog(final int stringId) {
		// Posts the dialog to the UI thread because showPurchaseMessages may reach it from
		// whichever thread runs loadProducts.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(ShopActivity.this);
				dialog.setMessage(stringId);
				dialog.setPositiveButton(R.string.TXT_BTN_OK, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
	}

	/**
	 * Wraps the binder in the service interface; isServiceConnected turns true from here on.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		chromiumService = ChromiumServiceApi.ChromiumServiceStub
				.asInterface(service);
		registerMarketListener();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		chromiumService = null;
	}

	/**
	 * A remote failure while registering the catalog listener ends the shop, since no catalog
	 * could arrive.
	 */
	private void registerMarketListener() {
		try {
			String loginSource = "android_market";
			chromiumService.registerCatalogListener(loginSource, productListListener);
		} catch (RemoteException e) {
			Log.e(this.tag, "ChromiumService error",
					e);
			finish();
		}
	}

	@Override
	public BillingHelper getBillingHelper() {
		return billingHelper;
	}

	/**
	 * A null or empty group returns every item; otherwise only items whose group matches exactly,
	 * and a list that is not loaded yet gives an empty result.
	 */
	@Override
	public List<ShopItem> getShopItems(String productGroup) {
		List<ShopItem> filteredList = new ArrayList<ShopItem>();
		if (shopItems != null) {
			for (int i = 0; i < shopItems.size(); i++) {
				if (TextUtils.isEmpty(productGroup)
						|| shopItems.get(i).getGroup().equals(productGroup))
					filteredList.add(shopItems.get(i));
			}
		}
		return filteredList;
	}

	@Override
	public ShopItem getShopItem(String productId) {
		if (shopItems != null) {
			for (ShopItem item : shopItems) {
				if (productId.equals(item.getProductId())) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * Returns null while items are not loaded, which differs from the empty list returned when
	 * none are selected.
	 */
	@Override
	public List<ShopItemSummary> getSummaryItems() {
		List<ShopItemSummary> summaryList;
		if (shopItems == null) {
			summaryList = null;
		} else {
			summaryList = new ArrayList<ShopItemSummary>();
			for (int i = 0; i < shopItems.size(); i++) {
				ShopItem item = shopItems.get(i);
				if (item.isSelected())
					summaryList.add(new ShopItemSummary(item.getTitle(), item.getSubtitle()));
			}
		}
		return summaryList;
	}

	/**
	 * Request code 1 goes only to the billing helper; other codes reach the base class, and code 4
	 * also finishes the activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (requestCode == 1)
			billingHelper.handleActivityResult(requestCode, resultCode, data);
		else {
			if (requestCode == 4)
				finish();
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Hide keyboard
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindow().getDecorView()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			onBackPressed();
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}
		return returnValue;
	}

	/**
	 * The "restart_app" action comes from the dialog tagged that way in showRestartDialog and
	 * returns RESULT_RESTART to the caller.
	 */
	@Override
	public void onClick(String intentAction, int msgId, Bundle data) {
		if ("restart_app".equals(intentAction)) {
			setResult(SettingsActivity.RESULT_RESTART);
			finish();
		} else {
			super.onClick(intentAction, msgId, data);
		}
	}

	/**
	 * Dismisses and clears the progress dialog before showing the activation dialog so the two are
	 * never on screen together.
	 */
	private void showRestartDialog() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				DialogFragment restartDialogFragment = DialogFragmentUtil.createDialog(ShopActivity.this, R.string.TXT_CONTINENT_SELECTION_RESTART_DIALOG_TITLE,
						R.string.TXT_PRODUCT_ACTIVATED_OLD_01, R.string.TXT_BTN_OK);
				DialogFragmentUtil.showDialog(getSupportFragmentManager(), restartDialogFragment, "restart_app");

			}
		});
	}

	/**
	 * True between onServiceConnected and onServiceDisconnected; RegisterProductsTask checks it
	 * before waiting.
	 */
	@Override
	public boolean isServiceConnected() {
		return (chromiumService != null);
	}

	@Override
	public boolean isShuttingDown() {
		return shuttingDown;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
