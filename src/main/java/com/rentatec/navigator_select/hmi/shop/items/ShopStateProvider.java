package com.rentatec.navigator_select.hmi.shop.items;

/** Lets the registration of a purchase wait for the server connection of the shop screen. */
public interface ShopStateProvider {

    boolean isServiceConnected();

    boolean isShuttingDown();
}
