package com.rentatec.navigator_select.hmi.shop.items;

/**
 * One product of the subscription shop: its billing product id, its group, the texts shown for
 * it, the store price, and whether it is bought or chosen.
 */
public class ShopItem {

    private final String productId;
    private final String group;
    private final String title;
    private final String subtitle;
    private String price;
    private boolean purchased;
    private boolean selected;

    public ShopItem(String productId, String group, String title, String subtitle) {
        this.productId = productId;
        this.group = group;
        this.title = title;
        this.subtitle = subtitle;
    }

    public String getProductId() {
        return productId;
    }

    public String getGroup() {
        return group;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
