/*
 * Sends one request to ChromiumService once the binding is up and hands the reply to a
 * ChromiumListener. A caller builds it with a query and kind, chains addParameter calls, then
 * calls bind. onServiceConnected sends the query text followed by the parameters. The binder
 * callback stores the status code and the UTF-8 decoded body in the inherited fields before
 * calling onRequestFinished with this connection.
 */
package com.rentatec.navigator_select.hmi.chromium;

import android.content.ComponentName;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;

import com.rentatec.navigator_select.service.ChromiumServiceApi;
import com.rentatec.navigator_select.service.RemoteCallbacks;

import java.nio.charset.StandardCharsets;

public class ChromiumBindingConnection extends ChromiumServiceConnection {

    private ChromiumListener.ChromiumQuery query;
    private ChromiumListener.ChromiumKind kind;
    private String parameters = "";

    public ChromiumBindingConnection(ChromiumListener.ChromiumQuery query, ChromiumListener.ChromiumKind kind, ChromiumListener callback) {
        super(callback);
        this.query = query;
        this.kind = kind;
    }

    /** Adds a parameter of the request, sent after the command. */
    public ChromiumBindingConnection addParameter(String name, String value) {
        // Each call appends "&name=value" with both parts URI-encoded, e.g. addParameter("a b",
        // "c") adds "&a%20b=c"; repeated names are appended again, not merged.
        parameters += "&" + Uri.encode(name) + "=" + Uri.encode(value);
        return this;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ChromiumServiceApi chromiumServiceApi = ChromiumServiceApi.ChromiumServiceStub.asInterface(service);
        // Kept because this inside the anonymous stub refers to the stub, not to the connection.
        ChromiumServiceConnection that = this;

        RemoteCallbacks.Stub callback = new RemoteCallbacks.Stub() {
            @Override
            public void onResult(int statusCode, byte[] response) throws RemoteException {
                status = statusCode;
                // A null response leaves result null, which getResult reports as an empty string.
                if (response != null) {
                    result = new String(response, StandardCharsets.UTF_8);}
                that.callback.onRequestFinished(that);
            }
        };
        try {
            chromiumServiceApi.sendRequest(query.toString() + parameters, kind.toString(), callback);
            unbind();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    public ChromiumListener.ChromiumQuery getQuery() {
        return query;
    }

    public ChromiumListener.ChromiumKind getKind() {
        return kind;
    }
}
