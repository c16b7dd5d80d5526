/*
 * Fills the shared shop details layout for one product and handles its buy button. newInstance
 * stores the product under "product" in the fragment arguments, and onCreate copies it into
 * mProduct. onCreateView lets the parent build mRoot, then calls initViews to set the title,
 * description, images and button from the product key and the FeatureChecker lookup tables. A buy
 * click takes one of several paths by key: a store listing, the marketing input screen, or an
 * in-app purchase.
 */
package com.android.vending.amazon_billing;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.device.iap.PurchasingService;
import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.FeatureChecker;
import com.rentatec.navigator_select.hmi.select.MarketingInputActivity;
import com.rentatec.navigator_select.hmi.shopFragments.ShopDetailsFragment;
import com.rentatec.navigator_select.http.chromium.ChromiumProductInfo;
import com.rentatec.navigator_select.util.images.SkinPaths;
import com.rentatec.navigator_select.util.images.BitmapCache;

import java.io.File;

public class AmazonProductDetailsFragment extends ShopDetailsFragment {

/**
 * Passing the product through the arguments bundle rather than a constructor lets the framework
 * restore it if the fragment is recreated.
 */
public static AmazonProductDetailsFragment newInstance(ChromiumProductInfo product) {
        AmazonProductDetailsFragment fragment = new AmazonProductDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable("product", product);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An mProduct that is already set is not replaced. The arguments are read only when they
        // exist and contain the key.
        if (mProduct == null && getArguments() != null && getArguments().containsKey("product")) {
            mProduct = getArguments().getParcelable("product");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent must have inflated mRoot before initViews runs, because initViews looks up
        // every view through mRoot.
        super.onCreateView(inflater, container, savedInstanceState);
        initViews();
        return mRoot;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The button is only wired here when initViews got far enough to call
            // setOnClickListener. A click with no product does nothing.
            case R.id.buy_button:
                if (mProduct != null) {
                    if ("RENTATEC_ANDROID_SELECT_MN7_NA_APK".equals(mProduct.getKey())) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.rentatec.navigator_checkout_na")));
                    } else if ("RENTATEC_ANDROID_SELECT_MN7_EU_EPK".equals(mProduct.getKey())) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.rentatec.navigator_checkout_eu40")));
                    } else if ("RENTATEC_ANDROID_SELECT_MN7_BONUS_FEATURES".equals(mProduct.getKey())) { // select
                                                                                                        // bonus
                                                                                                        // features
                        startActivityForResult(new Intent(getActivity(), MarketingInputActivity.class), 6);
                    } else {
                        // For all other keys the host details activity is finished first, and then
                        // the in-app purchase for mProduct's key is started.
                        if (getActivity() instanceof AmazonProductDetailsActivity) {
                            getActivity().finish();
                        }
                        PurchasingService.purchase(mProduct.getKey());
                    }
                }
                break;
        }
    }

    @Override
    protected void initViews() {
        // With no product, or an empty key, the layout keeps its defaults.
        if (mProduct == null || TextUtils.isEmpty(mProduct.getKey())) {
            return;
        }
        String key = mProduct.getKey();
        TextView textView = (TextView) mRoot.findViewById(R.id.text);
        if (textView != null) {
            // The live-traffic key gets a special title only when the app package matches;
            // otherwise it falls through to the lookup table like any other key.
            if ("RENTATEC_ANDROID_SELECT_MN7_LIVE_TRAFFIC".equals(key)
                    && "com.rentatec.navigator_checkout_aus".equals(NaviApp.getAppPackage())) {
                textView.setText(getResources().getString(R.string.TXT_TRAFFIC_AUS_TITLE));
            } else if ("RENTATEC_ANDROID_SELECT_MN7_BONUS_FEATURES".equals(key)) {
                textView.setText(mProduct.getName());
            } else if (FeatureChecker.productTitles.containsKey(key)) {
                textView.setText(FeatureChecker.productTitles.get(key).intValue());
            }
        }

        Button view = (Button) mRoot.findViewById(R.id.buy_button);
        // The button is hidden, not removed, unless the activation state is exactly "buy". It
        // still gets its text and listener.
        if (!mProduct.getActivationState().equals("buy")) {
            view.setVisibility(View.INVISIBLE);
        }
        if ("RENTATEC_ANDROID_SELECT_MN7_BONUS_FEATURES".equals(key)) { // select bonus features
            view.setText(R.string.TXT_ANDROID_SELECT_BONUS_PRICE);
        } else {
            view.setText(getResources().getString(R.string.TXT_BTN_BUY));
        }
        view.setOnClickListener(this);
        TextView descriptionView = (TextView) mRoot.findViewById(R.id.description);
        // A description from the product takes priority. Only the live-traffic text in that one
        // package is shown as plain text with an appended note; other descriptions are parsed as
        // HTML so their links are clickable.
        if (descriptionView != null && mProduct.getDescription() != null) {
            if ("RENTATEC_ANDROID_SELECT_MN7_LIVE_TRAFFIC".equals(key)
                    && "com.rentatec.navigator_checkout_aus".equals(NaviApp.getAppPackage())) {
                descriptionView.setText(mProduct.getDescription() + " "
                        + getResources().getString(R.string.TXT_TRAFFIC_AUS_ADDITION));
            } else {
                descriptionView.setText(Html.fromHtml(mProduct.getDescription()));
                descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else {
            // With no product description, the text comes from productDescriptions for the key. If
            // there is none, the view keeps its default.
            String description = FeatureChecker.productDescriptions.get(mProduct.getKey());
            if (description != null) {
                descriptionView.setText(Html.fromHtml(description));
                descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
        ImageView imageView = (ImageView) mRoot.findViewById(R.id.image);
        imageView.setVisibility(View.VISIBLE);
        // Products without an entry in productImages show select_map_upgrade as the main image.
        if (FeatureChecker.productImages.containsKey(mProduct.getKey())) {
            imageView.setImageResource(FeatureChecker.productImages.get(key).intValue());
        } else {
            imageView.setImageResource(R.drawable.select_map_upgrade);
        }
        // detail images section
        ImageView firstImageDetail = (ImageView) mRoot.findViewById(R.id.first_image_detail);
        // Each detail image is loaded only if the table has a file name for the key. The path is
        // the root dir, then the separator, then detailImagesDir, then that name.
        if (FeatureChecker.firstDetailImages.get(key) != null) {
            BitmapCache.getInstance().load(NaviApp.getRootDir() + File.separator + SkinPaths.detailImagesDir
                    + FeatureChecker.firstDetailImages.get(key), firstImageDetail, 1, null);
        }
        // The second detail image view is passed directly from findViewById, without being cast
        // like the first.
        if (FeatureChecker.secondDetailImages.get(key) != null) {
            BitmapCache.getInstance().load(NaviApp.getRootDir() + File.separator + SkinPaths.detailImagesDir
                    + FeatureChecker.secondDetailImages.get(key), mRoot.findViewById(R.id.second_image_detail), 1, null);
        }

    }
}
