/*
 * Receives map, navigation, geo, contact, route-file and NFC intents from other apps, turns them
 * into a destination and leads the user to a destination overview, then closes this activity or
 * shuts the app down. onCreate sorts the intent: route files and NFC tags are forwarded and the
 * activity finishes, queued statics from an earlier launch are replayed, and otherwise the URI
 * goes through handleViewUri to a handler for its scheme. Addresses are resolved by the platform
 * Geocoder, by a kernel point search whose result comes back through handler2, or by the free-text
 * search activity. Each child screen is started for a result with a request code (11 coordinates,
 * 12 free text, 13 overview, 14 dialog, ride or menu, 15 login), and onActivityResult maps that
 * code to the next step.
 */
package com.rentatec.navigator_select.hmi;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.flinc.NaviFlincBaseMenuActivity;
import com.rentatec.navigator_select.hmi.flinc.NaviFlincLoginActivity;
import com.rentatec.navigator_select.hmi.flinc.NaviFlincRideDetailsActivity;
import com.rentatec.navigator_select.hmi.flinc.support.FlincLog;
import com.rentatec.navigator_select.hmi.hud.HudController;
import com.rentatec.navigator_select.hmi.hud.HudService;
import com.rentatec.navigator_select.hmi.hud.HudUtils;
import com.rentatec.navigator_select.util.RouteManager;
import com.rentatec.navigator_select.util.contacts.ViewContactAccessor;
import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_ICharacterSet;
import com.rentatec.nk.iface.NK_ILocation;
import com.rentatec.nk.iface.NK_ILocationSearchFactory;
import com.rentatec.nk.iface.NK_IObjectArray;
import com.rentatec.nk.iface.NK_IRouteGuidance;
import com.rentatec.nk.iface.NK_ISearchListener;
import com.rentatec.nk.iface.NK_ISearchNode;
import com.rentatec.nk.iface.NK_ISearchResult;
import com.rentatec.nk.iface.NK_ISearchResultItem;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class ProcessPublicIntentActivity extends NavigatorBaseActivity
{
    /**
     * Statics read by onCreate only when NaviApp.hasPendingPublicIntent is set; pendingAddress is
     * also the text the Google geocoder retries after a free-text search ends without a
     * destination.
     */
    public static String pendingAddress = null;
    public static String pendingRouteProfile = null;
    public static NK_Coordinates pendingCoordinates = null;
    public static String pendingRideId = null;

    public static final String TAG = ProcessPublicIntentActivity.class.getSimpleName().substring(23);
    private NaviApp app;
    private NK_ILocationSearchFactory searchFactory;
    /**
     * True only when the intent carries started_from_tcenter as true; then request codes 13 and 14
     * finish this activity without shutting the app down.
     */
    private boolean startedFromTcenter = false;
    /**
     * Set synchronously by searchGeocodedAddress and read right after it by routeToAddress to
     * decide whether the free-text search is still needed.
     */
    private boolean hasGeocoderResult;
    SearchListener searchListener;
    NK_ISearchNode searchNode;
    /**
     * address holds the last text passed to routeToAddress and becomes the free-text input when a
     * kernel point search returns several items.
     */
    String address, rideId, routeProfile;

    /**
     * Reports connected only when an active network exists and its state is CONNECTED;
     * routeToAddress uses this check, while the geocoding methods use the app's own
     * isNetworkConnected.
     */
    public boolean isNetworkConnected() {
        boolean result = false;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (cm != null ) {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null ) {
                result = (netInfo.getState() == NetworkInfo.State.CONNECTED);
            }
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch(requestCode)
        {
            case 11:
                switch(resultCode)
                {
                    // A coordinate was accepted on the map; when the intent named a route profile,
                    // that profile is forwarded with the location, and the car profile also logs a
                    // custom Answers event.
                    case RESULT_OK:
                        if (routeProfile == null) {
                            showDestinationOverview(data.getByteArrayExtra("location"));
                        } else {
                            if (routeProfile.equals("car")) {
                                Answers.getInstance().logCustom(new CustomEvent("Logitech"));
                            }
                            
                            Intent intent = new Intent(this, DestinationOverviewActivity.class);
                            intent.putExtra("location", data.getByteArrayExtra("location"));
                            intent.putExtra("route_profile", routeProfile);
                            startActivityForResult(intent, 13);
                        }
                        break;
                        
                    case RESULT_CANCELED:
                        // The coordinates screen was cancelled; the dialog uses request code 14,
                        // so dismissing it ends this activity.
                        NaviApp.startConfirmById(this, R.string.TXT_PUBLIC_INTENT_COORDS_NOT_FOUND, R.string.TXT_BTN_OK, 14);
                        break;
                }
                break;
                
            case 12:
                switch(resultCode)
                {
                    // Result -101 is the only code that falls through to the Google geocoder
                    // fallback below; every other code returns or exits here.
                    case -101:
                        break;
                    
                    case RESULT_OK:
                        exitActivity();
                        return;
                    
                    // Result code 11 means the free-text search picked a location, passed back as
                    // bytes in the location extra.
                    case 11:
                        showDestinationOverview(data.getByteArrayExtra("location"));
                        return;

                    default:
                        return;
                }
                // the free text search did not finish with a destination, try the Google geocoder
                if (NaviApp.launchUri == null) {
                    // The retry with pendingAddress happens only when the activity was launched
                    // without a URI; a launch that carried a URI goes straight to the not-found
                    // dialog.
                    float latLng_1[] = geocodeWithGoogle(pendingAddress);
                    if (latLng_1 != null) {
                        showCoordinatesOnMap(latLng_1[0], latLng_1[1]);
                    } else {
                        NaviApp.startConfirmById(this, R.string.TXT_PUBLIC_INTENT_ADDRESS_NOT_FOUND, R.string.TXT_BTN_OK, 14);
                    }
                } else {
                    NaviApp.startConfirmById(this, R.string.TXT_PUBLIC_INTENT_ADDRESS_NOT_FOUND, R.string.TXT_BTN_OK, 14);
                }
                break;
            case 15:
                // The Flinc login screen returned; the base menu opens with request code 14
                // whatever the login result was.
                showFlincMenu();
                break;
            
            case 13:
            case 14:
                // Codes 13 and 14 end every chain: an overview, a confirm dialog, a ride or the
                // Flinc menu was closed.
                if (startedFromTcenter) {
                    super.finish();
                } else {
                    exitActivity();
                }
                break;
                
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Runs on the looper of the thread that created the activity, so kernel search results posted
     * by SearchListener are handled there; only message 3 is acted on.
     */
    Handler handler2 = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case 3:
                    final NK_ISearchResult searchResult = (NK_ISearchResult) msg.obj;
                    NK_IObjectArray results = searchResult.getItems();
                    int total = results.getCount();
                    
                    // No item was found, so an alert is shown and the activity stays open until
                    // the user moves on.
                    if (total == 0) {
                        new AlertDialog.Builder(ProcessPublicIntentActivity.this).setMessage(R.string.TXT_NO_OUTLOOK_CONTACTS)
                            .setPositiveButton(R.string.TXT_BTN_POPUP_OK, null).show();
                    } else if (total == 1) {
                        NK_ISearchResultItem item1 = (NK_ISearchResultItem) results.getArrayObject(0);
                        // A single item still needs a location; its first location is converted to
                        // target bytes and shown in the destination overview.
                        NK_ILocation loc = item1.getLocations().getArrayObject(0);
                        if (loc == null) {
                            Log.d(TAG, "not unique address return");
                            return;
                        }
                        showLocation(loc);
                    } else {
                        // Several items mean the point is not unique, so the stored address text
                        // goes to the free-text search instead.
                        searchFreeText(address);
                    }
                    break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // A stopActivities extra is used only to close this activity and flag the app as shutting
        // down.
        if (getIntent().getBooleanExtra("stopActivities", false)) {
            finish();
            NaviApp.shuttingDown = true;
        } else {
            app = (NaviApp) getApplication();
            // Shrinks the window to one pixel so this routing activity shows nothing of its own
            // while it starts the next screen.
            getWindow().setLayout(1, 1);
            
            app.ensureInitialized();

            // A route file goes to the main menu, which loads it into the route planning.
            if (getIntent().getData() != null && !"vnd.android.cursor.item/postal-address_v2".equals(getIntent().resolveType(this))
                    && ("file".equals(getIntent().getScheme()) || "content".equals(getIntent().getScheme()))) {
                // A postal-address content item is excluded by the condition above and reaches
                // handleContactUri instead; the route data and its type, detected from the last
                // path segment and the content, are left in NaviApp statics.
                RouteManager routeManager = RouteManager.getInstance(app);
                NaviApp.pendingRouteData = routeManager.readIntentContent(getIntent());
                NaviApp.routeType = routeManager.detectRouteType(String.valueOf(getIntent().getData().getLastPathSegment()),
                        NaviApp.pendingRouteData);
                // CLEAR_TOP reuses an existing main menu in the task instead of stacking a second
                // one.
                startActivity(new Intent(this, MainMenuActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                return;
            }
            
            if (getIntent().hasExtra("started_from_tcenter")) {
                startedFromTcenter = getIntent().getBooleanExtra("started_from_tcenter", false);
            }
            
            // The HUD is started before any destination handling, with a separate controller for
            // the BMW type.
            if (HudUtils.isHudEnabled(this)) {
                if (HudUtils.getHudType(this) == HudUtils.HudType.BMW_HUD) {
                    HudController.start(this, true);
                } else {
                    HudService.startTransmission(this, null);
                }
            }
            
            // An NFC tag names the app to start; nothing else is done for it.
            if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())) {
                app.handleNfcIntent(this, getIntent());
                finish();
                return;
            }

            // Stored statically because onActivityResult later checks it to choose between a
            // Google geocoder retry and the not-found dialog.
            NaviApp.launchUri = getIntent().getData();
            routeProfile = getIntent().getStringExtra("route_profile");

            // Queued values replace the intent's route profile and are tried in the order address,
            // coordinates, ride id; if all are null, the intent's URI is handled as usual.
            if (NaviApp.hasPendingPublicIntent) {
                address = pendingAddress;
                rideId = pendingRideId;
                routeProfile = pendingRouteProfile;
                
                if (address != null) {
                    routeToAddress(address);
                    return;
                } else {
                    NK_Coordinates coords = ProcessPublicIntentActivity.pendingCoordinates;
                    if (coords != null) {
                        showCoordinatesOnMap(coords.getLatitude(), coords.getLongitude());
                        return;
                    } else if (rideId != null) {
                        showFlincRide(rideId);
                        return;
                    }
                }
            }
            
            if (NaviApp.launchUri != null) {
                handleViewUri(NaviApp.launchUri);
            } else {
                // With neither a URI nor a queued destination there is nothing to do, so the app
                // shuts down.
                exitActivity();
            }
        }
   }

   /**
    * Shuts the whole app down, not just this activity, and sets the static shutting-down flag.
    */
   private void exitActivity() {
       ((NaviApp) getApplication()).shutdown(false);
       
       NaviApp.shuttingDown = true;
       finish();
   }
   
   private void handleContactUri(Uri uri) {
       // An SDK level below 5 picks the old-API accessor; the class is loaded by name so only the
       // chosen one is instantiated, and any loading failure becomes an IllegalStateException.
       String accessorName =
               Build.VERSION.SDK_INT < 5 ? "ViewContactAccessorOldApi" : "ViewContactAccessorNewApi";
       ViewContactAccessor accessor;
       try {
           accessor =
                   Class.forName("com.rentatec.navigator_select.util.contacts."
                       + accessorName).asSubclass(ViewContactAccessor.class).newInstance();
       } catch (Exception e) {
           throw new IllegalStateException(e);
       }
       accessor.setActivity(this);
       // The accessor turns the contact into a URI that handleGeoUri then parses like a geo link.
       Uri unknownContactUri = accessor.getAdressFromPublicIntent(uri);
       handleGeoUri(unknownContactUri);
   }
   
   private void handleGeoUri(Uri uri) {
       // A query such as q=Main Street is geocoded first; substring(2) drops the q= prefix, so the
       // query needs more than two characters to hold any text.
       String query = uri.getQuery();
       float latLng[] = null;

       if ((!TextUtils.isEmpty(query)) && (query.startsWith("q")) && (query.length() > 2))
       {
           query = query.substring(2);

           latLng = geocodeWithGoogle(query);

           if (latLng == null)
               query = null;
       }
       else query = null;

       if (query == null)
       {
           // Falls back to coordinates in the scheme-specific part: for geo:52.5,13.4?z=10 the
           // part before the ? is 52.5,13.4, giving latitude 52.5 and longitude 13.4.
           String locationString = uri.getSchemeSpecificPart();

           if (locationString != null)
           {
               // ignore everything after the ?
               String coords[] = locationString.split("\\?");

               // now check if the remaining string is a coordinate
               coords = coords[0].split(",");

               latLng = new float[2];

               try
               {
                   latLng[0] = Float.valueOf(coords[0].trim());
                   latLng[1] = Float.valueOf(coords[1].trim());
               }
               catch (NumberFormatException e)
               {
                   e.printStackTrace();
                   // A non-numeric pair shows the wrong-format dialog and clears latLng.
                   NaviApp.startConfirmById(this, R.string.TXT_PUBLIC_INTENT_COORDS_WRONG_FORMAT, R.string.TXT_BTN_OK, 14);
                   latLng = null;
               }
           }
       }

       if (latLng != null)
       {
           showCoordinatesOnMap(latLng[0], latLng[1]);
       }
       else
       {
           NaviApp.startConfirmById(this, R.string.TXT_PUBLIC_INTENT_ADDRESS_NOT_FOUND, R.string.TXT_BTN_OK, 14);
       }
   }

   private void handleGoogleNavigationUri(Uri uri) {
       // For google.navigation:q=Main+Street the scheme-specific part is q=Main+Street;
       // substring(2) drops q= and the plus signs become spaces, giving Main Street. An empty
       // part, or nothing after the prefix, shows the not-found dialog.
       String urlStr = uri.getSchemeSpecificPart();

       if(!TextUtils.isEmpty(urlStr)) {
           urlStr = urlStr.substring(2);

           if(!TextUtils.isEmpty(urlStr)) {
               urlStr = urlStr.replace('+', ' ');

               routeToAddress(urlStr);
           } else {
               NaviApp.startConfirmById(this, R.string.TXT_PUBLIC_INTENT_ADDRESS_NOT_FOUND, R.string.TXT_BTN_OK, 14);
           }
       } else {
           NaviApp.startConfirmById(this, R.string.TXT_PUBLIC_INTENT_ADDRESS_NOT_FOUND, R.string.TXT_BTN_OK, 14);
       }
   }

   private void handleWebUri(Uri uri) {
       // The daddr parameter of a directions link takes priority over q.
       String urlStr = uri.getQueryParameter("daddr");
       if(TextUtils.isEmpty(urlStr))
           urlStr = uri.getQueryParameter("q");

       if(TextUtils.isEmpty(urlStr))
       {
           NaviApp.startConfirmById(this, R.string.TXT_PUBLIC_INTENT_ADDRESS_NOT_FOUND, R.string.TXT_BTN_OK, 14);
       }
       // detect the "maps?q=" URL with coordinates
       else if(urlStr.trim().matches("(-?\\d+(\\.\\d+)?){1}, ?(-?\\d+(\\.\\d+)?){1}"))
           // matching pattern makes sure that there will be 2 elements
       {
           // The pattern above accepts pairs like 52.52,13.40 or 52.52, 13.40, with optional minus
           // signs and whole numbers, but not a space before the comma.
           String[] coordsStr = urlStr.split(",");
           try
           {
               float latitude = Float.valueOf(coordsStr[0].trim()).floatValue();
               float longitude = Float.valueOf(coordsStr[1].trim()).floatValue();
               showCoordinatesOnMap(latitude, longitude);
           }
           catch(NumberFormatException ex)
           {
               NaviApp.startConfirmById(this, R.string.TXT_PUBLIC_INTENT_COORDS_WRONG_FORMAT, R.string.TXT_BTN_OK, 14);
               ex.printStackTrace();
           }
       }
       else
       {
           // Text that is not a coordinate pair is geocoded; if that yields nothing,
           // routeToAddress tries again through the kernel and the free-text search.
           float[] latLng = geocodeWithGoogle(urlStr);
           if (latLng != null)
               showCoordinatesOnMap(latLng[0], latLng[1]);
           else {
               routeToAddress(urlStr);
           }
       }
   }

   private void handleViewUri(Uri uri)
   {
       // Schemes are compared without regard to case; a missing or unlisted scheme runs no
       // handler.
       String scheme = uri.getScheme();
       if (scheme != null) {
           if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
               handleWebUri(uri);
           } else if("geo".equalsIgnoreCase(scheme)) {
               handleGeoUri(uri);
           } else if("content".equalsIgnoreCase(scheme)) {
               handleContactUri(uri);
           } else if("google.navigation".equalsIgnoreCase(scheme)) {
               handleGoogleNavigationUri(uri);
           }
       }
   }
    
   /**
    * Returns latitude and longitude of the first platform Geocoder match, or null when the app
    * reports no network, nothing matches or the lookup throws IOException.
    */
   private float[] geocodeWithGoogle(String address)
   {
       float[] latLng = null;
       if (!app.isNetworkConnected())
       {
           Log.d(TAG, "Google geocoder failed because internet connection is off");
       }
       else
       {
           Log.d(TAG, "Starting Google geocoder");
           
           Geocoder geocoder = new Geocoder(this, Locale.getDefault());
           try
           {
               List<Address> resultList = geocoder.getFromLocationName(address, 1);
               
               if(resultList != null && resultList.size() > 0)
               {
                   Address result = resultList.get(0);
                   
                   latLng = new float[] { (float) result.getLatitude(), (float) result.getLongitude() };
               }
           }
           catch(IOException e)
           {
               Log.e("DisclaimerActivity", "Google geocoder connection error");
               e.printStackTrace();
           }
       }
       
       return latLng;
   }
   
   private void routeToAddress(String addressStr) {
       
       // Before the kernel is ready, the launch intent is handed to the start screen and this
       // activity finishes; the text is still kept in address.
       app = (NaviApp)getApplication();
       address = addressStr;
       if (!app.isKernelReady()) {
           app.startStartScreen(getIntent(), this);
           finish();
       } else { 
          if (app.getKernel() != null) {
              // Any running route guidance is stopped before a new destination is searched.
              NK_IRouteGuidance routeGuidance = app.getKernel().getRouteGuidance();
              if (routeGuidance != null) {
                  routeGuidance.stop();
              }
          }
          
          // For these package names, and for a continent selection of na_selected, only the Google
          // point search runs, with no free-text fallback even when it finds nothing.
          if (NaviApp.getAppPackage().equals("com.rentatec.navigator_checkout_us")
              || "com.rentatec.navigator_hud_plus_na".equals(NaviApp.getAppPackage())
              || NaviApp.getAppPackage().equals("com.rentatec.navigator_checkout_na")
              || NaviApp.getAppPackage().equals("com.rentatec.navigator_amazon_na")
              || (NaviApp.isRentatecPlatform() && NaviApp.continentSelection.equals("na_selected"))
              || ("com.rentatec.navigator_select_sony_eu".equals(NaviApp.getAppPackage())
                      && NaviApp.continentSelection.equals("na_selected"))) {
              searchGeocodedAddress(addressStr);
          } else if(isNetworkConnected()){
              // Because hasGeocoderResult is set before searchGeocodedAddress returns, the
              // free-text search starts only when the geocoder found nothing or failed; the kernel
              // point search itself reports back later.
              searchGeocodedAddress(addressStr);
              
              if(!hasGeocoderResult) {
                  searchFreeText(addressStr);
              }
          } else {
              // Offline, only the kernel free-text search is used.
              searchFreeText(addressStr);
          }
       }
   }
   
   private void showCoordinatesOnMap(float lat, float lng)
   {
       // Before the kernel is ready, the intent goes through app startup first, as in
       // routeToAddress.
       if (!app.isKernelReady()) {
           // Kernel access is needed for the map search, so startup runs first.
           app.startStartScreen(getIntent(), this);
           finish();
           return;
       }
       // Request code 11 sends the user's choice on the map back to onActivityResult.
       Intent intent = new Intent(this, CoordinatesSearchActivity.class);
       intent.putExtra("latitude", lat);
       intent.putExtra("longitude", lng);
       
       intent.setAction("android.intent.action.rentatec.ACTION_SEARCH_COORDS_ON_MAP");
       
       startActivityForResult(intent, 11);
   }
   
   private void showDestinationOverview(byte[] locationArray)
   {
       Intent intent = new Intent(this, DestinationOverviewActivity.class);
       intent.putExtra("location", locationArray);
       
       startActivityForResult(intent, 13);
   }
   
   private void showLocation(NK_ILocation loc) {
       // The kernel location is converted to the byte form that DestinationOverviewActivity reads
       // from its location extra.
       byte[] locationArray = app.targetBytesFor(loc);
       showDestinationOverview(locationArray);
   }
   
   private void showFlincRide(String rideId) {
       // Without a bound Flinc service only a log line is written and no screen opens. A logged-in
       // user sees the ride directly with code 14; anyone else logs in first with code 15, which
       // then opens the Flinc menu.
       if (NaviApp.isFlincBound()) {
           boolean isFlincLoggedIn = app.getFlincApplication(this).isUserLoggedIn();
            
           if (isFlincLoggedIn) {
               Intent intent = new Intent(this, NaviFlincRideDetailsActivity.class);
               intent.putExtra("INTENT_EXTRA_RIDE_ID", rideId);
                
               startActivityForResult(intent, 14);
           } else {
               Intent intent = new Intent(this, NaviFlincLoginActivity.class);
               startActivityForResult(intent, 15);
           }
       } else {
           FlincLog.log("NaviFlinc - Flinc is not started");
       }
   }
   
   private void showFlincMenu() {
       Intent intent = new Intent(this, NaviFlincBaseMenuActivity.class);
       startActivityForResult(intent, 14);
   }
   
   private void searchFreeText(String addressStr)
   {
       Log.d(TAG, "Starting NK geocoder");
       
       Intent intent = new Intent(this, FreeTextSearchActivity.class);
       intent.putExtra("free_text_address", addressStr);
       
       // Request code 12 brings the free-text outcome back, including the Google retry on result
       // -101.
       startActivityForResult(intent, 12);
   }
   
   private void searchGeocodedAddress(String addressStr) {
       // Reset first so a true value from an earlier call cannot suppress the free-text fallback
       // in routeToAddress.
       hasGeocoderResult = false;
       
       if(!app.isNetworkConnected()) {
           Log.d(TAG, "Google geocoder failed because internet connection is off");
       } else {
           Log.d(TAG, "Starting Google geocoder");
            
           Geocoder geocoder = new Geocoder(this, Locale.getDefault());
           try {
               // Up to 50 matches are requested, but only the first is used.
               List<Address> resultList = geocoder.getFromLocationName(addressStr, 50);
                
               if ((resultList != null) && (resultList.size() > 0)) {
                   hasGeocoderResult = true;
                   Address result = resultList.get(0);
                    
                   // NK_Coordinates is given longitude before latitude here, the reverse of the
                   // Geocoder's order.
                   NK_Coordinates pointPosition = new NK_Coordinates((float) result.getLongitude(), (float) result.getLatitude());
                    
                   searchFactory = app.getKernel().getLocationSearchFactory();
                   searchNode = searchFactory.createPointSearch(pointPosition);
                    
                   searchListener = new SearchListener();
                   searchNode.attachListener(searchListener);
                    
                   // The search runs in the kernel; its result reaches handler2 through
                   // SearchListener.searchFinished.
                   searchNode.search(-1);
               } else {
                   // No match: an alert is shown, and routeToAddress may still start the free-text
                   // search for packages outside the list.
                   new AlertDialog.Builder(this).setMessage(R.string.TXT_NO_OUTLOOK_CONTACTS)
                       .setPositiveButton(R.string.TXT_BTN_POPUP_OK, null).show();
               }
            } catch (IOException e) {
                Log.e("ViewContactsActivity", "Google geocoder connection error" + e.getMessage());
               
                // On a lookup failure, the packages and selection that skip the free-text fallback
                // show an alert; all others keep hasGeocoderResult false so routeToAddress falls
                // back.
                if (NaviApp.getAppPackage().equals("com.rentatec.navigator_checkout_us")
                    || "com.rentatec.navigator_hud_plus_na".equals(NaviApp.getAppPackage())
                    || NaviApp.getAppPackage().equals("com.rentatec.navigator_checkout_na")
                    || NaviApp.getAppPackage().equals("com.rentatec.navigator_amazon_na")
                    || (NaviApp.isRentatecPlatform() && NaviApp.continentSelection.equals("na_selected"))
                    || ("com.rentatec.navigator_select_sony_eu".equals(NaviApp.getAppPackage())
                            && NaviApp.continentSelection.equals("na_selected"))) {
                    new AlertDialog.Builder(this).setMessage(R.string.TXT_NO_OUTLOOK_CONTACTS)
                        .setPositiveButton(R.string.TXT_BTN_POPUP_OK, null).show();
                } else {
                    hasGeocoderResult = false;
                }
            }
        }
    }
   
    /**
     * Only searchFinished acts, posting the result as message 3 to handler2; the other callbacks
     * are empty, and synchronize returns false.
     */
    private class SearchListener implements NK_ISearchListener {

        public void itemFound(NK_ISearchResultItem item) {
        }

        public void nextValidCharactersUpdated(NK_ICharacterSet characterSet) {
        }

        public void searchFinished(NK_ISearchResult searchResult) {
            handler2.obtainMessage(3, searchResult).sendToTarget();
        }

        public void searchStarted() {
        }

        public boolean synchronize(int progress) {
            return false;
        }
        
    }
}
