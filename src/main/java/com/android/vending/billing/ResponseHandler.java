/*
 * Records a purchase notification. notifyPurchase starts a background thread that maps the
 * purchase state to a code and writes it to the product's google_state column. It then passes the
 * details to the shared callback, if one is set, which posts them to its Handler.
 */
package com.android.vending.billing;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.android.vending.billing.util.BillingHelper;
import com.rentatec.navigator_select.provider.NaviContract;

public class ResponseHandler
{

    private static BillingCallbackBase handler;

    /**
     * Returns at once; the database write and the callback both run on the new thread.
     */
    public static void notifyPurchase(final Context context, final String userId, final String notificationId, final BillingHelper.PurchaseState purchaseState, final String productId, final String signedData,
            final long purchaseTime, final String transactionKey)
    {
        Log.d("ResponseHandler", " purchaseResponse ");
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                ContentResolver cr = context.getContentResolver();
                // Codes: PURCHASED is 0, CANCELED is 1 and REFUNDED is 2; any other state keeps -1
                // and leaves the database unchanged.
                int google_state = -1;
                if (purchaseState == BillingHelper.PurchaseState.PURCHASED)
                {
                    google_state = 0;
                }
                else if (purchaseState == BillingHelper.PurchaseState.CANCELED)
                {
                    google_state = 1;
                }
                else if (purchaseState == BillingHelper.PurchaseState.REFUNDED)
                {
                    google_state = 2;
                }
                if (google_state != -1)
                {
                    updateProductState(cr, productId, google_state);
                }
                if (handler != null)
                {
                    // Runs after the update, so the callback sees the stored state.
                    handler.postResult(userId, notificationId, purchaseState, productId, purchaseTime, transactionKey);
                }
            }
        }).start();
    }

    /**
     * Update state of the product in database
     */
    public static void updateProductState(ContentResolver cr, String productId, int google_state)
    {
        String selection = "product_id =?";
        String[] substitutions =
        { productId };

        ContentValues contentValues = new ContentValues();
        contentValues.put("google_state", google_state);

        // Updates every row whose product_id equals productId, passed as a selection argument;
        // with no match nothing changes.
        cr.update(NaviContract.GoogleProducts.CONTENT_URI, contentValues, selection, substitutions);
    }

}
