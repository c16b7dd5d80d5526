package com.rentatec.navigator_select.hmi.nameBrowsing;

/**
 * A search tab that handles the delete items of the search screen's menu.
 */
public interface DeleteActionHandler {

    /** Whether the item that deletes single entries is enabled. */
    boolean showDeleteSingle();
}
