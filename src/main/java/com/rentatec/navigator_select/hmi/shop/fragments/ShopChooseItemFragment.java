package com.rentatec.navigator_select.hmi.shop.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.vending.billing.BillingManager;
import com.android.vending.billing.util.BillingHelper;
import com.android.vending.billing.util.ProductDetails;
import com.android.vending.billing.util.PurchaseData;
import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.shop.callbacks.ShopBillingProvider;
import com.rentatec.navigator_select.hmi.shop.callbacks.ShopItemProvider;
import com.rentatec.navigator_select.hmi.shop.items.ShopItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The subscription shop's item list: each item with its price, or a check mark once bought.
 * Choosing an item that is not bought starts its purchase (its group is the billing item type); a
 * finished purchase is handed to BillingManager, whose listener, the shop screen, registers it; one
 * that billing cannot take says so, as the other shops do.
 */
public class ShopChooseItemFragment extends ListFragment {

    /** The shop screen passes the billing result of this request code on to the billing helper. */
    private static final int PURCHASE_REQUEST = 1;

    private List<ShopItem> items = new ArrayList<ShopItem>();

    private final BillingHelper.OnPurchaseFinishedListener purchaseListener = new BillingHelper.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(PurchaseData result, ProductDetails purchase) {
            if (result.isSuccess()) {
                BillingManager.getInstance().dispatchData(result, purchase);
            } else if (getActivity() != null && (result.getResponse() == -1008
                    || result.getResponse() == 3 || result.getResponse() == 4)) {
                NaviApp.startConfirmById(getActivity(), R.string.TXT_BILLING_NOT_SUPPORTED, R.string.TXT_BTN_OK, PURCHASE_REQUEST);
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadLists();
    }

    /** Shows the shop screen's current items again. */
    public void loadLists() {
        if (getActivity() == null) {
            return;
        }
        items = ((ShopItemProvider) getActivity()).getShopItems(null);
        List<String> rows = new ArrayList<String>();
        for (ShopItem item : items) {
            String state = item.isPurchased() ? "\u2713" : item.getPrice();
            rows.add(state == null ? item.getTitle() : item.getTitle() + "  " + state);
        }
        setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        ShopItem item = items.get(position);
        if (!item.isPurchased()) {
            item.setSelected(true);
            ((ShopBillingProvider) getActivity()).getBillingHelper().launchPurchaseFlow(getActivity(),
                    item.getProductId(), item.getGroup(), PURCHASE_REQUEST, purchaseListener, "");
        }
    }
}
