/*
 * Registers the purchases passed in the launching Intent with ChromiumService and closes once
 * every product has been answered. onCreate reads payment ids, plus a user id for the Amazon
 * action or signatures otherwise, and then binds the service. Registration starts only in
 * onServiceConnected. The callback counts answers in responseCount and finishes when the count
 * reaches the expected number. Other response codes open an error screen, whose result decides
 * between a retry and giving up. The back key is blocked meanwhile.
 */
package com.android.vending.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.NavigatorBaseActivity;
import com.rentatec.navigator_select.hmi.TmoBillingErrorActivity;
import com.rentatec.navigator_select.service.ChromiumService;
import com.rentatec.navigator_select.service.ChromiumServiceApi;
import com.rentatec.navigator_select.service.MarketRegistrationCallback;
import com.rentatec.navigator_select.util.GpsNmeaProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class RegisterBuyedProductActivity extends NavigatorBaseActivity implements ServiceConnection
{
    private ChromiumServiceApi  chromiumService;
    /**
     * For the non-Amazon action these are the "json" extra values, each sent with the signature
     * under the same key.
     */
    private HashMap<String, String> paymentIds = new HashMap<String, String>();
    /**
     * Only its length is used, as the expected success count for Amazon purchases.
     */
    private String[]            amazonPaymentIds;
    private String              amazonUserId;
    private HashMap<String, String> signatures = new HashMap<String, String>();
    private NaviApp app;
    // number of registration responses received so far
    private static int              responseCount = 0;
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connect_server);
        setToolbarNavigationType(ToolbarNavigationType.NONE);
        app = (NaviApp) getApplication();
        findViewById( R.id.connect_cancel_btn ).setVisibility( View.INVISIBLE );
        amazonPaymentIds = getIntent().getStringArrayExtra( "amazon_payment_ids" );
        if ( "buy_amazon_product".equalsIgnoreCase( getIntent().getAction() ) )
        {
            paymentIds = (HashMap<String, String>) getIntent().getSerializableExtra( "payment_ids" );
            amazonUserId = getIntent().getStringExtra( "amazon_user_id" );
        }
        else
        {
            paymentIds = (HashMap<String, String>) getIntent().getSerializableExtra( "json" );
            signatures = (HashMap<String, String>) getIntent().getSerializableExtra( "signature" );
        }
        // responseCount is static, so it must be reset here; a count left from an earlier instance
        // would otherwise shift every finish check.
        responseCount = 0;
        // BIND_AUTO_CREATE starts the service if needed, and registration waits for
        // onServiceConnected.
        bindService( new Intent( this, ChromiumService.class ), RegisterBuyedProductActivity.this, Context.BIND_AUTO_CREATE );
    }

    private void registerProducts()
    {
        // When the service isn't bound, nothing is sent and nothing is counted, for example on a
        // retry after onServiceDisconnected.
        if ( chromiumService == null )
        {
            Log.e( "RegisterBuyedProductAct", "Service not connected" );
        }
        else if ( "buy_amazon_product".equalsIgnoreCase( getIntent().getAction() ) )
        {
            for (String productkey : paymentIds.keySet())
             {
                try
                {
                    // Each product gets its own timestamp from the current time: fourteen digits
                    // followed by a literal Z.
                    String tranDate = (new SimpleDateFormat( "yyyyMMddHHmmss'Z'" )).format( new Date() );
                    chromiumService.registerAmazonPurchase( productkey, amazonUserId, paymentIds.get( productkey ), tranDate, chromiumCallback );
                }
                catch ( RemoteException e )
                {
                    Log.e( "RegisterBuyedProductAct", "ChromiumService error", e );
                    // A failed call finishes the activity, but the loop still tries the remaining
                    // products.
                    finish();
                }
            }
        }
        else
        {
            for (String productkey : paymentIds.keySet())
            {
                try
                {
                    Log.d("RegisterBuyedProductAct", "registerProductsToChromium() registering product: " + productkey);
                    // A missing signature for a key is passed as null.
                    chromiumService.registerGooglePurchase(paymentIds.get(productkey), signatures.get(productkey), chromiumCallback);
                }
                catch (RemoteException e)
                {
                    Log.e("RegisterBuyedProductAct", "ChromiumService error", e);
                    finish();
                }
            }

        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        this.chromiumService = ChromiumServiceApi.ChromiumServiceStub.asInterface( service );
        // Runs on each connection, so a reconnect sends all products again.
        this.registerProducts();
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        this.chromiumService = null;
    }

    /**
     * Counts only successes (100), network errors (-2) and give-ups from the error screen, and
     * finishes when the count equals the expected number. For example, with 3 products the third
     * counted answer finishes the activity. Any other code opens the error screen without
     * counting.
     */
    MarketRegistrationCallback chromiumCallback = new MarketRegistrationCallback.MarketRegistrationCallbackStub() {

        @Override
        public void onRegistrationResult(int responseCode) throws RemoteException
        {
            Log.d("RegisterBuyedProductAct", " chromium response for registering product :" + responseCode );
            // 100: registration succeeded
            if ( responseCode == 100 )
            {
                // The result reflects the latest answer, so a later network error replaces OK.
                setResult( RESULT_OK );
                responseCount++;
                Log.d("RegisterBuyedProductAct", "CHROMIUM_SUCCESS noOfResponsesReceived:" + responseCount);
                if ( "buy_amazon_product".equalsIgnoreCase( getIntent().getAction() ) )
                {
                    Log.d("RegisterBuyedProductAct", " onAmazonPaymentIds.length:" + amazonPaymentIds.length);
                    // Amazon successes are compared with amazonPaymentIds.length, not
                    // paymentIds.size().
                    if (responseCount == amazonPaymentIds.length)
                        finish();
                }
                else 
                {
                    if (responseCount == paymentIds.size())
                        finish();
                }
            }
            // -2: network error
            else if ( responseCode == -2 )
            {
                setResult( NavigatorBaseActivity.RESULT_CANCELED );
                responseCount++;
                Log.d("RegisterBuyedProductAct", "NETWORK_ERROR noOfResponsesReceived:" + responseCount);
                // Network errors compare against paymentIds.size() for both actions.
                if (responseCount == paymentIds.size())
                    finish();
            }
            else
            {
                Intent intent = new Intent( RegisterBuyedProductActivity.this, TmoBillingErrorActivity.class );
                RegisterBuyedProductActivity.this.startActivityForResult( intent, 1 );
            }
        }
    };

    @Override
    protected void onResume()
    {
        super.onResume();
        try
        {
            // Tracking is started on resume if not already running, and any exception is ignored.
            if ( !GpsNmeaProvider.tracking )
                app.getGpsProvider().startTracking();
        }
        catch ( Exception e )
        {
            // ignored
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        try
        {
            // Stopped on pause only when the app says it should track and tracking is active.
            if ( app.shouldStartTracking() )
                if ( GpsNmeaProvider.tracking )
                    app.getGpsProvider().stopTracking();
        }
        catch ( Exception e )
        {
            // ignored
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        this.unbindService( this );
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Consumed so the screen can't be left by back while answers are pending; it closes only
        // through finish.
        if ( keyCode == KeyEvent.KEYCODE_BACK )
        {
            // Do nothing. Block back button
            return true;
        }

        return super.onKeyDown( keyCode, event );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // request 1: billing error screen; result 2 retries, results 3 and 4 give up
        if ( requestCode == 1 )
        {
            if ( resultCode == 2 )
            {
                // A retry sends all products again.
                registerProducts();
            }
            else if ( ( resultCode == 3 ) || ( resultCode == 4 ) )
            {
                setResult( NavigatorBaseActivity.RESULT_CANCELED );
                responseCount++;
                // A give-up counts as one answer; for the Amazon action it finishes at once.
                if (responseCount == paymentIds.size())
                    finish();
                else if ( "buy_amazon_product".equalsIgnoreCase( getIntent().getAction() ) )
                    finish();
            }
        }
    }
}
