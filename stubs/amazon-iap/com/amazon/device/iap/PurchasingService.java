/*
 * STAND-IN for Amazon's in-app purchasing SDK and the Amazon Appstore behind it, neither of which
 * can be had. It answers as the store does on a device without it: every request comes back,
 * on the main thread, with the status NOT_SUPPORTED, so no user, receipt or purchase is ever given.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;

public final class PurchasingService {

    private static PurchasingListener listener;

    private PurchasingService() {
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static void getUserData() {
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onUserDataResponse(new UserDataResponse(UserDataResponse.RequestStatus.NOT_SUPPORTED, null));
            }
        });
    }

    public static void getPurchaseUpdates(boolean reset) {
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(
                        PurchaseUpdatesResponse.RequestStatus.NOT_SUPPORTED, null));
            }
        });
    }

    public static void purchase(String sku) {
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.NOT_SUPPORTED));
            }
        });
    }

    /** No purchase is ever handed out, so there is nothing to fulfil. */
    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
    }

    private static void deliver(final Runnable answer) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(answer);
        }
    }
}
