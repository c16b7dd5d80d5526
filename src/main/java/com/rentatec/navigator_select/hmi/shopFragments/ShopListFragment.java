package com.rentatec.navigator_select.hmi.shopFragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.rentatec.navigator_select.http.chromium.ChromiumProductInfo;

import java.util.List;

/**
 * The store's product list. The hosting activity owns the products and the adapter that draws
 * them, and is told which product the user taps.
 */
public class ShopListFragment extends ListFragment {

    public interface ProductListCallback {
        List<ChromiumProductInfo> getProducts();

        BaseAdapter getAdapter();

        void onProductSelected(ChromiumProductInfo product);
    }

    private ProductListCallback callback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callback = (ProductListCallback) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListAdapter(callback.getAdapter());
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        callback.onProductSelected(callback.getProducts().get(position));
    }
}
