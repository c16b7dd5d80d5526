/*
 * Hands a purchase result to a subclass on the thread of a Handler. postResult wraps the values in
 * a Runnable and posts it to that Handler, and the Runnable then calls the abstract
 * onPurchaseResult with the same arguments.
 */
package com.android.vending.billing;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

import com.android.vending.billing.util.BillingHelper;

public abstract class BillingCallbackBase 
{

    private static final Class<?>[] intentTypes =
    { IntentSender.class, Intent.class, int.class, int.class, int.class };

    private Handler handler;

    /**
     * Package-private; the parameters are final so the anonymous Runnable can capture them for the
     * later call.
     */
    void postResult(final String userId, final String notificationId, final BillingHelper.PurchaseState purchaseState, final String productId, final long purchaseTime,
            final String transactionKey) 
    {
        handler.post(new Runnable() 
        {
            @Override
            public void run() 
            {
                onPurchaseResult(userId, notificationId, purchaseState, productId, purchaseTime, transactionKey);
            }
        });
    }

    public abstract void onPurchaseResult(String userId, String notificationId, BillingHelper.PurchaseState purchaseState, String productId, long purchaseTime, String transactionKey);

}
