/*
 * Fills a product details screen from mProduct and routes a tap on its button by product key.
 * Three keys lead elsewhere: two open a store page and one starts a marketing input screen. Other
 * products go to the host activity's OnBuyClickedListener as "subs" or "inapp". onAttach requires
 * the host to implement that interface, onCreate prepares a BillingService that onDestroy unbinds,
 * and initViews looks up titles, descriptions and images in FeatureChecker's maps by product key.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.FeatureChecker;
import com.rentatec.navigator_select.hmi.hud.HudController;
import com.rentatec.navigator_select.hmi.select.MarketingInputActivity;
import com.rentatec.navigator_select.hmi.shopFragments.ShopDetailsFragment;
import com.rentatec.navigator_select.http.chromium.ChromiumProductInfo;
import com.rentatec.navigator_select.util.images.BitmapCache;
import com.rentatec.navigator_select.util.images.SkinPaths;

import java.io.File;

/**
 * Shows the details of a shop product together with its buy button.
 */
public class ProductBuyFragment extends ShopDetailsFragment 
{
    /**
     * Given the host activity as context in onCreate and unbound in onDestroy.
     */
    private BillingService  billingService;
    private Activity hostActivity;
    
    /**
     * Implemented by the host activity; this class passes the product key with a type of "subs" or
     * "inapp".
     */
    public interface OnBuyClickedListener
    {
        public void onBuyClicked(String product, String type);
    }
    
    OnBuyClickedListener buyListener;

    
    @Override
    public void onAttach( Activity activity )
    {
        super.onAttach( activity );
        try
        {
            // The cast is the check: a host without the listener fails at attachment with a
            // descriptive message rather than on the first tap.
            buyListener = (OnBuyClickedListener) activity;
        }
        catch ( ClassCastException e )
        {
            throw new ClassCastException( activity.toString() + " must implement OnBuyClickedListener" );
        }

    }
    /**
     * Constructs a ProductBuyFragment instance to show information about ChromiumProductInfo
     * @param product
     */
    public ProductBuyFragment( ChromiumProductInfo product )
    {
        super(product);
        
    }
    
    /**
     * Constructs a ProductBuyFragment instance without any attributes.
     */
    public ProductBuyFragment()
    {
        
    }
    
    @Override
    public void onClick( View v )
    {
        // Taps are ignored when no product is set.
        if ( mProduct != null )
        {
            if("RENTATEC_ANDROID_SELECT_MN7_NA_APK".equals(mProduct.getKey()))
            {
                // This key opens another app's store page instead of starting a purchase here.
                startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.rentatec.navigator_checkout_na")));
            }
            else if("RENTATEC_ANDROID_SELECT_MN7_EU_EPK".equals(mProduct.getKey()))
            {
                startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.rentatec.navigator_checkout_eu40")));
            }
            else if("RENTATEC_ANDROID_SELECT_MN7_BONUS_FEATURES".equals(mProduct.getKey()))
            {
                Intent marketingIntent = new Intent(hostActivity, MarketingInputActivity.class);
                startActivityForResult(marketingIntent, 6);
            }
            else if(mProduct.isSubscription())
            {
                // Subscriptions skip the warning check below and go straight to the host as type
                // "subs".
                if (buyListener != null) 
                {
                    buyListener.onBuyClicked( mProduct.getKey(),"subs" );
                }
            }
            else
            {
                // One-off purchases are blocked with a warning dialog when this is a checkout
                // build and the HUD is connected; otherwise the host gets them as type "inapp".
                boolean gplay_oder_problem = NaviApp.isCheckoutBuild() && HudController.isConnected();
                if(gplay_oder_problem )
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.TXT_ID_GPLAY_WARNING);
                    builder.setPositiveButton(R.string.TXT_BTN_OK,null);
                    builder.setCancelable(true);
                    // The OK button has no action, so closing the dialog just returns to the
                    // details.
                    builder.create().show();
                }
                else
                {
                    if (buyListener != null) 
                    {
                        buyListener.onBuyClicked( mProduct.getKey(),"inapp" );
                    }
                }
            }
            
        }
        
    }
   

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Cached for building the marketing Intent in onClick and as the billing service context.
        hostActivity = this.getActivity();
        billingService  = new BillingService();
        billingService.setContext(hostActivity);
        
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        super.onCreateView( inflater, container, savedInstanceState );
       initViews();
       
        // initViews reads its views from mRoot, so it runs after the parent's onCreateView.
        return mRoot;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Clearing buyListener stops any late tap from reaching the host, because onClick checks
        // it for null.
        billingService.unbind();
        buyListener = null;
    }

    @Override
    protected void initViews()
    {
        // Title order: the TXT_TRAFFIC_AUS_TITLE string for the live traffic key in the
        // checkout_aus package, then the product's own name for the bonus key, then
        // FeatureChecker.titleResources; with none of these the title keeps its layout text.
        if ( mProduct != null )
        {
            
            TextView title = (TextView) mRoot.findViewById( R.id.text );
            if ( title != null )
            {
                // set product name in title
                if(("RENTATEC_ANDROID_SELECT_MN7_LIVE_TRAFFIC".equals( mProduct.getKey() ))&&
                   ( ( "com.rentatec.navigator_checkout_aus" ).equals( NaviApp.getAppPackage())) )
                {
                    
                    title.setText( getResources().getString( R.string.TXT_TRAFFIC_AUS_TITLE ));
                }
                else if("RENTATEC_ANDROID_SELECT_MN7_BONUS_FEATURES".equals( mProduct.getKey() ))
                {
                    title.setText(mProduct.getName());
                }
                else if ( FeatureChecker.titleResources.containsKey( mProduct.getKey() ) )
                {
                    title.setText( FeatureChecker.titleResources.get( mProduct.getKey() ) );
                }
            }    

            // style buy button
            Button buy = (Button) mRoot.findViewById( R.id.buy_button );
            // Only an activation state of exactly "buy" shows the button. INVISIBLE keeps its
            // space in the layout, and the state must not be null.
            if(!mProduct.getActivationState().equals( "buy" ))
                buy.setVisibility( View.INVISIBLE );
            // The bonus product shows its price string on the button instead of the generic buy
            // label.
            if( !( "RENTATEC_ANDROID_SELECT_MN7_BONUS_FEATURES".equals( mProduct.getKey() )) )
                buy.setText( getResources().getString( R.string.TXT_BTN_BUY ) );
            else
                buy.setText( R.string.TXT_ANDROID_SELECT_BONUS_PRICE );
            buy.setOnClickListener( this );
            TextView description = (TextView) mRoot.findViewById( R.id.description );
            if ( description != null )
            {
                // The added traffic text is joined as plain text and not parsed as HTML, so no
                // links are made clickable here.
                if(("RENTATEC_ANDROID_SELECT_MN7_LIVE_TRAFFIC".equals( mProduct.getKey() ))&&
                   ( ( "com.rentatec.navigator_checkout_aus" ).equals( NaviApp.getAppPackage())) )
                {
                    // set product description
                    description.setText( mProduct.getDescription()+ " " + getResources().getString( R.string.TXT_TRAFFIC_AUS_ADDITION ) );
                }
                else if ( mProduct.getDescription() != null )
                {
                    // set product description
                    description.setText( Html.fromHtml( mProduct.getDescription() ) );
                    // Makes links in the parsed HTML respond to taps.
                    description.setMovementMethod( LinkMovementMethod.getInstance() );
                }
                else
                {
                    // Falls back to a local description keyed by product when the product has
                    // none.
                    String desc = FeatureChecker.descriptions.get( mProduct.getKey() );
                    if ( desc != null )
                    {
                        description.setText( Html.fromHtml( desc ) );
                        description.setMovementMethod( LinkMovementMethod.getInstance() );
                    }
                }
            }
            ImageView image = (ImageView) mRoot.findViewById( R.id.image );
            image.setVisibility( View.VISIBLE );
            if ( FeatureChecker.imageResources.containsKey( mProduct.getKey() ) )
            {
                image.setImageResource( FeatureChecker.imageResources.get( mProduct.getKey() ) );
            }
            else
            {
                // Products without a mapped image get the generic map upgrade picture.
                image.setImageResource( R.drawable.select_map_upgrade );
            }
            
            
            ImageView firstImage = (ImageView) mRoot.findViewById( R.id.first_image_detail );
            if(FeatureChecker.firstImagePaths.get(mProduct.getKey()) != null )
            {
                // The path is the root dir, a separator, the skin image folder and then the mapped
                // name; the view is left untouched when no name is mapped for the key.
                BitmapCache.getInstance().load( NaviApp.getRootDir()+File.separator+SkinPaths.imageFolder+FeatureChecker.firstImagePaths.get(mProduct.getKey()), firstImage, 1, null );
            }
            ImageView secondImage = (ImageView) mRoot.findViewById( R.id.second_image_detail );
            if(FeatureChecker.secondImagePaths.get(mProduct.getKey()) != null )
            {
                BitmapCache.getInstance().load( NaviApp.getRootDir()+File.separator+SkinPaths.imageFolder+FeatureChecker.secondImagePaths.get(mProduct.getKey()), secondImage, 1, null );
            }
            
        }
        
        
    }

}
