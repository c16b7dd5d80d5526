/*
 * Binds to ChromiumService on creation and keeps the binding until onDestroy. Once connected, it
 * asks the service for the "android_market" catalog and shows the answer either as a product list
 * or as a message in the empty view. The catalog listener posts its result through uiHandler, so
 * the views only change on the activity's thread. A click opens GoogleProductDetailsActivity for
 * that product, and a RESULT_OK from it becomes this screen's result 1.
 */
package com.rentatec.navigator_select.hmi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.GoogleProductDetailsActivity;
import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.http.chromium.ChromiumProductInfo;
import com.rentatec.navigator_select.service.CatalogCallbacks;
import com.rentatec.navigator_select.service.ChromiumService;
import com.rentatec.navigator_select.service.ChromiumServiceApi;

import java.util.List;

/**
 * The product list of the trial screen's buy button: the catalog that the server answers (name,
 * description and price of each product). A product opens its details, whose buy button goes
 * through the store's billing. A purchase ends this screen with result 1, which closes the trial
 * screen too; Back returns to it.
 */
public class TmoProductListActivity extends NavigatorBaseActivity implements ServiceConnection {

    private static final int REQUEST_PRODUCT = 1;

    /**
     * Set when the service connects and cleared when it disconnects; the catalog request is its
     * only use here.
     */
    private ChromiumServiceApi chromiumService;
    private ListView list;
    private TextView empty;
    /**
     * Created with the activity, so it posts to the main looper.
     */
    private final Handler uiHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_list);
        setToolbarTitle(getTitleId());
        setToolbarNavigationType(ToolbarNavigationType.BACK);
        list = (ListView) findViewById(R.id.product_list);
        empty = (TextView) findViewById(R.id.product_list_empty);
        // BIND_AUTO_CREATE starts the service if needed; the catalog request waits for
        // onServiceConnected.
        bindService(new Intent(this, ChromiumService.class), this, Context.BIND_AUTO_CREATE);
    }

    /** The title of the toolbar. */
    protected int getTitleId() {
        // Overridable, so the same screen can carry another toolbar title.
        return R.string.TXT_TRIAL_BUY;
    }

    @Override
    protected void onDestroy() {
        // Unbinds the same connection object that onCreate bound, before the base class tears the
        // activity down.
        unbindService(this);
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        chromiumService = ChromiumServiceApi.ChromiumServiceStub.asInterface(service);
        try {
            // catalogListener is a field initialised at construction, so it already exists when
            // the connection arrives.
            chromiumService.requestCatalog("android_market", catalogListener);
        } catch (RemoteException e) {
            Log.e("TmoProductListActivity", "ChromiumService error", e);
            // A failed remote call shows the no-products message in place of the list.
            showMessage(R.string.TXT_NO_PRODUCTS);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        chromiumService = null;
    }

    private final CatalogCallbacks.CatalogListener catalogListener = new CatalogCallbacks.CatalogListener() {
        @Override
        public void onCatalogResult(final int result, final List<ChromiumProductInfo> products) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only results 100 or 101 with at least one product fill the list. Example:
                    // result 100 with an empty list shows TXT_NO_PRODUCTS, and result -2 shows the
                    // no-network text.
                    if ((result == 100 || result == 101) && products != null && !products.isEmpty()) {
                        showProducts(products);
                    } else {
                        showMessage(result == -2 ? R.string.TXT_ALERT_NO_NETWORK : R.string.TXT_NO_PRODUCTS);
                    }
                }
            });
        }
    };

    private void showMessage(int textId) {
        empty.setText(textId);
        empty.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);
    }

    private void showProducts(final List<ChromiumProductInfo> products) {
        empty.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);
        // super.getView inflates or recycles the row and writes the item's toString into text1.
        // Here that text is overwritten with the name, plus the display price in parentheses when
        // one exists, and text2 gets the description.
        list.setAdapter(new ArrayAdapter<ChromiumProductInfo>(this, android.R.layout.simple_list_item_2, android.R.id.text1, products) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ChromiumProductInfo product = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(product.getDisplayPrice() == null
                        ? product.getName() : product.getName() + " (" + product.getDisplayPrice() + ")");
                ((TextView) row.findViewById(android.R.id.text2)).setText(product.getDescription());
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter shows, and that product is handed
                // on under "google_product".
                startActivityForResult(new Intent(TmoProductListActivity.this, GoogleProductDetailsActivity.class)
                        .putExtra("google_product", products.get(position)), REQUEST_PRODUCT);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful details screen ends this one; a cancelled one leaves the list open.
        if (requestCode == REQUEST_PRODUCT && resultCode == RESULT_OK) {
            setResult(1);
            finish();
        }
    }
}
