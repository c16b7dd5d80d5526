/*
 * Describes one signpost: text and background colours as ints, sign text, road and exit numbers, a
 * road label image, and whether it is in display range.
 */
package com.rentatec.nk.iface;

public interface NK_ISignpost extends NK_IObject {

    public abstract int getTextColour();

    public abstract int getBackgroundColour();

    public abstract String getSigntext();

    public abstract String getRoadNumber();

    public abstract String getExitNumber();

    public abstract NK_IImage getRoadLabel();

    public abstract boolean isInDisplayRange();
}
