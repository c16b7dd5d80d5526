package com.rentatec.navigator_select.hmi.shop.callbacks;

import android.support.v4.app.Fragment;

import com.rentatec.navigator_select.hmi.shop.items.ShopItem;
import com.rentatec.navigator_select.hmi.shop.items.ShopItemSummary;

import java.util.List;

/** What the shop's fragments ask of the subscription shop screen: its items and its pages. */
public interface ShopItemProvider {

    /** The items of one product group; all items for an empty group. */
    List<ShopItem> getShopItems(String productGroup);

    ShopItem getShopItem(String productId);

    /** Title and subtitle of each selected item; null before the catalog has arrived. */
    List<ShopItemSummary> getSummaryItems();

    void replaceFragment(Fragment newFragment, String tag, boolean keepPreviousFragment);
}
