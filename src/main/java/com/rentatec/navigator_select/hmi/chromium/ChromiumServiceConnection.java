/*
 * Base for one-shot connections to ChromiumService: bind remembers the context and binds with
 * auto-create, subclasses fill status and result, and getResult turns a missing result into an
 * empty string.
 */
package com.rentatec.navigator_select.hmi.chromium;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.rentatec.navigator_select.service.ChromiumService;

public abstract class ChromiumServiceConnection implements ServiceConnection {

    private Context context;

    protected ChromiumListener callback;

    protected int status;
    protected String result;

    ChromiumServiceConnection(ChromiumListener callback) {
        this.callback = callback;
    }

    public boolean bind(Context context) {
        this.context = context;
        return context.bindService(new Intent(context, ChromiumService.class), this, Context.BIND_AUTO_CREATE);
    }

    public void unbind() {
        // Uses the context stored by bind, so calling this before bind throws
        // NullPointerException.
        context.unbindService(this);
    }

    public int getStatus() {
        return status;
    }

    public String getResult() {
        return result != null ? result : "";
    }

}
