package com.rentatec.navigator_select.http.chromium;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * While the phone's Wi-Fi is joined to a HUD, which gives no internet, the server and API requests
 * are sent over the mobile network instead.
 */
public class ChromiumProxyHelper {

    /** Whether Wi-Fi is the active network and a mobile network with internet is there as well. */
    public static boolean isEnabled(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = manager == null ? null : manager.getActiveNetworkInfo();
        return active != null && active.getType() == ConnectivityManager.TYPE_WIFI && findMobileNetwork(manager) != null;
    }

    public static boolean needsProxy(Context context) {
        return isEnabled(context);
    }

    /** The address of the host the url names, or null when it cannot be resolved. */
    public static String getProxy(String url) {
        return resolveHost(Uri.parse(url).getHost());
    }

    public static String resolveHost(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (UnknownHostException e) {
            return null;
        }
    }

    /** Sends the app's connections to the given address, and all others, over the mobile network. */
    public static boolean setProxy(Context context, String address) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network mobile = findMobileNetwork(manager);
        if (mobile == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        Log.d("ChromiumProxyHelper", "requests to " + address + " go over the mobile network");
        return manager.bindProcessToNetwork(mobile);
    }

    private static Network findMobileNetwork(ConnectivityManager manager) {
        if (manager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }
        for (Network network : manager.getAllNetworks()) {
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                return network;
            }
        }
        return null;
    }
}
