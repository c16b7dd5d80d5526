/*
 * Hosts four tabs: Checkin, Explore, Trending and Specials. Each tab is a
 * FoursquareSearchListFragment created with search mode 0 to 3 and has its own map fragment, both
 * made on first use. The layout decides the mode. When it contains map_container, the list and the
 * map are shown side by side, and the list fragment can send message 1 to recenter the map.
 * Otherwise a "show map" button flips the current tab between list and map. Centering draws the
 * places whose icon files exist in the cache and fits the map to their bounds. Search text is kept
 * per tab, and results -10 or OK from started activities close this activity with the same result.
 */
package com.rentatec.navigator_select.hmi.foursquare;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.garmin.route.geo.Point2;
import com.garmin.route.geo.Segment;
import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.NavigatorBaseActivity;
import com.rentatec.navigator_select.hmi.foursquare.attributes.SocialAttributes;
import com.rentatec.navigator_select.hmi.foursquare.location.Place;
import com.rentatec.navigator_select.hmi.foursquare.util.CoordinateConverter;
import com.rentatec.navigator_select.util.GeoUtils;
import com.rentatec.navigator_select.util.fragments.NaviMapFragment;
import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_INaviKernel;
import com.rentatec.nk.iface.NK_MapAlignment;
import com.rentatec.nk.iface.NK_MapOrientation;
import com.rentatec.nk.iface.NK_RefreshMode;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Suppressed because messageHandler is a non-static anonymous Handler that holds this activity.
 */
@SuppressLint("HandlerLeak")
public class FoursquareTabFragmentActivity extends NavigatorBaseActivity implements View.OnClickListener, TabHost.OnTabChangeListener, TextView.OnEditorActionListener
{
	private FragmentManager mFragmentManager;
	private FrameLayout mapContainer;
	
	private ImageView zoomInButton;
	private ImageView zoomOutButton;
	
	private Button showMapButton;
	
	private ImageButton searchButton;
	private EditText searchInput;
    
    private NaviApp naviApp;
    
    /**
     * Set on every tab switch from the tab's list fragment and may be null before that fragment
     * exists; hideKeyboardAndSearch then falls back to currentTabInfo.
     */
    private SocialFragmentActivity.SocialSearchListFragment currentListFragment;
    
    /**
     * Per-tab state. Fragments are created lazily and afterwards only attached and detached, so
     * each tab keeps its own list and map instances.
     */
    final class TabInfo 
    {
        private final String tag;
        private final Class<?> fragmentClass;
        private final Bundle arguments;
        
        private Fragment listFragment;
        private Fragment mapFragment;
        /**
         * Starts false, so every tab opens as a list, and it is flipped only by the show-map
         * button in the non-map layout.
         */
        private boolean mapMode;
        
        TabInfo(String tag, Class<?> fragmentClass, Bundle arguments) 
        {
            this.tag = tag;
            this.fragmentClass = fragmentClass;
            this.arguments = arguments;
        }
    }
    
    /**
     * TabHost needs content for each tab, but the real content lives in fragments placed in
     * realtabcontent, so each tab gets an empty view with zero minimum size.
     */
    class EmptyTabContentFactory implements TabHost.TabContentFactory 
    {
        private final Context mContext;

        public EmptyTabContentFactory(Context context) 
        {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) 
        {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }
    
    private TabHost mTabHost;
    /**
     * Keyed by the same tag strings that are given to newTabSpec, so lookups by mTabHost's current
     * tag succeed.
     */
    private HashMap<String, TabInfo> tabInfos = new HashMap<String, TabInfo>();
    /**
     * Null until the first onTabChanged call. The switch methods compare against it to detect a
     * real tab change.
     */
    private TabInfo currentTabInfo = null;
    
    private NK_INaviKernel naviKernel;
    
    /**
     * Indexed by tab position. Only positions 0 and 1 are read back, because updateSearchPlate
     * restores text only for those tabs.
     */
    private String[] tabSearchTexts; 
    private View separator;
	private LinearLayout rootLayout;
    
    @SuppressLint("CutPasteId")
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {	
    	getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	
    	super.onCreate(savedInstanceState);
    	tabSearchTexts = new String[2];
    	
    	setTitle(R.string.TXT_FOURSQUARE);
    	setContentView(R.layout.foursquare_tab_activity);
    	
    	naviApp = (NaviApp) getApplication();
		naviKernel = naviApp.getKernel();
		
		// Sets the map north-up with auto alignment disabled and passive refresh; centerMap later
		// sets the position and calls redraw explicitly.
		naviKernel.getDrawingEngine().getAutoMapOptions().setMapAlignment(NK_MapAlignment.ALIGN_DISABLED);
		naviKernel.getDrawingEngine().getAutoMapOptions().setMapOrientation(NK_MapOrientation.ORIENT_NORTH);
		naviKernel.getDrawingEngine().getAutoMapOptions().setRefreshMode(NK_RefreshMode.REFRESH_PASSIVE);

		mFragmentManager = getSupportFragmentManager();
        
		rootLayout = (LinearLayout)findViewById(R.id.root_layout);
		separator = findViewById(R.id.frag_separator);
		mapContainer = (FrameLayout)findViewById(R.id.map_container);
		
		zoomOutButton = (ImageView)findViewById(R.id.scroll_zoom_out);
		zoomInButton = (ImageView)findViewById(R.id.scroll_zoom_in);
		
		searchButton = (ImageButton) findViewById(R.id.button);
		searchInput = (EditText)findViewById(R.id.input);
		
		showMapButton = (Button)findViewById(R.id.btn_show_map);
		
		// isMapLayout relies on mapContainer, so the lookup above must run first.
		if(isMapLayout())
		{
			showMapButton.setVisibility(View.GONE);
		}
		else
		{
			showMapButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) 
				{
					String currentTag = mTabHost.getCurrentTabTag();
					TabInfo tabInfo = tabInfos.get(currentTag);
					// The tag stays the same, so the flip is applied by forcing switchTab below;
					// without force, switchTab would skip the transaction because currentTabInfo
					// already equals this tab.
					tabInfo.mapMode = !tabInfo.mapMode;
					
					// In map mode the search button and input become INVISIBLE, so they keep their
					// space in the layout.
					searchButton.setVisibility(tabInfo.mapMode ? View.INVISIBLE : View.VISIBLE);
					searchInput.setVisibility(searchButton.getVisibility());
					
					updateZoomButtons(tabInfo);
					
					switchTab(currentTag, true);
				}
			});
		}

		searchButton.setOnClickListener(this);
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				// Returns true only when the search was run. Otherwise the IME handles the action
				// itself, so a disabled search button blocks searching from the keyboard too.
				boolean searchAction = false;
				if(actionId == EditorInfo.IME_ACTION_SEARCH) 
				{
					if(searchButton.isEnabled())
					{
						hideKeyboardAndSearch(v.getApplicationWindowToken());
						searchAction = true;
					}
                }
				
				return searchAction;
			}
		});
        
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // Required before addTab when the TabHost is found by id rather than provided by a
        // TabActivity.
        mTabHost.setup();
  
        Bundle arguments = new Bundle();
        // A fresh Bundle is built for every tab, so each fragment receives its own search mode
        // from 0 to 3.
        arguments.putInt("foursquare.search.mode", 0);
        
        TabInfo tabInfo = null;
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec("Checkin").setIndicator(getString(R.string.TXT_CHECK_IN));
        tabInfo = new TabInfo("Checkin", FoursquareSearchListFragment.class, arguments);
        addTab(tabSpec, tabInfo);
        tabInfos.put(tabInfo.tag, tabInfo);
        
        arguments = new Bundle();
        arguments.putInt("foursquare.search.mode", 1);
        
        tabSpec = mTabHost.newTabSpec("Explore").setIndicator(getString(R.string.TXT_EXPLORE));
        tabInfo = new TabInfo("Explore", FoursquareSearchListFragment.class, arguments);
        addTab(tabSpec, tabInfo);
        tabInfos.put(tabInfo.tag, tabInfo);
        
        arguments = new Bundle();
        arguments.putInt("foursquare.search.mode", 2);
        
        tabSpec = mTabHost.newTabSpec("Trending").setIndicator(getString(R.string.TXT_TRENDING));
        tabInfo = new TabInfo("Trending", FoursquareSearchListFragment.class, arguments);
        addTab(tabSpec, tabInfo);
        tabInfos.put(tabInfo.tag, tabInfo);
        
        arguments = new Bundle();
        arguments.putInt("foursquare.search.mode", 3);
        
        tabSpec = mTabHost.newTabSpec("Specials").setIndicator(getString(R.string.TXT_SPECIALS));
        tabInfo = new TabInfo("Specials", FoursquareSearchListFragment.class, arguments);
        addTab(tabSpec, tabInfo);
        tabInfos.put(tabInfo.tag, tabInfo);
        
        // The listener is registered only after all tabs are added, so the first tab is shown by
        // this direct call. tabInfos must already hold "Checkin" at this point.
        onTabChanged("Checkin");
        mTabHost.setOnTabChangedListener(this);
        
        if (savedInstanceState != null) 
        {
        	// Called after the listener is set, so restoring the saved tab goes through
        	// onTabChanged.
        	mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }
        
        //set size for tabs text
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
        DisplayMetrics metrics = new DisplayMetrics();  
        wm.getDefaultDisplay().getMetrics(metrics);
        TabWidget tabWidget = mTabHost.getTabWidget();
        for(int i = 0;i<tabWidget.getChildCount();i++)
        {
        	// Cuts each indicator's height by a third using integer division, e.g. 96 - 96/3 = 64.
        	// For MATCH_PARENT (-1) or WRAP_CONTENT (-2) the cut is 0, so the height is unchanged.
        	int howMuchHeightMinus = tabWidget.getChildAt(i).getLayoutParams().height/3;
        	tabWidget.getChildAt(i).getLayoutParams().height = tabWidget.getChildAt(i).getLayoutParams().height - howMuchHeightMinus;
        	// Uses smaller title text on xxhigh-density screens. Any exception, such as a missing
        	// title view, is swallowed so that tab setup continues.
        	if(metrics.densityDpi >= DisplayMetrics.DENSITY_XXHIGH)
        	{
        		try
        		{
        			TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
            		tv.setTextSize(11);
        		}
        		catch(Exception e)
        		{
        			
        		}
        	}
        }
        
        if(isMapLayout())
    	{
        	final View rootLayout = findViewById(R.id.root_layout);
    		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
    		{ 
    			private boolean c;

    			@Override
    			public void onGlobalLayout()
    			{ 
    				// Compares the window's root height with this layout's height. A gap above 100
    				// px turns the flag on, and a smaller gap or a missing current tab turns it
    				// off.
    				int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();

    				boolean bbh = heightDiff > 100 && currentTabInfo != null; 

    				// Recenters only when the flag changes, not on every layout pass. For example,
    				// the gap growing from 0 to 400 triggers once, and shrinking back triggers
    				// once more.
    				if(c != bbh && currentTabInfo != null)
    				{
    					centerOnPlaces(currentTabInfo);
    					c = bbh; 
    				}
    			} 
    		});
    		
    		// Keeps the soft keyboard hidden when the map layout first appears.
    		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    		setLayoutOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    	}
    }
    
    /**
     * True only when the inflated layout has map_container. Meaningful only after onCreate has
     * looked up that view.
     */
    private boolean isMapLayout()
    {
    	return mapContainer != null;
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to reselect the same tab after recreation.
        outState.putString("tab", mTabHost.getCurrentTabTag());
    }

	@Override
	public void onClick(View v)
	{
		// Only the search button has this activity registered as its click listener.
		if (v.getId() == R.id.button) 
		{
			hideKeyboardAndSearch(v.getApplicationWindowToken());
        }
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	{
		boolean searchAction = false;
		if(actionId == EditorInfo.IME_ACTION_SEARCH) 
		{
			hideKeyboardAndSearch(v.getApplicationWindowToken());
			searchAction = true;
        }
		
		return searchAction;
	}
	
	private void hideKeyboardAndSearch(IBinder ibin)
	{
		// Hides the keyboard for the given window token, sends the text to the current list
		// fragment and stores it per tab. updateSearchPlate then puts the text back when the tab
		// is shown again.
		String searchString = searchInput.getText().toString();
					
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(ibin, 0);
		
		// Falls back to the current tab's list fragment when no switch has set currentListFragment
		// yet.
		if(currentListFragment == null && currentTabInfo != null)
		{
			currentListFragment = (SocialFragmentActivity.SocialSearchListFragment) currentTabInfo.listFragment;
		}
		
		if(currentListFragment != null)
		{
			currentListFragment.onSearchTextChanged(searchString);
		}
		
		int pos = mTabHost.getCurrentTab();
		tabSearchTexts [pos] = searchString;
	}
    
    private void addTab(TabHost.TabSpec tabSpec, TabInfo tabInfo) 
    {
        tabSpec.setContent(new EmptyTabContentFactory(this));
        String tag = tabSpec.getTag();

        // Check to see if we already have a fragment for this tab, probably
        // from a previously saved state.  If so, deactivate it, because our
        // initial state is that a tab isn't shown.
        tabInfo.listFragment = mFragmentManager.findFragmentByTag(tag);
        
        if (tabInfo.listFragment != null && !tabInfo.listFragment.isDetached()) 
        {
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            ft.detach(tabInfo.listFragment);
            ft.commit();
            // Runs the detach at once, so the fragment is already detached before the tab is added
            // and later switches attach it.
            mFragmentManager.executePendingTransactions();
        }

        // The map fragment is restored under the tag plus "_map", the same tag the switch methods
        // use when adding it. It is also detached and kept in TabInfo, so later switches attach it
        // again instead of creating a second one.
        tabInfo.mapFragment = mFragmentManager.findFragmentByTag(tag + "_map");
        
        if (tabInfo.mapFragment != null && !tabInfo.mapFragment.isDetached()) 
        {
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            ft.detach(tabInfo.mapFragment);
            ft.commit();
            mFragmentManager.executePendingTransactions();
        }

        mTabHost.addTab(tabSpec);
    }

    @Override
    public void onTabChanged(String tag) 
    {
    	// The map layout always shows both fragments. The other layout updates the zoom buttons
    	// first, because switchTab only swaps fragments.
    	if(isMapLayout())
		{
    		switchTabWithMap(tag);
		}
    	else
    	{	   
    		TabInfo newTab = tabInfos.get(tag);
    		 updateZoomButtons(newTab);	
    		 switchTab(tag, false);
    	}
    }
    
    /**
     * Detaches both of the old tab's fragments and then attaches or creates the new tab's list or
     * map fragment in realtabcontent, depending on mapMode. Tags equal to the tab tag, and the tag
     * plus "_map", let addTab find these fragments again after recreation. force reruns the swap
     * for the current tab.
     */
    private void switchTab(String tag, boolean force)
    {
    	TabInfo newTab = tabInfos.get(tag);
    	currentListFragment = (SocialFragmentActivity.SocialSearchListFragment) newTab.listFragment;
    	
    	if(currentTabInfo != newTab || force) 
        {
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            
            if (currentTabInfo != null) 
            {
                if (currentTabInfo.mapFragment != null) 
                {
                    ft.detach(currentTabInfo.mapFragment);
                }
                
                if (currentTabInfo.listFragment != null) 
                {
                    ft.detach(currentTabInfo.listFragment);
                }
            }
            
            if (newTab != null) 
            {
            	if(newTab.mapMode)
            	{
            		if (newTab.mapFragment == null) 
            		{
                        newTab.mapFragment = (NaviMapFragment) Fragment.instantiate(this, NaviMapFragment.class.getName());
                        ft.add(R.id.realtabcontent, newTab.mapFragment, newTab.tag + "_map");
                    } 
                    else 
                    {
                        ft.attach(newTab.mapFragment);
                    }
            		
            		// Runs while the transaction is still being built, before commit.
            		centerOnPlaces(newTab);
            	}
            	else
            	{
                    
                    if (newTab.listFragment == null) 
                    {
                        newTab.listFragment = Fragment.instantiate(this, newTab.fragmentClass.getName(), newTab.arguments);
                        ft.add(R.id.realtabcontent, newTab.listFragment, newTab.tag);
                    } 
                    else 
                    {
                        ft.attach(newTab.listFragment);
                    }
            	}
            }

            // The transaction is committed and executed synchronously, so fragments and
            // currentTabInfo agree before updateSearchPlate runs.
            currentTabInfo = newTab;
            ft.commit();
            mFragmentManager.executePendingTransactions();
        } 
    	
    	updateSearchPlate();
    }
    
    /**
     * Like switchTab, but it attaches both fragments: the map into map_fragment_holder and the
     * list into realtabcontent. It has no force flag, so reselecting the current tab only
     * refreshes the search plate.
     */
    private void switchTabWithMap(String tag)
    {
    	TabInfo newTab = tabInfos.get(tag);
    	currentListFragment = (SocialFragmentActivity.SocialSearchListFragment) newTab.listFragment;
    	
    	if(currentTabInfo != newTab) 
        {
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            
            if (currentTabInfo != null) 
            {
                if (currentTabInfo.mapFragment != null) 
                {
                    ft.detach(currentTabInfo.mapFragment);
                }
                
                if (currentTabInfo.listFragment != null) 
                {
                    ft.detach(currentTabInfo.listFragment);
                }
            }
            
            if (newTab != null) 
            {
            		if (newTab.mapFragment == null) 
            		{
                        newTab.mapFragment = (NaviMapFragment) Fragment.instantiate(this, NaviMapFragment.class.getName());
                        ft.add(R.id.map_fragment_holder, newTab.mapFragment, newTab.tag + "_map");
                    } 
                    else 
                    {
                    	ft.attach(newTab.mapFragment);
                    }
            		
            		centerOnPlaces(newTab);
            		
                    if (newTab.listFragment == null) 
                    {
                        newTab.listFragment = Fragment.instantiate(this, newTab.fragmentClass.getName(), newTab.arguments);
                        ft.add(R.id.realtabcontent, newTab.listFragment, newTab.tag);
                    } 
                    else 
                    {
                    	ft.attach(newTab.listFragment);
                    }
                    
                    ((FoursquareSearchListFragment) newTab.listFragment).setHandler(messageHandler);
            }

            currentTabInfo = newTab;
            ft.commit();
            mFragmentManager.executePendingTransactions();
    	}	

    	updateSearchPlate();
    }
    
    private void updateSearchPlate()
    {
    	// show/hide seach plate, set searchInput text.
    	int pos = mTabHost.getCurrentTab();
    	// Tabs 0 and 1 show the search plate and restore their stored text. Tabs 2 and 3 hide it,
    	// and other positions change nothing.
    	switch (pos) 
    	{
			case 0: // checkin
			case 1: // explore
				searchInput.setText(tabSearchTexts [pos]);
	    		findViewById(R.id.search_plate).setVisibility(View.VISIBLE);
				break;
				
			case 2: // trending
			case 3: // specials
	    		findViewById(R.id.search_plate).setVisibility(View.GONE);
				break;
				
			default:
				break;
		}
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) 
    {
        // Any other result code, including cancel, leaves this activity open.
        if(-10 == resultCode || resultCode == RESULT_OK)
        {
        	setResult(resultCode);
        	finish();
        }
    }
    
    private Handler messageHandler = new Handler() 
    {
		@Override
	        public void handleMessage(Message msg) 
	    {
			// Only message 1 is acted on, and only once a tab is current. It recenters on that
			// tab's places.
			if(1 == msg.what)
			{
				if(currentTabInfo != null)
				{
					centerOnPlaces(currentTabInfo);
				}
			}
	        super.handleMessage(msg);
	    }
	};
	
	private File getCacheDirectory() 
    {
        // centerOnPlaces looks for place icon files here. This class only reads the directory and
        // never writes to it.
        File cacheDirectory = new File(NaviApp.getStorageManager().getCacheRoot(this), "FoursquareCache");
        return cacheDirectory;
    }
	
	/**
	 * Requires tabInfo.mapFragment to be set. It first resets the map to the last known
	 * coordinates, removes old icons and links the zoom buttons. Icons and fitting happen only
	 * when the cache directory exists and the tab has a list fragment with places.
	 */
	private void centerOnPlaces(TabInfo tabInfo)
	{
		File cacheDirectory = getCacheDirectory();
		NaviMapFragment mapFragment = (NaviMapFragment)tabInfo.mapFragment;
		mapFragment.initCommonParams(naviKernel, naviApp.getLastCoordinates(), 5);
		mapFragment.removeFoursquareIcons();
		mapFragment.setZoomButtons(zoomInButton, zoomOutButton);
		
		if(cacheDirectory.exists())
		{
			// Sentinel bounds: each drawn place widens topLeft to the highest lat and lowest lon,
			// and bottomRight to the lowest lat and highest lon. If no icon file exists for any
			// place, the bounds keep these extreme values and centerMap is not called.
			Point2 topLeft = new Point2(Integer.MIN_VALUE, Integer.MAX_VALUE);
			Point2 bottomRight = new Point2(Integer.MAX_VALUE, Integer.MIN_VALUE);
			List<Place> placeList = null;
			
			if(tabInfo.listFragment != null)
			{
				FoursquareSearchListFragment fragment = (FoursquareSearchListFragment) tabInfo.listFragment;
				placeList = fragment.getPlaces();
			}
			
			if(placeList != null)
			{
				for(Place place : placeList)
				{
					String iconUrl = SocialAttributes.getSocialIconUrl(place);
					if(iconUrl != null)
					{
						// The file name joins the last two path segments with an underscore, e.g.
						// "a/b/food/pizza.png" gives "food_pizza.png".
						String[] urlParts = iconUrl.split("/");
						String fileName = null;
						
						if(urlParts.length > 2)
						{
							fileName = urlParts[urlParts.length-2] + "_" + urlParts[urlParts.length-1];
						}
						
						File iconFile = new File(cacheDirectory, fileName);
						if(iconFile.exists())
						{
							// NK_Coordinates takes lon before lat, while Point2 below takes lat
							// before lon.
							NK_Coordinates coordinates = new NK_Coordinates((float)CoordinateConverter.degreesToInt(place.getLon()), (float)CoordinateConverter.degreesToInt(place.getLat()));
							mapFragment.drawFoursquareIcon(coordinates, iconFile.getAbsolutePath());
						
							/*
							 * for center map.
							 */
							Point2 point = new Point2(CoordinateConverter.degreesToInt(place.getLat()), CoordinateConverter.degreesToInt(place.getLon()));
							if(topLeft.lat < point.lat)
							{
								topLeft.lat = point.lat;
							}
							if(bottomRight.lat > point.lat)
							{
								bottomRight.lat = point.lat;
							}
							if(topLeft.lon > point.lon)
							{
								topLeft.lon = point.lon;
							}
							if(bottomRight.lon < point.lon)
							{
								bottomRight.lon = point.lon;
							}
						}
					}
				}
				
				Segment seg = new Segment(topLeft, bottomRight);
				// Any drawn place replaces the MIN_VALUE latitude, so checking one field is enough
				// to know the bounds are real.
				if(topLeft.lat != Integer.MIN_VALUE)
				{
					centerMap(mapFragment, seg);
				}
			}
		}
	}
	
	private void centerMap(NaviMapFragment mapFragment, Segment seg)
    {
        try 
        {
            // distance1 spans the box horizontally along the start latitude, and distance2 spans
            // it vertically along the start longitude.
            float distance1 = GeoUtils.getDistance(seg.getStart().lat, seg.getStart().lon,
                    seg.getStart().lat, seg.getEnd().lon);
            float distance2 = GeoUtils.getDistance(seg.getStart().lat, seg.getStart().lon,
                    seg.getEnd().lat, seg.getStart().lon);
       

            WindowManager wm = getWindowManager();
            Display display = wm.getDefaultDisplay();
            
            int maxSize = Math.min(display.getWidth(), display.getHeight());
         
            if(isMapLayout())
            {
            	// In the map layout the map shares the screen, so the size is capped at half the
            	// longer side. For a 1920x1080 display that gives min(1080, 960) = 960.
            	maxSize = Math.min(maxSize, Math.max(display.getWidth(), display.getHeight())/2);
            }

            float currentScaleCoeff = 1.25f;
            // Takes the larger span per pixel with a 1.25 margin. For example, 2000 over 800 px
            // gives 2000/800*1.25 = 3.125.
            float resolution = Math.max(distance1, distance2)/maxSize * currentScaleCoeff;
            mapFragment.setResolution(resolution);

            Point2 midPoint = seg.getMidpoint();
            // The midpoint becomes both the view position and the fragment's coordinates, and
            // redraw then applies them under the passive refresh mode.
            NK_Coordinates mapCoord = new NK_Coordinates((float)midPoint.lon, (float)midPoint.lat);
            naviKernel.getDrawingEngine().getViewControl().setPosition(mapCoord);
            
            mapFragment.initCommonParams(naviKernel, mapCoord, 5);
            mapFragment.setMapCoordinates(mapCoord);
            naviKernel.getDrawingEngine().redraw();
          
        } 
        catch (Exception e) 
        {
            Log.d(this.getClass().getName(), "Error when centering route!: "+e);
        }
    }
	
	private void updateZoomButtons(TabInfo tag)
	{
		// Both zoom buttons are visible only for a tab in map mode.
		zoomInButton.setVisibility(tag.mapMode ? View.VISIBLE : View.GONE);
		zoomOutButton.setVisibility(tag.mapMode ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Only the map layout rearranges itself on rotation. The list-only layout is left as it
		// is.
		if(isMapLayout())
		{
			setLayoutOrientation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
		}
		
		super.onConfigurationChanged(newConfig);
	}
	
	private void setLayoutOrientation(boolean isLandscape)
	{
		rootLayout.setOrientation(isLandscape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		// In landscape the separator becomes a 3 px wide, full-height bar between side-by-side
		// panes. In portrait it becomes a full-width, 3 px tall line.
		separator.setLayoutParams(new LinearLayout.LayoutParams(isLandscape ? 3 : LinearLayout.LayoutParams.MATCH_PARENT, isLandscape ? LinearLayout.LayoutParams.MATCH_PARENT : 3));
	}
}
