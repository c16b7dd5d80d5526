package com.rentatec.navigator_select.hmi.shop.items;

/** Title and subtitle of a selected shop item, for the order summary. */
public class ShopItemSummary {

    private final String title;
    private final String subtitle;

    public ShopItemSummary(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
