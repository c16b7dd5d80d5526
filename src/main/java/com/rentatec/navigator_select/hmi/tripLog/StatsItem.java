package com.rentatec.navigator_select.hmi.tripLog;

import java.io.Serializable;

/**
 * One figure of a trip for the shared image: its icon and the text as the summary shows it.
 */
public class StatsItem implements Serializable {
    private final int iconResource;
    private final String text;

    public StatsItem(int iconResource, String text) {
        this.iconResource = iconResource;
        this.text = text;
    }

    public int getIconResource() {
        return iconResource;
    }

    public String getText() {
        return text;
    }
}
