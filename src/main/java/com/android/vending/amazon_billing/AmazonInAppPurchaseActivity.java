/*
 * Runs the Amazon in-app purchase shop: it lists products from the bound ChromiumService and
 * registers Amazon receipts for them. onCreate binds the service, and onServiceConnected calls
 * loadProducts. The catalog callback posts message 10 to ActivityHandler, which fills the list and
 * sets productsLoaded. Separately, onStart registers a PurchaseObserver and onResume asks Amazon
 * for user data; the observer then fetches purchase updates and stores receipt ids per SKU in the
 * "install_preferences" file, setting updatesReceived. Each path posts message 13, and once both
 * flags are set refreshHandler hands the stored receipt ids to RegisterBuyedProductActivity under
 * request code 5.
 */
package com.android.vending.amazon_billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.android.vending.billing.RegisterBuyedProductActivity;
import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.AppPermissionCheckActivity;
import com.rentatec.navigator_select.hmi.ExitApplicationActivity;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.SelectDownloadModeActivity;
import com.rentatec.navigator_select.hmi.FeatureChecker;
import com.rentatec.navigator_select.hmi.mapmanagement.MapManager;
import com.rentatec.navigator_select.hmi.shopFragments.ShopActivity;
import com.rentatec.navigator_select.hmi.shopFragments.ShopListFragment;
import com.rentatec.navigator_select.http.chromium.ChromiumProductInfo;
import com.rentatec.navigator_select.provider.DatabaseHelper;
import com.rentatec.navigator_select.service.CatalogCallbacks;
import com.rentatec.navigator_select.service.ChromiumService;
import com.rentatec.navigator_select.service.ChromiumServiceApi;
import com.rentatec.navigator_select.service.util.InstallDatabaseHelper;
import com.rentatec.navigator_select.util.DialogFragmentUtil;
import com.rentatec.navigator_select.util.GpsNmeaProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AmazonInAppPurchaseActivity extends ShopActivity implements ServiceConnection, ShopListFragment.ProductListCallback {
	
	/**
	 * Receives every Amazon purchasing callback and moves receipt handling into AsyncTasks whose
	 * results drive the activity. paymentIds is shared by the purchase path and the updates path,
	 * and each clears it before use.
	 */
	private class PurchaseObserver implements PurchasingListener {

		/**
		 * SKU to receipt id map that is rebuilt on each use; it is not a running total.
		 */
		private HashMap<String, String> paymentIds = new HashMap<String, String>();
		
		@Override
		public void onProductDataResponse(final ProductDataResponse response) {}

		/**
		 * A direct purchase reply is processed in a new task each time, so several purchases do
		 * not block one another.
		 */
		@Override
		public void onPurchaseResponse(PurchaseResponse response) {
			new PurchaseResponseTask().execute(response);
		}

		/**
		 * Only the first updates response starts a task. Later responses are ignored while
		 * updatesTask stays set, and nothing in this class sets it back to null.
		 */
		@Override
		public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
			if (updatesTask == null) {
				updatesTask = new PurchaseUpdatesTask();
				updatesTask.execute(response);
			}
		}

		@Override
		public void onUserDataResponse(final UserDataResponse response) {

			if (response == null || response.getRequestStatus() != UserDataResponse.RequestStatus.SUCCESSFUL) {
				Log.v("AmazonPurchaseObserver", "onUserDataResponse(): Unable to get user ID.");
				finish();
			} else {
				final String currentUserId = response.getUserData().getUserId();
				setUserId(currentUserId);
				PurchasingService.getPurchaseUpdates(true);
			}
		}

		/**
		 * Stores a fresh purchase on a background thread, then closes the activity if processing
		 * reports failure.
		 */
		private class PurchaseResponseTask extends AsyncTask<PurchaseResponse, Void, Boolean> {

			@Override
			protected Boolean doInBackground( PurchaseResponse... params ) {
				return processPurchase(params);
			}

			@Override
			protected void onPostExecute( Boolean result ) {
				onPurchaseProcessed(result);
			}

			/**
			 *
			 * @param params
			 *            will have only one instance see
			 *            {@code #onPurchaseResponse}
			 * @return true if the purchase has been handled
			 */
			protected Boolean processPurchase(final PurchaseResponse... params) {
				// SUCCESSFUL saves the receipt twice: once in preferences for getPaymentIds and
				// once through savePurchase, which starts registration. Amazon is then told the
				// receipt is fulfilled. ALREADY_PURCHASED counts as handled but saves nothing. Any
				// other status drops productKeys and returns false, which finishes the activity.
				final PurchaseResponse purchaseResponse = params[0];
				switch (purchaseResponse.getRequestStatus()) {
				case SUCCESSFUL:
					savePreference(purchaseResponse.getReceipt().getSku(), purchaseResponse.getReceipt().getReceiptId());
					savePurchase(purchaseResponse.getReceipt().getSku(), purchaseResponse.getReceipt().getReceiptId());
					PurchasingService.notifyFulfillment(purchaseResponse.getReceipt().getReceiptId(), FulfillmentResult.FULFILLED);
					return true;

				case ALREADY_PURCHASED:
					Log.d("AmazonPurchaseObserver", "!!!Already purchased!!!");
					return true;

				default:
					Log.d("AmazonPurchaseObserver", "!!!Invalid purchase status: " + purchaseResponse.getRequestStatus());
					clearProductKeys();
					return false;
				}
			}
			
			/**
			 * Called from onPostExecute on the UI thread, so finish() here is made on that thread.
			 */
			protected void onPurchaseProcessed(Boolean result) {
				super.onPostExecute(result);
				if (!result) {
					finish();
				}
			}
		}

		/**
		 * Applies the full receipt history for the current user, then marks updates as received,
		 * even on failure, so the registration gate can open.
		 */
		private class PurchaseUpdatesTask extends AsyncTask<PurchaseUpdatesResponse, Void, Boolean> {

			@Override
			protected Boolean doInBackground(PurchaseUpdatesResponse... params) {
				return processUpdates(params);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				onUpdatesProcessed(result);
			}
			
			/**
			 *
			 * @param params
			 *            will have only one instance see
			 *            {@code #onPurchaseUpdatesResponse}
			 * @return true if updates has been proceeded successfully
			 */
			protected Boolean processUpdates(final PurchaseUpdatesResponse... params) {
				final PurchaseUpdatesResponse purchaseUpdatesResponse = params[0];
				// Receipts are written to the same preferences file that savePreference and
				// getPaymentIds use, keyed by SKU.
				final SharedPreferences preferences = getSharedPreferences("install_preferences", Context.MODE_PRIVATE);
				final SharedPreferences.Editor editor = preferences.edit();
				paymentIds.clear();

				// A response for a different user than the one set in onUserDataResponse is
				// rejected before any receipt is touched. A null userId also fails this check.
				if (!purchaseUpdatesResponse.getUserData().getUserId().equals(userId)) {
					return false;
				}
				// A canceled receipt's SKU is overwritten with "", and getPaymentIds skips that
				// value through its length check. For example, a canceled "X" stored as "" is
				// never registered.
				for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
					if (receipt.isCanceled()) {
						editor.putString(receipt.getSku(), "").apply();
					}
				}

				switch (purchaseUpdatesResponse.getRequestStatus()) {
				case SUCCESSFUL:
					for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
						final String skuPaid = receipt.getSku();

						// Only ENTITLED receipts are recorded. CONSUMABLE and SUBSCRIPTION
						// receipts fall through and are left out.
						switch (receipt.getProductType()) {
						case ENTITLED:
							paymentIds.put(skuPaid, receipt.getReceiptId());
							savePreference(receipt.getSku(), receipt.getReceiptId());
							break;
							
						case CONSUMABLE:
						case SUBSCRIPTION:
						}
					}

					// When Amazon has more pages, the next one is requested with false, so it
					// continues rather than restarting. The current batch still reports success.
					if (purchaseUpdatesResponse.hasMore()) {
						Log.d("AmazonPurchaseObserver", "More receipts available -> make another request");
						PurchasingService.getPurchaseUpdates(false);
					}
					return true;

				case FAILED:
					// FALL
				default:
					return false;
				}
			}
			
			protected void onUpdatesProcessed(Boolean result) {
				updatesReceived = true;
				refreshHandler.obtainMessage(13).sendToTarget();
				super.onPostExecute(result);
			}
		}

		/**
		 * Registers one just-bought SKU. Clearing the map means only this purchase is sent.
		 * Newlines are stripped from the receipt id, so "ab\ncd" is sent as "abcd". The SKUs go
		 * out both as an array and inside the map, along with userId, and the reply returns to
		 * onActivityResult under code 5.
		 */
		private void savePurchase(String key, String paymentId) {
			paymentIds.clear();

			paymentId = paymentId.replaceAll("\n", "");
			paymentIds.put(key, paymentId);
			// setProductKeys copies the key set, so a later paymentIds.clear() cannot empty
			// productKeys, which hasDownloadableContent reads after registration.
			setProductKeys(paymentIds.keySet());
			
			final Intent intent = new Intent(AmazonInAppPurchaseActivity.this, RegisterBuyedProductActivity.class);
			intent.putExtra("amazon_payment_ids", paymentIds.keySet().toArray(new String[paymentIds.size()]));
			intent.putExtra("payment_ids", paymentIds);
			intent.putExtra("amazon_user_id", userId);
			intent.setAction("buy_amazon_product");
			startActivityForResult(intent, 5);
		}

		/**
		 * Maps SKU to receipt id in "install_preferences". A later write for the same SKU,
		 * including the "" written for a canceled receipt, replaces the earlier one.
		 */
		private void savePreference(final String sku, final String receiptId) {
			final SharedPreferences preferences = getSharedPreferences("install_preferences", Context.MODE_PRIVATE);
			final SharedPreferences.Editor editor = preferences.edit();
			editor.putString(sku, receiptId).apply();
		}
		
	}
	
	/**
	 * Static handler holding the activity only weakly, so queued catalog messages do not keep a
	 * destroyed activity alive. Messages that arrive after it is collected are dropped.
	 */
	private static class ActivityHandler extends Handler {

		private final WeakReference<AmazonInAppPurchaseActivity> activityRef;

		public ActivityHandler(AmazonInAppPurchaseActivity a) {
			activityRef = new WeakReference<AmazonInAppPurchaseActivity>(a);
		}

		@Override
		public void handleMessage(Message msg) {
			final AmazonInAppPurchaseActivity activity = activityRef.get();
			
			if (activity != null) {
				// Every catalog outcome ends the loading state, so the progress dialog from
				// showProgressDialog is dismissed before the message is handled.
				DialogFragmentUtil.dismissDialog(activity.getSupportFragmentManager(), "progress_dialog_tag");
				
				// Code 10 carries the product list, and a null list is treated as empty. The list
				// is filtered through FeatureChecker, shown, and the loaded flag is raised.
				// Message 13 is then posted so registration can run if purchase updates have
				// already arrived.
				if (msg.what == 10) {
					List<ChromiumProductInfo> products;
					if (msg.obj != null) {
						products = (List<ChromiumProductInfo>) msg.obj;
					} else {
						products = new ArrayList<ChromiumProductInfo>();
					}
					activity.setProducts(activity.getProductHelper().filterProducts(products));
					
					// If the loaded Chromium products include the LIVE_TRAFFIC feature,
					// "traffic_upgrade_case" is set in the same preferences file.
					if (FeatureChecker.hasFeature(NaviApp.loadChromiumProducts((Context) activity), "LIVE_TRAFFIC")) {
						final SharedPreferences preferences = activity.getSharedPreferences("install_preferences", Context.MODE_PRIVATE);
						preferences.edit().putBoolean("traffic_upgrade_case", true).apply();
					}
					
					activity.getAdapter().notifyDataSetChanged();
					activity.showProductList();
					if (activity.getFrameContainer() != null) {
						activity.showProductFragment(activity.findUnactivatedProduct());
					}
					
					activity.setProductsLoaded(true);
					activity.getRefreshHandler().obtainMessage(13).sendToTarget();
				} else if (msg.what == 15) {
					// Code 15, any other catalog status, shows a one-button error under request
					// code 2. onActivityResult finishes on code 2.
					NaviApp.startConfirmById(activity, R.string.TXT_COMMUNICATION_ERROR_INFOSCREEN, R.string.TXT_BTN_QUIT, 
							2);
				} else if ( msg.what == 14 ) {
					// Code 14 (catalog status -2) offers retry (result 301) or cancel (result 302)
					// under request 3004. onActivityResult reloads on 301 and finishes on 302.
					NaviApp.startTwoOptionsConfirm(activity, activity.getString(R.string.TXT_ALERT_NO_NETWORK), 
							activity.getResources().getString(R.string.TXT_RETRY), 301, 
							activity.getResources().getString(R.string.TXT_BTN_CANCEL), 302, 
							3004);
				}
			}
		}

	}

	private final static String TAG = AmazonInAppPurchaseActivity.class.getSimpleName();

	/**
	 * Replaced wholesale by setProducts when the catalog arrives. The adapter, selection and
	 * payment-id lookup all read this one list.
	 */
	private List<ChromiumProductInfo> products = new ArrayList<ChromiumProductInfo>();
	/**
	 * Two gates that must both be true before refreshHandler registers stored purchases. They can
	 * be set in either order.
	 */
	private boolean productsLoaded = false, updatesReceived = false;
	/**
	 * SKUs from the latest registration. hasDownloadableContent reads them, and a failed purchase
	 * sets them to null.
	 */
	private List<String> productKeys;
	private ChromiumServiceApi service;
	private boolean serviceBound;
	private NaviApp app;
	private LayoutInflater inflater;
	private FeatureChecker productHelper;
	private ChromiumProductInfo selectedProduct;
	/**
	 * frameContainer is null when the current layout has only one pane. Its presence switches
	 * between showing details inline and opening the details activity.
	 */
	private LinearLayout frameContainer, listContainer;
	private PurchaseObserver.PurchaseUpdatesTask updatesTask;
	private String userId;
	/**
	 * Built during field initialisation, so it belongs to the thread that creates the activity.
	 */
	private final ActivityHandler handler = new ActivityHandler(this);
	/**
	 * Row adapter over products. It inflates shop_list_item once per recycled view and fills the
	 * name, icon and activation marker.
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView( int position, View convertView, ViewGroup parent ) {

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.shop_list_item, null);
			}

			// Rows are highlighted only in the two-pane layout. selectedPosition -1 means nothing is
			// chosen yet, so the first non-activated product is picked, or row 0 if every product
			// is activated.
			if (frameContainer != null) {
				if (selectedPosition == -1) {
					final ChromiumProductInfo unactivatedProduct = findUnactivatedProduct();
					if (unactivatedProduct != null) {
						selectedPosition = products.indexOf(unactivatedProduct);
					} else {
						selectedPosition = 0;
					}
				}
				if (selectedPosition == position) {
					convertView.setBackgroundColor(getResources().getColor(R.color.light_orange));
				} else {
					convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_selector_background));
				}
			}

			// The checkbox view serves as both the bonus marker and the activated tick. It is
			// hidden first, so a recycled row never keeps the tick of a previous product.
			ChromiumProductInfo product = products.get(position);
			if (product != null) {
				TextView tv = (TextView) convertView.findViewById(R.id.text);
				TextView tvExtra = (TextView) convertView.findViewById(R.id.text_extra);
				ImageView bonusMarker = (ImageView) convertView.findViewById(R.id.checkbox);
				tvExtra.setVisibility(View.GONE);
				bonusMarker.setVisibility(View.GONE);
				if (tv != null) {
					// The bonus-features product uses the name from the server. Other products
					// take their label from FeatureChecker.PRODUCT_NAMES when the key is present
					// there.
					if ( "RENTATEC_ANDROID_SELECT_MN7_BONUS_FEATURES".equals(product.getKey()) ) {
						tv.setText(product.getName());
					} else if (FeatureChecker.PRODUCT_NAMES.containsKey(product.getKey())) {
						tv.setText(FeatureChecker.PRODUCT_NAMES.get(product.getKey()));
					}
				}
				
				ImageView iv = (ImageView) convertView.findViewById(R.id.image);
				iv.setVisibility(View.VISIBLE);
				// Keys without an entry in PRODUCT_ICONS fall back to the generic map-upgrade
				// icon.
				if (FeatureChecker.PRODUCT_ICONS.containsKey(product.getKey())) {
					iv.setImageResource(FeatureChecker.PRODUCT_ICONS.get(product.getKey()));
				} else {
					iv.setImageResource(R.drawable.select_map_upgrade);
				}
				
				if ("activated".equals(product.getActivationState())) {
					convertView.findViewById(R.id.checkbox).setVisibility(View.VISIBLE);
				}
			}

			return convertView;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public Object getItem(int pos) {
			return products != null ? products.get(pos) : null;
		}

		@Override
		public int getCount() {
			return products != null ? products.size() : 0;
		}
		
	};

	/**
	 * Handles code 13, which both the catalog path and the purchase-updates path post when they
	 * complete.
	 */
	private Handler refreshHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 13:
				// registers purchases once the product list and the purchase updates are both available
				if (productsLoaded && updatesReceived) {
					// getPaymentIds runs here after products are loaded, because it only collects
					// SKUs that appear in products.
					registerPurchases(getPaymentIds());
				}
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Turns catalog statuses into handler messages: 100 and 101 both deliver the list (code 10),
	 * -2 shows the no-network choice (14), and anything else shows the error screen (15).
	 */
	CatalogCallbacks.CatalogListener serviceCallback = new CatalogCallbacks.CatalogListener() {

		@Override
		public void onCatalogResult( int status, List<ChromiumProductInfo> products ) throws RemoteException {
			switch (status) {
			case 100:
			case 101:

				final Message msgProductList = handler.obtainMessage(10, products);
				handler.sendMessage(msgProductList);
				break;

			case -2:

				final Message msgConnectError = handler.obtainMessage(14);
				handler.sendMessage(msgConnectError);
				break;

			default:

				final Message msgServiceError = handler.obtainMessage(15);
				handler.sendMessage(msgServiceError);
				break;
			}

		}
	};
	
	/**
	 * Binds the catalog service after the views exist. Product loading waits for
	 * onServiceConnected.
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shop_list_fragment);

		app = (NaviApp) getApplication();
		inflater = LayoutInflater.from(this);
		productHelper = FeatureChecker.getInstance(this);

		initViews();

		bindService(new Intent(this, ChromiumService.class), this, Context.BIND_AUTO_CREATE);
		// Set as soon as the bind is requested, so onDestroy unbinds even if the connection never
		// came up.
		serviceBound = true;
	}

	@Override
	protected void onStart() {
		super.onStart();

		// A new observer is registered on every start, so replies go to the current activity's
		// observer.
		PurchasingService.registerListener(this, new PurchaseObserver());
		
		// Fragments are added only into empty containers, so a restart does not stack a second
		// list or details fragment.
		if (listContainer != null && listContainer.getChildCount() == 0) {
			showProductList();
		}

		if (frameContainer != null && frameContainer.getChildCount() == 0) {
			showProductFragment(selectedProduct);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// User data is requested on every resume. Its callback starts the purchase-updates
		// request, so these two calls must stay in this order.
		PurchasingService.getUserData();
		
		// GPS tracking is started here if it is not running and the app kernel is ready. onPause
		// stops it when the app reports it should be tracking and tracking is active.
		if (!GpsNmeaProvider.tracking && app.isKernelReady()) {
			app.getGpsProvider().startTracking();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (app.shouldStartTracking() && GpsNmeaProvider.tracking) {
			app.getGpsProvider().stopTracking();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Unbinds whenever a bind was requested, connected or not.
		if (serviceBound) {
			unbindService(this);
			serviceBound = false;
		}
	}

	/**
	 * The layout is inflated again on a configuration change, so both containers are looked up
	 * again. Because of this, a rotation can switch between one pane and two panes.
	 */
	@Override
	public void onConfigurationChanged( Configuration newConfig ) {
		super.onConfigurationChanged(newConfig);

		setContentView(R.layout.shop_list_fragment);

		initViews();
		showProductList();

		if (frameContainer != null) {
			showProductFragment(selectedProduct);
		}
	}

	private void initViews() {
		setToolbarTitle(R.string.TXT_GOOGLE_SHOP);
		
		frameContainer = (LinearLayout) findViewById(R.id.frag_container);
		listContainer = (LinearLayout) findViewById(R.id.list_frag_container);
	}

	/**
	 * Handles the sub-screens by request code: 110 is content discovery, 5 is registration, 4 is
	 * bonus product details, 6 passes its result on, and 3004 is the no-network choice. Codes 0, 1
	 * and 2, and cancel on 3004, close the shop.
	 */
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Log.d(TAG, "onActivityResult requestCode " + requestCode + " result " + resultCode);
		if (requestCode == 110) {

			if (resultCode == RESULT_OK) {

				// For discovery result OK, nothing is downloaded only when the required size is 0
				// and no map is missing. Otherwise the additional-content prompt is shown.
				long requiredSize = getRequiredDownloadSize();
				boolean isMapMissing = MapManager.getInstance().isMapMissing();

				Log.d(TAG, " required size " + requiredSize + " map missing " + isMapMissing);
				if (requiredSize == 0 && !isMapMissing) {
					Log.d(TAG, " no need to download stuff");
					if (!isFinishing()) {
						showActivatedMessage();
					}
				} else {
					showAdditionalContentMessage();
				}

			} else if (resultCode == 110001) {
				final Intent intent = new Intent(this, ExitApplicationActivity.class);
				intent.putExtra("text_message", R.string.TXT_MESSAGE_MAP_MANAGEMENT_USE_FRESH_CLIENT);
				intent.putExtra("text_button", R.string.TXT_BTN_NEXT);
				intent.putExtra("download_files", "true");
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivityForResult(intent, 1101);
			}
		}
		if (requestCode == 1 || requestCode == 0 || requestCode == 2
				|| (requestCode == 3004 && resultCode == 302)) {
			finish();
		} else if (requestCode == 4) { 
			// 34 removes the selected product and 35 marks it activated. Both rely on
			// selectedPosition from onProductSelected.
			if (resultCode == 34) {
				products.remove(selectedPosition);

				adapter.notifyDataSetChanged();
				if (frameContainer != null) {
					showProductFragment(findUnactivatedProduct());
				}
			} else if (resultCode == 35) {
				final ChromiumProductInfo activatedProduct = products.get(selectedPosition);
				activatedProduct.setActivationState("activated");

				adapter.notifyDataSetChanged();
				if (frameContainer != null) {
					showProductFragment(findUnactivatedProduct());
				}
			}
		} else if (requestCode == 5) {
			// Registration reply: a cancel is reported as a network problem. On OK, the SKUs just
			// registered decide between starting the content check and showing the activated
			// message.
			if (resultCode == RESULT_CANCELED) {
				showAlert(R.string.TXT_ALERT_NO_NETWORK);
			} else if (resultCode == RESULT_OK) {
				if (!isFinishing()) {
					if (hasDownloadableContent()) {
						showAdditionalContentMessage();
						checkForAdditionalContent();
					} else {
						showActivatedMessage();
					}
				}
			}
		} else if ( requestCode == 6 ) {
			// Any non-cancel result from request 6 is passed to this activity's caller before
			// closing.
			if ( resultCode != RESULT_CANCELED ){
				setResult(resultCode);
				finish();
			}
		} else if ( requestCode == 3004 && resultCode == 301 ) {
			loadProducts();
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Wraps the binder as the service API, and products are loaded once the connection exists.
		this.service = ChromiumServiceApi.Stub.asInterface(service);

		loadProducts();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		this.service = null;
	}

	/**
	 * The row's index becomes selectedPosition, which onActivityResult codes 34 and 35 rely on.
	 * With two panes the details are shown inline. With one pane a details activity opens: the
	 * bonus product under 4, whose results are handled, and other products under 3, which has no
	 * branch in onActivityResult.
	 */
	@Override
	public void onProductSelected(ChromiumProductInfo item) {
		selectedPosition = products.indexOf(item);
		selectedProduct = item;
		if (frameContainer != null) {
			adapter.notifyDataSetChanged();
			showProductFragment(item);
		} else {
			Intent info = new Intent(this, AmazonProductDetailsActivity.class);
			info.putExtra("google_product", item);
			
			if ( "RENTATEC_ANDROID_SELECT_MN7_BONUS_FEATURES".equals(item.getKey()) ) {
				startActivityForResult(info, 4);
			} else {
				startActivityForResult(info, 3);
			}
		}
	}

	@Override
	public List<ChromiumProductInfo> getProducts() {
		return products;
	}

	@Override
	public BaseAdapter getAdapter() {
		return adapter;
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		super.onCreateOptionsMenu(menu);
		// Item id 11 is the refresh entry that onOptionsItemSelected maps to loadProducts.
		menu.add(0, 11, 0, R.string.TXT_UPDATE_SHOP_CART);
		return true;
	};

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		boolean result = true;
		switch (item.getItemId()) {
		case 11:
			loadProducts();
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Called from onServiceConnected, menu item 11 and retry result 301. The progress dialog stays
	 * up until ActivityHandler dismisses it, and a remote failure closes the shop.
	 */
	private void loadProducts() {
		try {
			showProgressDialog();
			service.requestProducts("android_market", serviceCallback);
		} catch (RemoteException e) {
			Log.e(TAG, "ChromiumService error", e);
			finish();
		}
	}
	
	private void showProgressDialog() {
		final DialogFragment progress = DialogFragmentUtil.createProgressDialog(getString(R.string.TXT_CONNECT_TO_SERVER), true);
		DialogFragmentUtil.showDialog(getSupportFragmentManager(), progress, "progress_dialog_tag");
	}
	
	/**
	 * Asks the service to drop the in-flight catalog request. onCancel calls this when the user
	 * cancels a dialog, and remote errors are ignored.
	 */
	public void cancelPending() {
		try {
			if (service != null) {
				service.cancelRequest();
			}
		} catch (RemoteException e) {
			// do nothing
		}
	}
	
	
	/**
	 * True if any registered SKU, upper-cased with Locale.ROOT so matching does not depend on the
	 * device language, is a downloadable feature.
	 */
	private boolean hasDownloadableContent() {
		boolean hasFeatures = false;
		for (String productKey : this.productKeys) {
			String product = productKey.toUpperCase(Locale.ROOT);
			if (FeatureChecker.isDownloadableFeature(product)) {
				hasFeatures = true;
				break;
			}
		}
		return hasFeatures;
	}
	
	/**
	 * Starts the content-discovery flow under request code 110, and onActivityResult then chooses
	 * between the activated message and the download prompt.
	 */
	private void checkForAdditionalContent() {
		Log.d(TAG, "checkForAdditionalContent");

		// Check for missing map and subsequent contentlist entries
		Intent intent = new Intent(this, AppPermissionCheckActivity.class);
		intent.setAction("android.intent.action.rentatec.ACTION_CHROMIUM_DISCOVER_CONTENT");
		if (intent.hasExtra("download_files")) {
			intent.putExtra("download_files", true);
		}
		// @see onActivityResult()
		startActivityForResult(intent, 110);

	}
	
	
	/**
	 * The dialog cannot be cancelled. OK opens SelectDownloadModeActivity with download and exit
	 * extras, then closes this screen.
	 */
	private void showAdditionalContentMessage() {
		Log.d(TAG, "showAdditionalContentMessage");
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
		String message = getString(R.string.TXT_ADDITIONAL_CONTENT_DOWNLOAD) + "\n" + getString(R.string.TXT_OPEN_MAPMANAGER_LATER);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.TXT_BTN_OK, new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int which) {
				final Intent intent = new Intent(AmazonInAppPurchaseActivity.this, SelectDownloadModeActivity.class);
				intent.putExtra("download_files", true);
				intent.putExtra("exit_application", 1);
				startActivity(intent);
				AmazonInAppPurchaseActivity.this.finish();
			}
		});
		builder.setCancelable(false);
		builder.show();
	}
	
	private void showAlert(int messageId) {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
		builder.setMessage(messageId);
		builder.setPositiveButton(R.string.TXT_BTN_OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	/**
	 * The dialog cannot be cancelled, and OK closes the shop.
	 */
	private void showActivatedMessage() {
		
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
		builder.setMessage(R.string.TXT_PRODUCT_ACTIVATED_OLD_01);
		builder.setPositiveButton(R.string.TXT_BTN_OK, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setCancelable(false);
		builder.show();
		
	}

	/**
	 * Returns the first product whose state is not "activated", ignoring case, or null when the
	 * list is empty or every product is activated.
	 */
	private ChromiumProductInfo findUnactivatedProduct() {
		for (ChromiumProductInfo info : products) {
			if (!"activated".equalsIgnoreCase(info.getActivationState())) {
				return info;
			}
		}
		return null;
	}

	/**
	 * A null item falls back to the first unactivated product. If there is none, the details pane
	 * is left unchanged.
	 */
	private void showProductFragment( ChromiumProductInfo item ) {
		if (item == null) {
			item = findUnactivatedProduct();
		}
		if (item != null) {
			AmazonProductDetailsFragment frag = AmazonProductDetailsFragment.newInstance(item);

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// The fragment is replaced when the pane already has a child, so repeated selections
			// never stack fragments.
			if (frameContainer.getChildCount() > 0) {
				transaction.replace(R.id.frag_container, frag);
			} else {
				transaction.add(R.id.frag_container, frag);
			}
			// A commit after the activity's state is saved throws IllegalStateException. It is
			// only logged here, so a late catalog reply cannot crash the screen.
			try {
				transaction.commit();
			} catch (IllegalStateException e) {
				Log.e(TAG, "Error on commit: " + e.getMessage());
			}
		}
	}

	private void showProductList() {
		ShopListFragment frag = new ShopListFragment();

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (listContainer.getChildCount() > 0) {
			transaction.replace(R.id.list_frag_container, frag);
		} else {
			transaction.add(R.id.list_frag_container, frag);
		}
		try {
			transaction.commit();
		} catch (IllegalStateException e) {
			Log.e(TAG, "Error on commit: " + e.getMessage());
		}
	}

	/**
	 * Builds SKU to receipt id pairs for products in the "buy" state that have a non-empty stored
	 * receipt. For example, state "buy" with stored "a\nb" gives "ab". A canceled SKU stored as ""
	 * is skipped, as is a product in any other state. Duplicate keys in products keep the first
	 * entry. The keys also become productKeys.
	 */
	public HashMap<String, String> getPaymentIds() {

		HashMap<String, String> paymentIds = new HashMap<String, String>();
		SharedPreferences sharedPreferences = getSharedPreferences("install_preferences", Context.MODE_PRIVATE);
		for (ChromiumProductInfo item : products) {

			if (!paymentIds.containsKey(item.getKey()) && sharedPreferences.getString(item.getKey(), "").length() > 0
					&& "buy".equals(item.getActivationState())) {
				String paymentId = sharedPreferences.getString(item.getKey(), "").replaceAll("\n", "");
				paymentIds.put(item.getKey(), paymentId);
			}
		}
		setProductKeys(paymentIds.keySet());
		return paymentIds;
	}
	
	@Override
	public void onCancel(String tag) {
		super.onCancel(tag);
		cancelPending();
	}
	
	/**
	 * Copies the collection, so a live key-set view passed in, as savePurchase does, cannot change
	 * later.
	 */
	private void setProductKeys(Collection<String> collection) {
		this.productKeys = new ArrayList<String>(collection);
	}
	
	private void clearProductKeys() {
		this.productKeys = null;
	}
	
	/**
	 * Starts registration under request 5 only when something was found. An empty map starts
	 * nothing.
	 */
	private void registerPurchases(final HashMap<String, String> paymentIds) {
		if (paymentIds.size() > 0) {
			final Intent in = new Intent(this, RegisterBuyedProductActivity.class);
			in.putExtra("amazon_payment_ids", paymentIds.keySet().toArray(new String[paymentIds.size()]));
			in.putExtra("payment_ids", paymentIds);
			in.putExtra("amazon_user_id", userId);
			in.setAction("buy_amazon_product");
			startActivityForResult(in, 5);
		}
	}
	
	/**
	 * Adds up column 0 over the "contentlist" rows, skipping a row only when isContentAvailable is
	 * false for its column-1 value and its column 2 is not "0". For example, rows (500,
	 * available), (300, unavailable, "1") and (200, unavailable, "0") give 700.
	 */
	private long getRequiredDownloadSize() {

        final Cursor cursor;
        long requiredDownloadSize = 0;

        cursor = InstallDatabaseHelper.getInstance(this).getReadableDatabase().query("contentlist",
                DatabaseHelper.CONTENTLIST_PROJECTION, null, null, null, null, null);

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {

                    // The storage location is looked up for each row and passed with the row's
                    // column-1 value to the availability check.
                    boolean isExternal = MapManager.getInstance().isExternalStorageUsed();
                    boolean isAvailable = MapManager.getInstance().isContentAvailable(cursor.getString(1),
                            isExternal);
                    if (!isAvailable && !cursor.getString(2).equalsIgnoreCase("0")) {
                        continue;
                    }
                    requiredDownloadSize += cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }

        return requiredDownloadSize;
    }
	
	/**
	 * Set from onUserDataResponse. processUpdates compares against it, and both registration paths
	 * send it.
	 */
	void setUserId(String userId) {
		this.userId = userId;
	}
	
	public FeatureChecker getProductHelper() {
		return productHelper;
	}
	
	public void setProducts(List<ChromiumProductInfo> products) {
		this.products = products;
	}
	
	public void setProductsLoaded(boolean productsLoaded) {
		this.productsLoaded = productsLoaded;
	}
	
	public LinearLayout getFrameContainer() {
		return frameContainer;
	}
	
	public Handler getRefreshHandler() {
		return refreshHandler;
	}
	
}
