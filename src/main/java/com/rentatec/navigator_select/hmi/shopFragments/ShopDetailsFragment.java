package com.rentatec.navigator_select.hmi.shopFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.http.chromium.ChromiumProductInfo;

/**
 * Details of one store product with its buy button. Subclasses fill the views in initViews and
 * handle the button's click.
 */
public abstract class ShopDetailsFragment extends Fragment implements View.OnClickListener {

    protected ChromiumProductInfo mProduct;

    protected View mRoot;

    public ShopDetailsFragment(ChromiumProductInfo product) {
        mProduct = product;
    }

    public ShopDetailsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.shop_product_details, container, false);
        return mRoot;
    }

    protected abstract void initViews();
}
