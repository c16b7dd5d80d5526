package com.rentatec.navigator_select.hmi;

import android.content.Context;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.shop.items.ShopItem;
import com.rentatec.navigator_select.http.chromium.ChromiumProductInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers which features a feature list (NaviApp.loadChromiumProducts) holds, and keeps the shop's
 * catalog: the product keys a shop offers, when it restricts them. The shop screens look up a
 * product's title, image, description and image files by its key; titles are known for the
 * products the code names, the other tables have no entries.
 */
public class FeatureChecker {

    /** Title string ids by product key: the products the app's code names. */
    public static final Map<String, Integer> productTitles = new HashMap<String, Integer>();

    static {
        productTitles.put("RENTATEC_ANDROID_SELECT_MN7_LIVE_TRAFFIC", R.string.TXT_PRODUCT_LIVE_TRAFFIC);
        productTitles.put("RENTATEC_ANDROID_SELECT_MN7_LIVE_MOBILE_TRAFFIC_CONTROLS", R.string.TXT_POIWARNER_OPTION_TITLE);
        productTitles.put("RENTATEC_ANDROID_SELECT_MN7_LIVE_MOBILE_TRAFFIC_CONTROLS_PREMIUM", R.string.TXT_MAL_PREMIUM);
        productTitles.put("RENTATEC_ANDROID_SELECT_MN7_FRESH_MAP_EU", R.string.TXT_PRODUCT_FRESH_MAP_EU);
        productTitles.put("RENTATEC_ANDROID_SELECT_MN7_NA_APK", R.string.TXT_PRODUCT_NA_APK);
        productTitles.put("RENTATEC_ANDROID_SELECT_MN7_EU_EPK", R.string.TXT_PRODUCT_EU_EPK);
    }
    public static final Map<String, Integer> PRODUCT_NAMES = productTitles;
    public static final Map<String, Integer> titleResources = productTitles;
    public static final Map<String, Integer> titleResIds = productTitles;

    /** Image drawable ids by product key. */
    public static final Map<String, Integer> productImages = new HashMap<String, Integer>();
    public static final Map<String, Integer> PRODUCT_ICONS = productImages;
    public static final Map<String, Integer> imageResources = productImages;
    public static final Map<String, Integer> iconResIds = productImages;

    /** Descriptions by product key. */
    public static final Map<String, String> productDescriptions = new HashMap<String, String>();
    public static final Map<String, String> descriptions = productDescriptions;

    /** File names of the first and second product image (below SkinPaths' image folders). */
    public static final Map<String, String> firstDetailImages = new HashMap<String, String>();
    public static final Map<String, String> firstImagePaths = firstDetailImages;
    public static final Map<String, String> secondDetailImages = new HashMap<String, String>();
    public static final Map<String, String> secondImagePaths = secondDetailImages;

    private static FeatureChecker instance;

    private final Set<String> catalog = new HashSet<String>();

    public static synchronized FeatureChecker getInstance(Context context) {
        if (instance == null) {
            instance = new FeatureChecker();
        }
        return instance;
    }

    /** Whether a feature whose key contains the name is in the list. */
    public static boolean hasFeature(List<ChromiumProductInfo> features, String name) {
        if (features != null) {
            for (ChromiumProductInfo feature : features) {
                if (feature.getKey() != null && feature.getKey().contains(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the feature with exactly this key is in the list. */
    public static boolean hasFeatureKey(List<ChromiumProductInfo> features, String key) {
        if (features != null) {
            for (ChromiumProductInfo feature : features) {
                if (key.equals(feature.getKey())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasSubscription(List<ChromiumProductInfo> features, String key) {
        return hasFeatureKey(features, key);
    }

    /** Whether buying the product brings content to download (a map). */
    public static boolean isDownloadableFeature(String productKey) {
        return productKey.contains("_MAP");
    }

    public static boolean isAdditionalFeature(String productKey) {
        return isDownloadableFeature(productKey);
    }

    /** The shop offers every product again. */
    public void clearCatalog() {
        catalog.clear();
    }

    public void updateCatalog() {
        clearCatalog();
    }

    /** The shop offers only these products. */
    public void updateCatalog(List<ChromiumProductInfo> products) {
        catalog.clear();
        for (ChromiumProductInfo product : products) {
            catalog.add(product.getKey());
        }
    }

    public void processProducts(List<ChromiumProductInfo> products) {
        updateCatalog(products);
    }

    /** The products the catalog offers; all of them while the catalog is not restricted. */
    public List<ChromiumProductInfo> filterProducts(List<ChromiumProductInfo> products) {
        if (catalog.isEmpty()) {
            return products;
        }
        List<ChromiumProductInfo> offered = new ArrayList<ChromiumProductInfo>();
        for (ChromiumProductInfo product : products) {
            if (catalog.contains(product.getKey())) {
                offered.add(product);
            }
        }
        return offered;
    }

    // Used by the store screens
    /**
     * The subscription shop's items for the offered products: id the product key, group its billing
     * item type ("subs" or "inapp"), title its name (else the key), subtitle its description.
     */
    public List<ShopItem> createShopItems(List<ChromiumProductInfo> products) {
        List<ShopItem> items = new ArrayList<ShopItem>();
        for (ChromiumProductInfo product : filterProducts(products)) {
            items.add(new ShopItem(product.getKey(), product.isSubscription() ? "subs" : "inapp",
                    product.getName() != null ? product.getName() : product.getKey(), product.getDescription()));
        }
        return items;
    }
}
