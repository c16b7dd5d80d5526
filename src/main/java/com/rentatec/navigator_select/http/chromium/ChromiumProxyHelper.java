package com.rentatec.navigator_select.http.chromium;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * While the phone is joined to a HUD's Wi-Fi, which has no internet, the requests to a server are
 * forced over the mobile data connection: the server's address is routed over it (before
 * Android 5) or the app's traffic is bound to the mobile network.
 */
public class ChromiumProxyHelper {

    private static final String TAG = "ChromiumProxyHelper";

    /** Wi-Fi is the active network and mobile data is there besides it. */
    public static boolean isEnabled(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = manager.getActiveNetworkInfo();
        NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return active != null && active.getType() == ConnectivityManager.TYPE_WIFI && mobile != null
                && mobile.isAvailable();
    }

    public static boolean needsProxy(Context context) {
        return isEnabled(context);
    }

    /** The IP address of the host, or null when it cannot be resolved. */
    public static String resolveHost(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (UnknownHostException e) {
            Log.d(TAG, "cannot resolve " + host);
            return null;
        }
    }

    /** The IP address of the server that the url names. */
    public static String getProxy(String url) {
        return resolveHost(Uri.parse(url).getHost());
    }

    /** Sends the requests to the address over the mobile data connection. */
    @SuppressWarnings("deprecation")
    public static void setProxy(Context context, String address) {
        if (address == null) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                InetAddress inet = InetAddress.getByName(address);
                if (inet instanceof Inet4Address) {
                    byte[] b = inet.getAddress();
                    int host = (b[3] & 0xff) << 24 | (b[2] & 0xff) << 16 | (b[1] & 0xff) << 8 | (b[0] & 0xff);
                    manager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableHIPRI");
                    manager.requestRouteToHost(ConnectivityManager.TYPE_MOBILE_HIPRI, host);
                }
            } catch (UnknownHostException e) {
                Log.d(TAG, "no route for " + address);
            }
            return;
        }
        for (Network network : manager.getAllNetworks()) {
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                ConnectivityManager.setProcessDefaultNetwork(network);
                return;
            }
        }
    }
}
