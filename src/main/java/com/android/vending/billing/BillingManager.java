/*
 * Keeps one shared instance that forwards purchase and product data to a single registered
 * listener. Callers set the listener first; dispatchData then stores the pair and calls the
 * listener synchronously. Data dispatched while no listener is set is dropped without being
 * stored.
 */
package com.android.vending.billing;

import com.android.vending.billing.util.PurchaseData;
import com.android.vending.billing.util.ProductDetails;

public class BillingManager
{
    private BillingListener listener;
    private PurchaseData purchaseData;
    private ProductDetails productData;
    private static BillingManager instance;
   
    
    private BillingManager(){};
    
    /**
     * Created lazily without synchronization on the first call and reused afterwards.
     */
    public static BillingManager getInstance()
    {
        if(instance==null)
            instance = new BillingManager();
        return instance ;
    }
    
    
    public void setListener( BillingListener listener )
    {
        this.listener = listener;
    }
    
    public void dispatchData(PurchaseData myDebug, ProductDetails myProduct)
    {
        if(this.listener != null)
        {
            this.purchaseData = myDebug;
            this.productData = myProduct;
            notifyListener();
        }
        
    }
    
    
    private void notifyListener()
    {
       listener.onBillingData(purchaseData, productData);
    }

    public static interface BillingListener
    {
        void onBillingData(PurchaseData purchaseData, ProductDetails productData);
    }

}
