/*
 * Callback interface with a single onDone method for implementers to receive.
 */
package com.rentatec.navigator_select.hmi;

public interface OnDoneCallback
{
    public void onDone();
}
