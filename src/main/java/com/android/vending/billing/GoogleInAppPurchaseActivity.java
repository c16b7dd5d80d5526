/*
 * Runs the in-app shop screen: it loads a product catalog from a bound service, asks the billing
 * helper for prices and purchases, mirrors each product's purchase state into the GoogleProducts
 * table, and shows a product list with an optional detail pane. Control flows from billing setup
 * in onCreate, to binding ChromiumService, to onServiceConnected requesting the catalog, to the
 * handler querying the inventory, and finally to refreshProductList, which writes table rows and
 * builds the fragments. Products that are purchased but not yet activated are gathered in two maps
 * keyed by product id. Those maps go to RegisterBuyedProductActivity when the user leaves the
 * screen or asks for an update, and that result decides whether extra content must be downloaded.
 * The static helpers read the same table, so other code can check ownership without opening this
 * screen.
 */
package com.android.vending.billing;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.util.BillingHelper;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.ProductDetails;
import com.android.vending.billing.util.ProductPrice;
import com.android.vending.billing.util.PurchaseData;
import com.android.vending.licensing.util.Base64;
import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.AppPermissionCheckActivity;
import com.rentatec.navigator_select.hmi.ExitApplicationActivity;
import com.rentatec.navigator_select.hmi.FeatureChecker;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.SelectDownloadModeActivity;
import com.rentatec.navigator_select.hmi.mapmanagement.MapManager;
import com.rentatec.navigator_select.hmi.shopFragments.ShopActivity;
import com.rentatec.navigator_select.hmi.shopFragments.ShopListFragment;
import com.rentatec.navigator_select.http.chromium.ChromiumProductInfo;
import com.rentatec.navigator_select.provider.DatabaseHelper;
import com.rentatec.navigator_select.provider.NaviContract;
import com.rentatec.navigator_select.service.CatalogCallbacks;
import com.rentatec.navigator_select.service.ChromiumService;
import com.rentatec.navigator_select.service.ChromiumServiceApi;
import com.rentatec.navigator_select.service.ServiceStatusCallbacks;
import com.rentatec.navigator_select.service.util.InstallDatabaseHelper;
import com.rentatec.navigator_select.util.GpsNmeaProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Serves as its own service connection, progress-dialog cancel listener, click listener for the
 * "?" row markers, BillingManager listener, and product source for ShopListFragment through
 * getProducts and getAdapter.
 */
public class GoogleInAppPurchaseActivity extends ShopActivity implements DialogInterface.OnCancelListener, ServiceConnection, View.OnClickListener, BillingManager.BillingListener, ShopListFragment.ProductListCallback {

    private static final String TAG = "GoogleInAppPurchaseAct.";

    /**
     * Starts as true and is overwritten in onCreate from NaviApp.isDebugStarted(). It is static so
     * that the static queryProductPurchased can read it.
     */
    private static boolean debugLogging = true;
    
    /**
     * Set by menu item 11 and by onClick. The next time a purchased, not-yet-activated item is put
     * into the maps, registration starts and the flag resets. If no item qualifies, it stays set
     * until one does. Being static, it is shared by every instance in the process.
     */
    private static boolean purchasePending = false;
    
    private LayoutInflater inflater;

    private NaviApp naviApp;

    private ContentResolver contentResolver;

    /**
     * The catalog after FeatureChecker filtering, replaced on each handler message 10. Adapter
     * rows, selectedPosition, price application and table inserts all index or iterate this one
     * list, so positions must stay in step with the adapter.
     */
    private List<ChromiumProductInfo> products = new ArrayList<ChromiumProductInfo>();

    private ProgressDialog progressDialog;

    /**
     * Maps a product id, as reported by billing, to the Base64 of its purchase JSON. Entries exist
     * only for purchased items that are not activated; both maps are passed whole to the
     * registration screen and cleared by the closing dialogs.
     */
    private final HashMap<String, String> purchaseJsonMap = new HashMap<String, String>();

    /**
     * Holds the purchase signature under the same key as purchaseJsonMap. registerPurchases needs
     * both maps to be non-empty.
     */
    private final HashMap<String, String> purchaseSignatureMap = new HashMap<String, String>();

    private FeatureChecker productManager;

    private ChromiumServiceApi chromiumService;
    /**
     * Set as soon as bindService is requested, not when the connection arrives, so onDestroy
     * unbinds even if onServiceConnected never ran.
     */
    private boolean serviceBound;

    /**
     * Projection for GoogleProducts queries. queryProductPurchased logs column 0 and reads
     * google_state by name, where 0 means owned and -1 means not owned.
     */
    private static String[] queryColumns = { "_id", "product_id", "google_state" };
    
    /**
     * Null when the inflated layout has no frag_container. In that case products open in
     * GoogleProductDetailsActivity instead of a side fragment, and every detail-pane step is
     * skipped.
     */
    private LinearLayout frameContainer;
    
    private LinearLayout listContainer;
    
    /**
     * The last product picked. It is put back into the detail pane by onStart and
     * onConfigurationChanged.
     */
    private ChromiumProductInfo selectedProduct;
    
    BillingHelper billingHelper;
    
    /**
     * The last inventory returned by the billing query. It is static, so it outlives a single
     * activity instance, and updateProductsState does nothing while it is still null.
     */
    private static Inventory inventory;
    
    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        ImageView icon;
        
        TextView title;
        
        TextView extraText;
        
        ImageView checkBox;
        
        TextView priceText;
    }

    /**
     * Called every time the purchase state of a product changes (purchased, canceled, refunded)
     * and provides the data of the purchase.
     */
    @Override
    public void onBillingData(PurchaseData purchaseData, ProductDetails productDetails) {
        
        // The id, state, signature and JSON all come from productDetails; purchaseData is not read
        // here.
        String itemId = productDetails.getProductId();
        int purchaseState = productDetails.getPurchaseState();    
        String signature = productDetails.getSignature();
        String json = productDetails.getJson();
            
        Log.d(TAG, "Billing V3 - GoogleInAppPurchaseActivity stateChanged PurchaseState : " + purchaseState + "." + "Json : " + json + "." + "Signature : " + signature );
        // The Base64 form of the JSON bytes (default charset) is what gets queued for
        // registration, not the raw JSON.
        String altJson = Base64.encode(json.getBytes()); // alternate Json
            
            // Every code that fromCode does not map to PURCHASED falls into the else branch, which
            // removes the item from the registration maps.
            BillingHelper.PurchaseState pS = BillingHelper.PurchaseState.fromCode(purchaseState);
            
            if ( pS == BillingHelper.PurchaseState.PURCHASED )
            {
                if ( debugLogging )
                    Log.d(TAG, "Product was purchased : " + itemId);
                
                Log.d(TAG, "Billing V3 - GoogleInAppPurchaseActivity stateChanged PURCHASED");
                
                // Writes google_state 0, the value queryProductPurchased treats as owned. The
                // update matches product_id exactly, and addProductsToDatabase stores ids in
                // lowercase.
                updatePurchaseState(contentResolver, itemId, 0);
                
                // isChromiumActivated drops any prefix up to the first dot and looks for a catalog
                // entry with the state "activated". Items that are already activated are not
                // queued for registration again.
                if(isChromiumActivated(itemId.toUpperCase(Locale.ROOT))== false)
                {
                    Log.d(TAG, "is not isChromiumActivated");
                    
                    if ( debugLogging )
                        Log.d(TAG, "Product was purchased and is not activated yet..add it to data map : " + itemId);
                    
                    purchaseJsonMap.put(itemId, altJson);
                    purchaseSignatureMap.put(itemId, signature );
                    
                    // An explicit update request (menu item or "?") registers right away through
                    // request 5. Without one, the maps wait until Back or Home calls
                    // registerPurchases.
                    if(purchasePending == true)
                    {
                        if(purchaseJsonMap.size() > 0 && purchaseSignatureMap.size() > 0)
                        {
                            registerPurchases();
                        }
                        
                        purchasePending = false;
                    }
                }
            }
            else
            {
                if ( debugLogging )
                    Log.d(TAG, "Product was canceled or refunded..remove it from data map : " + itemId);
                
                // Taking the item out of both maps keeps a canceled or refunded purchase from
                // being sent for registration. Writing -1 marks its row as not owned.
                purchaseJsonMap.remove(itemId);
                purchaseSignatureMap.remove(itemId);
                
                updatePurchaseState(contentResolver, itemId, -1);

                // Only the CANCELED and REFUNDED codes show an alert; any other non-purchased code
                // changes state silently.
                if(pS == BillingHelper.PurchaseState.CANCELED)
                {
                    showAlert(R.string.TXT_PURCHASE_CANCELED);
                }
                else
                if(pS == BillingHelper.PurchaseState.REFUNDED)
                {
                    showAlert(R.string.TXT_PURCHASE_REFUNDED);
                }
            }
         
            // Rows read isPurchasedKey from the table on every bind, so redrawing them shows the
            // state just written.
            adapter.notifyDataSetChanged();
            
            // The dialog must be gone before showProductFragment runs, because that method returns
            // early while the dialog is showing.
            if(progressDialog != null && progressDialog.isShowing())
            {
               progressDialog.dismiss(); 
            }
            
            if(frameContainer != null)
            {
               // In two-pane mode, the detail pane moves to the first product that is not owned
               // after the change.
               showProductFragment(findFirstUnpurchasedProduct()); 
            }
        }

    /**
     * Event type 100 is turned into handler message 12. That message runs only the deep-link step
     * of the handler, not the inventory query.
     */
    private final ServiceStatusCallbacks.ServiceStatusListener serviceListener = new ServiceStatusCallbacks.ServiceStatusListener() {

        @Override
        public void onServiceEvent(int type) throws RemoteException {
            switch (type) {
            case 100:
                Message msg = handler.obtainMessage(12);
                handler.sendMessage(msg);
                break;
            }
        }
    };

    /**
     * Created without an explicit Looper while the activity field initialises, so it handles
     * messages on the thread that built the activity. Only messages 10 and 12 are acted on.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if ((msg.what == 10) || (msg.what == 12)) {
                if (msg.what == 10) {
                    Log.d(TAG, " Handler mHandler ");

                    if (msg.obj != null) {
                        // For message 10, obj carries the catalog list posted by chromiumCallback.
                        // A null list becomes an empty list, so the loops below still run safely.
                        products = (List<ChromiumProductInfo>) msg.obj;

                    } else {

                        products = new ArrayList<ChromiumProductInfo>();
                    }
                    
                    //remove/exclude from list
                    products = productManager.filterProducts(products);                    
                    // SKUs are lowercased, matching the lowercase product_id values written to the
                    // table.
                    List<String> skuList = new ArrayList<String>();
                    
                    for (ChromiumProductInfo product : products)
                    {
                        skuList.add(product.getKey().toLowerCase(Locale.ROOT));
                    }                    
                    
                    // The result arrives in inventoryListener, which stores the inventory, applies
                    // prices and rebuilds the list.
                    billingHelper.queryInventory(true, skuList, null, inventoryListener);
                    
                } else if (msg.what == 12) {
                }
                
                // open the product passed in the start intent
                if (getIntent().hasExtra("shop_product_details")) {
                    // The shop_product_details extra selects the matching product for both message
                    // 10 and message 12. refreshProductList skips its own auto-selection when this
                    // extra is present, so the deep link is not overridden.
                    String productId = getIntent().getExtras().getString("shop_product_details");

                    openProductByKey(productId);
                }
            }
        }
    };

    /**
     * Results 100 and 101 hand the list to the handler, so the list is processed on the handler's
     * thread. Any other result ends loading and shows a confirmation whose request code later
     * drives onActivityResult.
     */
    CatalogCallbacks.CatalogListener chromiumCallback = new CatalogCallbacks.CatalogListener() {
        
        @Override
        public void onCatalogResult(int result, List<ChromiumProductInfo> products) throws RemoteException {
            switch (result) {
            case 100:
            case 101: {
                Message msg = handler.obtainMessage(10, products);
                handler.sendMessage(msg);

                break;
            }
            default:
                if(progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
                
                if(result == -2)
                {
                    // Request 3004 comes back as 301 (retry, which requests the catalog again
                    // through bindChromiumService) or 302 (cancel, which finishes the activity).
                    NaviApp.startTwoOptionsConfirm(GoogleInAppPurchaseActivity.this,    getString(R.string.TXT_ALERT_NO_NETWORK), getResources().getString( R.string.TXT_RETRY ),  301,  getResources().getString( R.string.TXT_BTN_CANCEL ),  302,  3004);               
                }
                else
                {
                    // Request 2 always ends in finish() in onActivityResult.
                    NaviApp.startConfirmById(GoogleInAppPurchaseActivity.this, R.string.TXT_COMMUNICATION_ERROR_INFOSCREEN, R.string.TXT_BTN_QUIT, 2);
                }
                break;
            }
        }
    };

    /**
     * On a failed query it shows a confirmation with request 1, which onActivityResult answers
     * with finish(). On success, prices must be applied before refreshProductList, so the list
     * draws with them.
     */
    BillingHelper.QueryInventoryFinishedListener inventoryListener = new BillingHelper.QueryInventoryFinishedListener() {

        @Override       
        public void onQueryFinished(PurchaseData p, Inventory inv) {
            Log.d(TAG, "Query inventory finished.");
            // Have we been disposed of in the meantime? If so, quit.
            if (billingHelper == null || p.isFailure())
            {
                NaviApp.startConfirmById(GoogleInAppPurchaseActivity.this, R.string.TXT_BILLING_NOT_SUPPORTED, R.string.TXT_BTN_OK, 1);
                return;
            }

            inventory = inv;           
            
            applyInventoryPrices();
            refreshProductList();
        }
    };
    
    /**
     * For each catalog product, sets the display price from the SKU details and then blanks it
     * when a purchase exists. Because the purchase check comes second, an owned product ends with
     * "" even if it has a price such as "4.99", and the adapter then hides its price.
     */
    private void applyInventoryPrices()
    {
        for(ChromiumProductInfo product : products)
        {
            ProductPrice price = inventory.getSkuDetails(product.getKey());
            
            if(price != null)
            {
                product.setDisplayPrice(price.getPrice());
            }
            
            ProductDetails pD = inventory.getPurchase(product.getKey());
            
            if(pD != null)
            {
                product.setDisplayPrice("");
            }
        }
    };
    
    
    /**
     * Syncs the table with the catalog and inventory, reports stray states, and redraws
     * everything. The two branches differ only in that an empty table may set the traffic upgrade
     * flag, while a non-empty table runs notifyPurchaseStates.
     */
    private void refreshProductList() {

        boolean hasStarterFeature, hasPremiumFeature;
        
        List<ChromiumProductInfo> userFeatures = NaviApp.loadChromiumProducts(this);
        hasStarterFeature = FeatureChecker.hasFeatureKey(userFeatures, "SELECT_STARTER");
        hasPremiumFeature = FeatureChecker.hasFeatureKey(userFeatures, "SELECT_PREMIUM");
        
        
        // The cursor covers every row in the table. A count of 0 means no product has been stored
        // yet.
        Cursor cursor = contentResolver.query(NaviContract.GoogleProducts.CONTENT_URI, queryColumns, null, null, null);
          
        if (cursor.getCount() == 0) {
            
            // Users who already own LIVE_TRAFFIC get traffic_upgrade_case. That flag makes the
            // adapter show the traffic row as checked and makes findFirstUnpurchasedProduct skip
            // it.
            if (FeatureChecker.hasFeature(userFeatures, "LIVE_TRAFFIC")) {
                SharedPreferences traffPref = getSharedPreferences("install_preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor tEd = traffPref.edit();
                tEd.putBoolean("traffic_upgrade_case", true).apply();
            }
            
            // For one specific app package, the FeatureChecker catalog is cleared. It is refilled
            // with the current products only when the user has neither the starter nor the premium
            // feature key.
            if ("com.rentatec.navigator_select_sony_eu".equalsIgnoreCase(NaviApp.getAppPackage())) {                
                productManager.clearCatalog();
            }
            
            if ("com.rentatec.navigator_select_sony_eu".equalsIgnoreCase(NaviApp.getAppPackage()) && !hasStarterFeature && !hasPremiumFeature) {
                productManager.updateCatalog(products);
            }
                
            // Missing rows must exist before updateProductsState runs, because updatePurchaseState
            // only updates rows and never inserts them.
            addProductsToDatabase();
            updateProductsState();

            adapter.notifyDataSetChanged();
                        
            if(progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
            
            // This branch closes the cursor itself. The other branch leaves that to the finally
            // block in notifyPurchaseStates.
            cursor.close();
            
        } else {
            
            if ("com.rentatec.navigator_select_sony_eu".equalsIgnoreCase(NaviApp.getAppPackage())) {                
                productManager.clearCatalog();
            }
            
            if ("com.rentatec.navigator_select_sony_eu".equalsIgnoreCase(NaviApp.getAppPackage()) && !hasStarterFeature && !hasPremiumFeature) {
                productManager.updateCatalog(products);
            }            
            
            addProductsToDatabase();
            updateProductsState();

            adapter.notifyDataSetChanged();
            // The cursor was opened before the state updates above. Any row still carrying a state
            // other than 0 or -1 is reset and reported here.
            notifyPurchaseStates(cursor);            
            adapter.notifyDataSetChanged();
            
            if(progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
            
        }
        
        // Called after the dialog is dismissed, because showShopList returns without adding
        // anything while the dialog is showing.
        showShopList();
        
        if((frameContainer != null) && (!getIntent().hasExtra("shop_product_details")))
        {
            showProductFragment(findFirstUnpurchasedProduct());   
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Static flag, so this also switches logging in the static queryProductPurchased.
        debugLogging = NaviApp.isDebugStarted();
        
        setContentView(R.layout.shop_list_fragment);
        
        naviApp = (NaviApp) getApplication();
        inflater = LayoutInflater.from(this);
        contentResolver = getContentResolver();
        productManager = FeatureChecker.getInstance(this);
        
        bindViews();
        
        // Registering here routes purchase state changes to onBillingData.
        BillingManager billManager = BillingManager.getInstance();        
        billManager.setListener(this);
        
        // The public key from NaviApp is handed to BillingHelper. The helper cannot be queried
        // until startSetup reports success.
        billingHelper = new BillingHelper(this, NaviApp.publicKey());

        // The listener is called once setup completes.
        billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(PurchaseData result) {
                Log.d(TAG, "Setup finished.");

                // Failure shows a confirmation with request 0, which onActivityResult turns into
                // finish().
                if (billingHelper == null || !result.isSuccess()) {
                    Log.d(TAG, "Billing V3 - setup finished NOT succesfull");
                    NaviApp.startConfirmById(GoogleInAppPurchaseActivity.this, R.string.TXT_BILLING_CANNOT_CONNECT, R.string.TXT_BTN_OK, 0);
                    return;
                }

                Log.d(TAG, "Billing V3 - setup finished succesfull");
                
                // The dialog is cancelable, and this activity is its cancel listener, so
                // cancelling calls onCancel, which cancels pending service requests.
                progressDialog = ProgressDialog.show(GoogleInAppPurchaseActivity.this, "", getString(R.string.TXT_CONNECT_TO_SERVER), true, true, GoogleInAppPurchaseActivity.this);
                // Binding is started only after billing setup succeeds. The catalog request
                // follows in onServiceConnected.
                bindService(new Intent(GoogleInAppPurchaseActivity.this, ChromiumService.class), GoogleInAppPurchaseActivity.this, Context.BIND_AUTO_CREATE);
                serviceBound = true;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        if (debugLogging)
            Log.d(TAG, "onStart");
        
        // The first showShopList call can be skipped while the progress dialog is up, so an empty
        // container is filled here.
        if(listContainer.getChildCount() == 0)
        {
           showShopList(); 
        }
        
        // Restores the last selection in two-pane mode. A null selectedProduct falls back to the
        // first unowned product inside showProductFragment.
        if((frameContainer != null) && (frameContainer.getChildCount() == 0))
        {
            showProductFragment(selectedProduct);            
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        
        if (debugLogging)
            Log.d(TAG, "onStop");
    }

    @Override
    protected void onPause() {
        super.onPause();
        
        if (debugLogging)
            Log.d(TAG, "onPause");
        
        // Stops GPS tracking only when the app asks for it and the static tracking flag shows
        // tracking is running.
        if (naviApp.shouldStartTracking() && GpsNmeaProvider.tracking) {
            naviApp.getGpsProvider().stopTracking();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        if (debugLogging)
            Log.d(TAG, "onResume");

        // Restarts tracking when it is off and the kernel is ready.
        if (!GpsNmeaProvider.tracking && naviApp.isKernelReady()) {
            naviApp.getGpsProvider().startTracking();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        if (debugLogging)
            Log.d(TAG, "onDestroy");
        
        // Dismissing here keeps the dialog from outliving its window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        
        // Unbinds whenever a bind was requested, connected or not.
        if (serviceBound) {
            // Unbinding follows the request flag rather than the connection, because Android
            // requires unbinding any binding that was requested.
            unbindService(this);
            serviceBound = false;
        }
        
        // After dispose, billingHelper is still non-null.
        billingHelper.dispose();
    }

    /**
     * Must run after every setContentView, because the container references belong to the layout
     * that was just inflated.
     */
    private void bindViews() {
        setToolbarTitle(R.string.TXT_GOOGLE_SHOP);
        frameContainer = (LinearLayout)findViewById(R.id.frag_container);
        listContainer = (LinearLayout)findViewById(R.id.list_frag_container);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // Inflating the layout again lets the configuration pick a layout with or without
        // frag_container. After that, both fragments are added again from the stored selection.
        setContentView(R.layout.shop_list_fragment);
        
        bindViews();
        showShopList();
        
        if(frameContainer != null)
        {
            showProductFragment(selectedProduct);
        }
    }
    
   
    /**
     * Adds up the long in column 0 of each contentlist row whose column 1 MapManager reports as
     * available, or whose column 2 equals "0". The cursor is closed in finally, even if the loop
     * throws.
     */
    private long getRequiredMapSize() {

        long size = 0;
        SQLiteDatabase db = InstallDatabaseHelper.getInstance(this).getReadableDatabase();
        Cursor cursor = null;
        
        cursor = db.query("contentlist", DatabaseHelper.contentColumns, null, null, null, null, null);
        
        try {

            if (cursor != null) {
                boolean mapManagerAccessIncluded = MapManager.getInstance().isExternalStorageUsed();
                while (cursor.moveToNext()) {
                    if ((MapManager.getInstance().isContentAvailable(cursor.getString(1), mapManagerAccessIncluded))
                            || (cursor.getString(2).equalsIgnoreCase("0"))) {
                        size += cursor.getLong(0);
                    }
                }
            }
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

        return size;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        Log.d(TAG, " onactivityresult requestCode " + requestCode + " result " + resultCode);

        // Request 110 comes from checkAdditionalContent.
        if (requestCode == 110) {
            if (resultCode == RESULT_OK) {

                Log.d(TAG, " required size " + getRequiredMapSize() + " map missing " + MapManager.getInstance().isMapMissing());
                // The no-download path needs a required size of 0 and MapManager reporting no
                // missing map. Any other result offers the download dialog.
                if ((getRequiredMapSize() == 0) && ((getRequiredMapSize() != 0) || !MapManager.getInstance().isMapMissing())) {

                    Log.d(TAG, " no need to download stuff");
                    
                    if(!isFinishing())
                    {
                       showActivatedOldDialog();
                    }
                } else {                 
                    
                    showAdditionalContentDialog();                    
                   
                }

            } else if (resultCode == 110001) {                
                
                // Result 110001 opens the exit screen with the download message under request
                // 1101.
                Intent intentDownloadFiles = new Intent(this, ExitApplicationActivity.class);
                intentDownloadFiles.putExtra("text_message", R.string.TXT_MESSAGE_MAP_MANAGEMENT_USE_FRESH_CLIENT);
                intentDownloadFiles.putExtra("text_button", R.string.TXT_BTN_NEXT);
                intentDownloadFiles.putExtra("download_files", "true");
                intentDownloadFiles.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(intentDownloadFiles, 1101);                
            }
        }

        // Requests 0, 1 and 2 are the setup, inventory and catalog error confirmations. Together
        // with a cancelled network retry, every one of them closes the shop.
        if (requestCode == 1 ||
            requestCode == 0 ||
            requestCode == 2 ||
            (requestCode == 3004 && resultCode == 302)) {

            finish();

        } else if (requestCode == 4) {
            // Request 4 comes from the details screen for the bonus product. Result 34 removes
            // that row and result 35 marks it activated; both use the selectedPosition stored by
            // onProductSelected.
            if (resultCode == 34) {
               
               products.remove(selectedPosition);
               adapter.notifyDataSetChanged();
               
               if(frameContainer != null)
               {
                   showProductFragment(findFirstUnpurchasedProduct());
               }               
               
            } else if (resultCode == 35) {
                                
                products.get(selectedPosition).setActivationState("activated");
                adapter.notifyDataSetChanged();
                
                if(frameContainer != null)
                {
                   showProductFragment(findFirstUnpurchasedProduct()); 
                }                
            }

        } else if (requestCode == 5) {
            // Request 5 is the registration screen. Cancel shows the no-network alert. OK either
            // checks for extra content or shows the activated dialog, and that dialog clears the
            // maps and closes the shop.
            if (resultCode == RESULT_CANCELED) {
                showAlert(R.string.TXT_ALERT_NO_NETWORK);

            } else if (resultCode == RESULT_OK) {
                if (needsAdditionalContent()) {
                    Log.d(TAG, "userNeedsAdditionalContent");

                    if (!isFinishing()) {
                        Log.d(TAG, "is not finishing");
                        checkAdditionalContent();
                    }

                } else {

                    Log.d(TAG, " ! userNeedsAdditionalContent");
                    if (!isFinishing()) {
                        showActivatedOldDialog();
                    }

                }
            }

        } else if (requestCode == 6) {
            // Any result other than cancel is passed through as this activity's result before
            // finishing.
            if (resultCode != RESULT_CANCELED) {
                setResult(resultCode);
                finish();
            }
            
        } else if (requestCode == 3004 && resultCode == 301) {
            // Retry asks the still-connected service for the catalog again, without binding anew.
            bindChromiumService();
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The catalog is requested as soon as the interface is available.
        chromiumService = ChromiumServiceApi.ChromiumServiceStub.asInterface(service);
        bindChromiumService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Clearing the reference keeps onCancel from calling a dead service.
        chromiumService = null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancels outstanding catalog requests when the user cancels the progress dialog. A
        // RemoteException is ignored, since the dialog is closing anyway.
        try {
            if (chromiumService != null) {
                chromiumService.cancelRequests();
            }
        } catch (RemoteException e) {}
    }

    private static boolean isProductPurchased(Context context, String productId) {
        return queryProductPurchased(context.getContentResolver(), productId);
    }

    private boolean isPurchasedKey(String productId) {
        return queryProductPurchased(contentResolver, productId);
    }

    /**
     * Lowercases the id, so "ABC" and "abc" find the same row. The product counts as owned only if
     * a row exists and its google_state is 0; no row or a null cursor returns false.
     */
    private static boolean queryProductPurchased(ContentResolver contentResolver, String productId) {
        boolean owned = false;
        Cursor cursor = null;

        String[] selectionArgs = new String[] { productId.toLowerCase(Locale.ROOT) };

        cursor = contentResolver.query(NaviContract.GoogleProducts.CONTENT_URI, queryColumns, "product_id =?", selectionArgs, null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    if ( debugLogging )
                        Log.d(TAG, "Product with id: " + cursor.getString(0));
                    owned = cursor.getInt(cursor.getColumnIndexOrThrow("google_state")) == 0;
                    if ( debugLogging )
                        Log.d(TAG, "Is purchased: " + owned);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return owned;
    }

    private boolean isChromiumActivated(String productId) {

        boolean activated = false;

        // Strips everything up to the first dot, so "EU.MAP_A" is compared as "MAP_A",
        // case-insensitively, against catalog keys. A product is activated only if a match has the
        // state "activated".
        int i = productId.indexOf(".");

        if (i != -1) {
            productId = productId.substring(i + 1);
        }

        for (ChromiumProductInfo p : products) {
            if (productId.equalsIgnoreCase(p.getKey()) && "activated".equals(p.getActivationState())) {
                activated = true;
                break;
            }
        }

        return activated;
    }

    /**
     * Inserts a lowercase row with google_state -1 for each catalog product that has no row yet,
     * leaving the bonus product out. Existing rows are left alone, so stored purchase states
     * survive a refresh.
     */
    private void addProductsToDatabase() {
        Log.d(TAG, "addProductsInDatabase");

        List<String> productKeys = new ArrayList<String>();

        for (ChromiumProductInfo p : products) {
            if (!"RENTATEC_ANDROID_SELECT_MN7_BONUS_FEATURES".equals(p.getKey())) {
                ContentValues cv = new ContentValues();
                cv.put("product_id", p.getKey().toLowerCase(Locale.ROOT));
                cv.put("google_state", -1);

                Cursor cursor = contentResolver.query(NaviContract.GoogleProducts.CONTENT_URI, null, "product_id =?", new String[] { p.getKey().toLowerCase(Locale.ROOT) }, null);

                if (cursor != null) {

                    if (cursor.getCount() == 0) {
                        contentResolver.insert(NaviContract.GoogleProducts.CONTENT_URI, cv);
                        Log.d(TAG, "addProductsInDatabase: " + p.getKey() + " " + p.getName() + " " + cv + " " + p.getExpirationDate());
                    }

                    cursor.close();
                }

            }
            
            // For one specific app package and product, an extra prefixed row is added.
            // isFreshMapEuPurchased reads that row.
            if ("RENTATEC_ANDROID_SELECT_MN7_FRESH_MAP_EU".equals(p.getKey()) && "com.rentatec.navigator_select_orange_at".equalsIgnoreCase(NaviApp.getAppPackage()))
            {
                ContentValues cv = new ContentValues();
                cv.put("product_id", "CHEAP.RENTATEC_ANDROID_SELECT_MN7_FRESH_MAP_EU".toLowerCase(Locale.ROOT));
                cv.put("google_state", -1);

                Cursor cursor = contentResolver.query(NaviContract.GoogleProducts.CONTENT_URI, null, "product_id =?", new String[] { "CHEAP.RENTATEC_ANDROID_SELECT_MN7_FRESH_MAP_EU".toLowerCase(Locale.ROOT) }, null);

                if (cursor != null) {
                    if (cursor.getCount() == 0) {
                        contentResolver.insert(NaviContract.GoogleProducts.CONTENT_URI, cv);
                        Log.d(TAG, "addProductsInDatabase ORANGE AT: " + p.getKey() + " " + p.getName() + " " + cv + " " + p.getExpirationDate());
                    }

                    cursor.close();
                }
            }
            
            // Likewise, a prefixed row is added for another specific package and product.
            // isLiveTrafficControlsPurchased reads it.
            if ("RENTATEC_ANDROID_SELECT_MN7_LIVE_MOBILE_TRAFFIC_CONTROLS".equals(p.getKey()) && "com.rentatec.navigator_checkout_italy".equalsIgnoreCase(NaviApp.getAppPackage()))
            {
                ContentValues cv = new ContentValues();
                cv.put("product_id", "CHEAP.RENTATEC_ANDROID_SELECT_MN7_LIVE_MOBILE_TRAFFIC_CONTROLS".toLowerCase(Locale.ROOT));
                cv.put("google_state", -1);

                Cursor cursor = contentResolver.query(NaviContract.GoogleProducts.CONTENT_URI, null, "product_id =?", new String[] { "CHEAP.RENTATEC_ANDROID_SELECT_MN7_LIVE_MOBILE_TRAFFIC_CONTROLS".toLowerCase(Locale.ROOT) }, null);

                if (cursor != null) {
                    if (cursor.getCount() == 0) {
                        contentResolver.insert(NaviContract.GoogleProducts.CONTENT_URI, cv);
                        Log.d(TAG, "addProductsInDatabase GC Italy and Iberia: " + p.getKey() + " " + p.getName() + " " + cv + " " + p.getExpirationDate());
                    }

                    cursor.close();
                }
            }
        }
        
    }

    /**
     * Updates only rows whose product_id equals productId exactly. When no row matches, nothing is
     * written and no row is created.
     */
    void updatePurchaseState(ContentResolver contentResolver, String productId, int state) {

        Log.d(TAG, "Billing V3 - GoogleInAppPurchaseActivity updatePurchaseStateOfProduct productId : " + productId + "." + "PurchaseState : " + state);

        String whereClause = "product_id =?";
        String[] selectionArgs = new String[] { productId };

        ContentValues values = new ContentValues();
        values.put("google_state", state);
        contentResolver.update(NaviContract.GoogleProducts.CONTENT_URI, values, whereClause, selectionArgs);
    }

    /**
     * Walks every purchase detail in the stored inventory with the same rules as onBillingData,
     * but without alerts or UI refresh. It returns early before the first inventory arrives or
     * before onCreate has set the resolver.
     */
    void updateProductsState() {

        String altjson;
        String itemId;
        
        if(inventory == null || contentResolver == null)
        {
         return ;   
        }

        for (ProductDetails details : inventory.getAllDetails())
        {
            BillingHelper.PurchaseState pS = BillingHelper.PurchaseState.fromCode(details.getPurchaseState());
            itemId = details.getProductId();
            
            if ( pS == BillingHelper.PurchaseState.PURCHASED )
            {
                updatePurchaseState(contentResolver, itemId, 0);
                
                if(isChromiumActivated(itemId.toUpperCase(Locale.ROOT))== false)
                {
                    Log.d(TAG, "Billing V3 - GoogleInAppPurchaseActivity updateProductsStateInDataBase item added for registration : " + itemId);
                    
                    // Encoded the same way as in onBillingData, so registration gets one
                    // consistent format from either path.
                    altjson = Base64.encode(details.getJson().getBytes()); // alternate Json
                    
                    purchaseJsonMap.put(itemId, altjson);
                    purchaseSignatureMap.put(itemId, details.getSignature() );
                    
                    if(purchasePending == true)
                    {
                        if(purchaseJsonMap.size() > 0 && purchaseSignatureMap.size() > 0)
                        {
                            registerPurchases();
                        }                            
                        
                        purchasePending = false;
                    }
                }
            }
            else
            {
                // Non-purchased states are removed from the maps and marked -1 in the table.
                purchaseJsonMap.remove(itemId);
                purchaseSignatureMap.remove(itemId);
                
                updatePurchaseState(contentResolver, itemId, -1);
            }
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Item id 11 is matched in onOptionsItemSelected.
        menu.add(0, 11, 0, R.string.TXT_UPDATE_SHOP_CART);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        
        case 11:
            // Setting the flag before walking the inventory makes the first purchased, unactivated
            // item start registration at once.
            purchasePending = true;
            updateProductsState();
            break;
        case android.R.id.home:
            // Home either starts registration or, when nothing is queued, finishes with RESULT_OK.
            registerPurchases();
            break;
        default:
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back runs the same registration step before the default key handling.
            registerPurchases();
        }

        return super.onKeyDown(keyCode, event);
    };

    /**
     * Resets every row whose state is neither 0 nor -1 back to -1, and shows at most one alert per
     * kind for each call. For example, rows with states 1, 1 and 2 produce one canceled alert and
     * one refunded alert, and all three rows become -1. The cursor is always closed here.
     */
    private void notifyPurchaseStates(Cursor cursor) {
        try {
            if (cursor != null && cursor.moveToFirst()) {
                boolean refunded = true;
                boolean canceled = true;
                do {
                    int state = cursor.getInt(cursor.getColumnIndexOrThrow("google_state"));

                    if (state != 0 && state != -1) {
                        String productId = cursor.getString(cursor.getColumnIndexOrThrow("product_id"));
                        ResponseHandler.updateProductState(contentResolver, productId, -1);

                        if (state == 1 && canceled) {
                            showAlert(R.string.TXT_PURCHASE_CANCELED);
                            canceled = false;
                        } else if (state == 2 && refunded) {
                            showAlert(R.string.TXT_PURCHASE_REFUNDED);
                            refunded = false;
                        }
                    }

                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * With both maps non-empty, it passes them as HashMap extras to the registration screen under
     * request 5. Otherwise it finishes with RESULT_OK, so leaving the shop with nothing queued
     * just closes it.
     */
    private void registerPurchases() {
        
        if(purchaseJsonMap.size() > 0 && purchaseSignatureMap.size() > 0)
        {
            Log.d(TAG, "register products");
            
            Log.d(TAG, "Billing V3 - GoogleInAppPurchaseActivity registerProducts ");
            
            Intent intent = new Intent(this, RegisterBuyedProductActivity.class);
            intent.putExtra("json", purchaseJsonMap);
            intent.putExtra("signature", purchaseSignatureMap);
    
            Log.d(TAG, "Market data is " + purchaseJsonMap + "  Signature is " + purchaseSignatureMap);
            startActivityForResult(intent, 5);
        }
        else
        {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void bindChromiumService() {        
        try {
            // Needs chromiumService to be connected. A RemoteException logs the error and closes
            // the shop.
            chromiumService.requestCatalog("android_market", chromiumCallback);
        }
        catch (RemoteException e)
        {
            Log.e(TAG, "ChromiumService error", e);
            finish();
        }
    }

    /**
     * Returns true when any queued product id, uppercased, is an additional feature according to
     * FeatureChecker. For one specific app package it always returns false. Callers must ask
     * before the maps are cleared.
     */
    private boolean needsAdditionalContent() {
        if (!"com.rentatec.navigator_select_sony_eu".equals(NaviApp.getAppPackage())) {
            for (String productId : purchaseJsonMap.keySet())
                if (FeatureChecker.isAdditionalFeature(productId.toUpperCase(Locale.ROOT)))
                    return true;
        }

        return false;
    }

    private void checkAdditionalContent() {

        Log.d(TAG, "checkForAdditionalContent");

        Intent intent = new Intent(this, AppPermissionCheckActivity.class);
        // The discover-content action is answered under request 110.
        intent.setAction("android.intent.action.rentatec.ACTION_CHROMIUM_DISCOVER_CONTENT");
        
        if (intent.hasExtra("download_files")) {
            intent.putExtra("download_files", true);
        }
        
        startActivityForResult(intent, 110);
    }

    private void showAdditionalContentDialog() {

        // Built on the UI thread. OK opens the download mode screen, clears both maps so nothing
        // is registered twice, and finishes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "showAdditionalContentMessage");

                String message = getString(R.string.TXT_ADDITIONAL_CONTENT_DOWNLOAD) + "\n" + getString(R.string.TXT_OPEN_MAPMANAGER_LATER);
                
                AlertDialog.Builder builder = new AlertDialog.Builder(GoogleInAppPurchaseActivity.this);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.TXT_BTN_OK, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(GoogleInAppPurchaseActivity.this, SelectDownloadModeActivity.class);
                        intent.putExtra("download_files", true);
                        intent.putExtra("exit_application", 1);
                        startActivity(intent);

                        if (purchaseJsonMap != null)
                            purchaseJsonMap.clear();

                        if (purchaseSignatureMap != null)
                            purchaseSignatureMap.clear();

                        finish();
                    }
                });
                builder.show();
            }
        });
    }

    private void showAlert(final int resId) {
        
        // runOnUiThread runs at once on the UI thread and posts from any other thread, so callers
        // may be on any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(GoogleInAppPurchaseActivity.this);
                builder.setMessage(resId);
                builder.setPositiveButton(R.string.TXT_BTN_OK, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Reached from the "?" marker on a purchased but unactivated row. It re-walks the
        // inventory with registration armed.
        purchasePending = true;
        updateProductsState(); 
    }

    private void showActivatedOldDialog() {

        // Shown when no extra content is needed. OK clears both maps and closes the shop.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(GoogleInAppPurchaseActivity.this);
                builder.setMessage(R.string.TXT_PRODUCT_ACTIVATED_OLD_01);
                builder.setPositiveButton(R.string.TXT_BTN_OK, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (purchaseJsonMap != null)
                            purchaseJsonMap.clear();

                        if (purchaseSignatureMap != null)
                            purchaseSignatureMap.clear();

                        finish();
                    }
                });
                builder.show();
            }
        });
    }

    @Override
    public void onProductSelected(ChromiumProductInfo product) {
        // The position is taken from the current products list, so it holds only until that list
        // is replaced.
        selectedPosition = products.indexOf(product);
        selectedProduct = product;
        
        if(frameContainer != null)
        {
           adapter.notifyDataSetChanged();
           showProductFragment(product);
        }
        else
        {
            Intent intent = new Intent(this, GoogleProductDetailsActivity.class);
            intent.putExtra("google_product", product);

            // The bonus product opens under request 4, whose results 34 and 35 onActivityResult
            // handles. Other products open under request 3.
            if ("RENTATEC_ANDROID_SELECT_MN7_BONUS_FEATURES".equals(product.getKey())) {
                startActivityForResult(intent, 4);

            } else {
                startActivityForResult(intent, 3);
            }
        }
        
    }

    /**
     * Compares keys without case. Every match is selected in turn, so the last match ends up
     * shown.
     */
    public void openProductByKey(String key) {
        for (ChromiumProductInfo product : products) {
            if (product.getKey().equalsIgnoreCase(key)) {
                onProductSelected(product);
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

    private final BaseAdapter adapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows are inflated once and their views cached in a ViewHolder. Recycled rows
            // reuse the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.shop_list_item, null);
                ViewHolder holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.image);
                holder.title = (TextView) convertView.findViewById(R.id.text);
                holder.extraText = (TextView) convertView.findViewById(R.id.text_extra);
                holder.checkBox = (ImageView) convertView.findViewById(R.id.checkbox);
                holder.priceText = (TextView) convertView.findViewById(R.id.textView_price);

                convertView.setTag(holder);
            }

            final ViewHolder holder = (ViewHolder) convertView.getTag();
            
            //Highlight first unpurchased product on list
            if (frameContainer != null)
            {
                // With no selection yet, the first unowned product is highlighted, or row 0 if
                // every product is owned.
                if (selectedPosition == -1)
                {
                    ChromiumProductInfo selProd = findFirstUnpurchasedProduct();
                    
                    if (selProd != null)  selectedPosition = products.indexOf(selProd);
                    else selectedPosition = 0;
                }
                        
                if(selectedPosition == position)
                {
                    convertView.setBackgroundColor(getResources().getColor(R.color.light_orange)); 
                }
                else
                {
                    convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_selector_background));
                }
            }

            final ChromiumProductInfo product = products.get(position);

            // A blank display price, set by applyInventoryPrices for owned products, hides the
            // price.
            if (!TextUtils.isEmpty(product.getDisplayPrice())) {
                    
                    if(product.getActivationState() != "activated")
                    {
                        holder.priceText.setText(product.getDisplayPrice());
                        holder.priceText.setVisibility(View.VISIBLE);
                    }

            } else {
                 holder.priceText.setVisibility(View.GONE);
            }

            
            if (product != null) {
                // Both markers are hidden first because rows are recycled. The rules below switch
                // one back on only when it applies.
                holder.extraText.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.GONE);
                
                if (holder.title != null) {                    
                    if("RENTATEC_ANDROID_SELECT_MN7_LIVE_TRAFFIC".equals(product.getKey()) && "com.rentatec.navigator_checkout_aus".equals(NaviApp.getAppPackage())) {
                        holder.title.setText(getResources().getString(R.string.TXT_TRAFFIC_AUS_TITLE));
                    }
                    else if("RENTATEC_ANDROID_SELECT_MN7_BONUS_FEATURES".equals(product.getKey())) {                                           
                        
                        holder.title.setText(product.getName());
                        
                    }
                    else {
                        
                        // Titles come from FeatureChecker.titleResIds. Keys missing from that map
                        // show a single space.
                        if(FeatureChecker.titleResIds.containsKey(product.getKey())) {
                            holder.title.setText(FeatureChecker.titleResIds.get(product.getKey()));
                        }
                        else {
                            holder.title.setText(" ");
                        }                                               
                    }                    
                }

                
                holder.icon.setVisibility(View.VISIBLE);
                
                // Keys without an icon in FeatureChecker.iconResIds fall back to the map upgrade
                // icon.
                if(FeatureChecker.iconResIds.containsKey(product.getKey())) {
                    holder.icon.setImageResource(FeatureChecker.iconResIds.get(product.getKey()));
                }
                else {
                    holder.icon.setImageResource(R.drawable.select_map_upgrade);
                }                                
                
                if (debugLogging)
                {
                    Log.d(TAG, "Product key: " + product.getKey());
                    Log.d(TAG, "Product activation state: " + product.getActivationState());
                }
                
                // For ordinary products the first matching rule wins, in this order: the traffic
                // upgrade case (except in one package), activated and owned, "buy" but owned (the
                // clickable "?"), the one-package activated-but-unowned map, and activated with a
                // promo code. The three excluded keys are checked only when they are activated.
                if (!"RENTATEC_ANDROID_SELECT_MN7_BONUS_FEATURES".equals(product.getKey())
                        && !"RENTATEC_ANDROID_SELECT_MN7_LIVE_MOBILE_TRAFFIC_CONTROLS_PREMIUM".equals(product.getKey())
                        && !"RENTATEC_ANDROID_SELECT_MN7_LIVE_MOBILE_TRAFFIC_CONTROLS".equals(product.getKey())) {

                    //Put the traffic package in the list as checked if the user does not need a traffic package
                    if (GoogleInAppPurchaseActivity.this.getSharedPreferences("install_preferences", Context.MODE_PRIVATE).getBoolean("traffic_upgrade_case", false)
                        && "RENTATEC_ANDROID_SELECT_MN7_LIVE_TRAFFIC".equals(product.getKey()) && !"com.rentatec.navigator_select_sony_eu".equalsIgnoreCase(NaviApp.getAppPackage())) {
                        if ( debugLogging )
                            Log.d(TAG, "Display Traffic package as checked...since upgrade case");
                        holder.checkBox.setVisibility(View.VISIBLE);

                    } else if ("activated".equals(product.getActivationState()) && isPurchasedKey(product.getKey())) {
                        if ( debugLogging )
                            Log.d(TAG, "Display item as checked...item is purchased");
                        
                        holder.checkBox.setVisibility(View.VISIBLE);
                        
                    } else if("buy".equals(product.getActivationState()) && isPurchasedKey(product.getKey())) {
                        
                        holder.extraText.setVisibility(View.VISIBLE);
                        holder.extraText.setText("?");
                        holder.extraText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18); 
                        holder.extraText.setOnClickListener(GoogleInAppPurchaseActivity.this);
                        
                    } else if ("com.rentatec.navigator_select_orange_at".equalsIgnoreCase(NaviApp.getAppPackage())
                            && "activated".equals(product.getActivationState()) && !isPurchasedKey(product.getKey())
                            && product.getKey().equalsIgnoreCase("RENTATEC_ANDROID_SELECT_MN7_FRESH_MAP_EU")) {
                        
                        holder.checkBox.setVisibility(View.VISIBLE);                        
                        
                    } else if ("activated".equals(product.getActivationState()) && getSharedPreferences("install_preferences", Context.MODE_PRIVATE).getString("APPLICATION_TYPE", "").equals("PROMO_CODE_USED") ) {                     
                        
                        holder.checkBox.setVisibility(View.VISIBLE);                        
                    }
                    
                } else if ("activated".equals(product.getActivationState())) {
                    holder.checkBox.setVisibility(View.VISIBLE);
                }
            }

            return convertView;
        }

        @Override
        public long getItemId(int i)

        {
            // The position doubles as the id, since rows have no stable key.
            return i;
        }

        @Override
        public Object getItem(int i) {

            if (products != null) {
                return products.get(i);
            }
            return null;
        }

        @Override
        public int getCount() {

            // The count follows products, so the list must be notified whenever products changes.
            if (products != null) {
                return products.size();
            }
            return 0;
        }
    };
    
    /**
     * Returns the first catalog product, in list order, whose table row is not owned, skipping the
     * traffic product in the upgrade case. It returns null when all are owned. Products with no
     * row count as unowned, and every call queries the table once per product.
     */
    private ChromiumProductInfo findFirstUnpurchasedProduct() {
        SharedPreferences sharedPrefs = getSharedPreferences("install_preferences", Context.MODE_PRIVATE);
        
        for(ChromiumProductInfo product : products) {
            
            if("RENTATEC_ANDROID_SELECT_MN7_LIVE_TRAFFIC".equals(product.getKey()) && sharedPrefs.getBoolean("traffic_upgrade_case", false)) {
                continue;
            }
            else {
                
                if(!isPurchasedKey(product.getKey())) {
                    return product;
                }
            }
        }
        
        return null;
    }
    
    private void showProductFragment(ChromiumProductInfo item) {
        
        // Does nothing while loading is in progress; refreshProductList calls again afterwards.
        if(progressDialog != null && progressDialog.isShowing()) {
                 return;
        }
        
        // A null item falls back to the first unowned product. If that is null too, the pane keeps
        // its current content.
        if(item == null)
        {
            item = findFirstUnpurchasedProduct();
        }
        
        Fragment frag = null;
        
        if(item != null)
        {
            frag = new ProductBuyFragment(item);
        }
        
        if(frag == null)
        {
            return;
        }
        
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tr = fm.beginTransaction();
        
        // Replaces an existing fragment, or adds one to an empty container.
        if(frameContainer.getChildCount() > 0) {
            tr.replace(R.id.frag_container, frag);
        }
        else {
            tr.add(R.id.frag_container, frag);
        }
        
        try {
            tr.commit();
        }
        catch(IllegalStateException ex) {
            if(debugLogging) {
                Log.e(TAG, "Error on commit: " + ex.getMessage());
            }
        }        
    }
    
    private void showShopList() {
        
        if(progressDialog != null && progressDialog.isShowing()) {
                 return;
        }
        
        // A new list fragment is created each time. It gets its data from getProducts and
        // getAdapter.
        ShopListFragment item = new ShopListFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tr = fm.beginTransaction();
        
        if(listContainer.getChildCount() > 0) {
            tr.replace(R.id.list_frag_container, item);
        }
        else {
            tr.add(R.id.list_frag_container, item);
        }        
        
        try {
            tr.commit();
        }
        catch(IllegalStateException ex) {
            if(debugLogging) {
                Log.e(TAG, "Error on commit: " + ex.getMessage());
            }
        }         
    }
    
    /**
     * Reads the prefixed row that addProductsToDatabase creates only for one specific package and
     * product.
     */
    public static boolean isFreshMapEuPurchased(Context context) {
        return isProductPurchased(context, "CHEAP.RENTATEC_ANDROID_SELECT_MN7_FRESH_MAP_EU".toLowerCase(Locale.ROOT));
    }

    /**
     * Reads the other prefixed row that addProductsToDatabase creates.
     */
    public static boolean isLiveTrafficControlsPurchased(Context context) {
        return isProductPurchased(context, "CHEAP.RENTATEC_ANDROID_SELECT_MN7_LIVE_MOBILE_TRAFFIC_CONTROLS".toLowerCase(Locale.ROOT));
    }

    /**
     * Stores 0 in subscription_purchase_state when any of the five subscription ids is owned, and
     * -1 otherwise, the same convention the table uses.
     */
    public static void updateSubscriptionState(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("install_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        if (isProductPurchased(context, "com.RENTATEC_ANDROID_SELECT_MN7_EU_FULL_SUBSCRIPTION".toLowerCase(Locale.ROOT)) ||
            isProductPurchased(context, "com.RENTATEC_ANDROID_SELECT_MN7_NA_FULL_SUBSCRIPTION".toLowerCase(Locale.ROOT)) ||
            isProductPurchased(context,"RENTATEC_ANDROID_SELECT_MN7_AU_FULL_SUBSCRIPTION".toLowerCase(Locale.ROOT)) ||
            isProductPurchased(context,"RENTATEC_ANDROID_SELECT_MN7_ZAF_FULL_SUBSCRIPTION".toLowerCase(Locale.ROOT)) ||
            isProductPurchased(context,"RENTATEC_ANDROID_SELECT_MN7_SA_FULL_SUBSCRIPTION".toLowerCase(Locale.ROOT))) {
                editor.putInt("subscription_purchase_state", 0).apply();
            Log.d(TAG, "  SUBSCRIPTION IS ACTIVE");
        } else {
            editor.putInt("subscription_purchase_state", -1).apply();
            Log.d(TAG, "  SUBSCRIPTION IS NOT ACTIVE");
        }
    }
    
    /**
     * True if any of the five id variants of this product, with or without a region prefix, is
     * owned.
     */
    public static boolean isStarterOperatorBound(Context context) {
        return isProductPurchased(context, "RENTATEC_ANDROID_SELECT_MN7_STARTER_OPERATOR_BOUND_SONY".toLowerCase(Locale.ROOT)) ||
               isProductPurchased(context, "na.RENTATEC_ANDROID_SELECT_MN7_STARTER_OPERATOR_BOUND_SONY".toLowerCase(Locale.ROOT)) ||
               isProductPurchased(context, "sam.RENTATEC_ANDROID_SELECT_MN7_STARTER_OPERATOR_BOUND_SONY".toLowerCase(Locale.ROOT)) ||
               isProductPurchased(context, "pac.RENTATEC_ANDROID_SELECT_MN7_STARTER_OPERATOR_BOUND_SONY".toLowerCase(Locale.ROOT)) ||
               isProductPurchased(context, "zaf.RENTATEC_ANDROID_SELECT_MN7_STARTER_OPERATOR_BOUND_SONY".toLowerCase(Locale.ROOT));
    }
}
