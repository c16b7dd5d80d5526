/*
 * Hosts the search screen as three swipeable tabs (address, online search, POI) in a ViewPager fed
 * by a TabPagerAdapter, with a TabLayout kept in step with the pager. The SearchTab enum fixes
 * each tab's pager position, and currentTab records the selected one, which the menu, back and
 * item handlers all read. Changing page resets the tab being left to its first screen, rebuilds
 * the options menu and hides the keyboard. Menu actions and back presses go to the current tab's
 * fragment, which decides whether the activity itself should close, while resume and pause start
 * or stop GPS tracking depending on the app's state.
 */
package com.rentatec.navigator_select.hmi.nameBrowsing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.NavigatorBaseActivity;
import com.rentatec.navigator_select.hmi.VehicleProfile;
import com.rentatec.navigator_select.hmi.hud.HudController;
import com.rentatec.navigator_select.hmi.hud.HudService;
import com.rentatec.navigator_select.hmi.settings.fragments.TabPagerAdapter;
import com.rentatec.navigator_select.util.GpsNmeaProvider;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends NavigatorBaseActivity {

    /**
     * Pager position of the selected tab; updated only in onPageSelected and starts at the address
     * tab.
     */
    private int currentTab = 0;
    private ViewPager pager;
    private TabPagerAdapter pagerAdapter;
    private NaviApp app;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        setRootLayoutId(R.layout.root_tab_layout);
        super.onCreate( savedInstanceState );
        setContentView( R.layout.empty_invisible_view );

        if ( NaviApp.getVehicleProfileType() != VehicleProfile.VehicleType.MOTORBIKE ) {
            setToolbarBackground( R.color.primary_material_dark );
        }

        setToolbarTitle( R.string.TXT_SEARCH_ANDR );

        setToolbarNavigationType( ToolbarNavigationType.BACK );

        pager = (ViewPager) findViewById( R.id.viewpager );
        // ViewPager raises any limit below 1 to 1, so the neighbouring tab is still kept alive.
        pager.setOffscreenPageLimit( 0 );
        pager.setVisibility( View.VISIBLE );

        List<Pair<String, Class>> titles = new ArrayList<>();
        // List.add(index, element) needs index <= size, so these inserts must stay in ascending
        // tab order (0, 1, 2) or an IndexOutOfBoundsException is thrown.
        titles.add( SearchTab.ADDRESS.getTabIndex(), new Pair<>
                ( getResources().getString( R.string.TXT_NBR_ONLINESEARCH ), AddressMainFragment.class ) );
        titles.add( SearchTab.ONLINESEARCH.getTabIndex(), new Pair<>
                ( getResources().getString( R.string.TXT_ONLINE_SEARCH ), SearchMainFragment.class ) );
        titles.add( SearchTab.POI.getTabIndex(), new Pair<>
                ( getResources().getString( R.string.TXT_POI ), PoiMainFragment.class ) );

        pagerAdapter = new TabPagerAdapter( getSupportFragmentManager(), titles );
        pager.setAdapter( pagerAdapter );

        pager.addOnPageChangeListener( new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {

            }

            @Override
            public void onPageSelected( int position ) {
                // currentTab still holds the page being left at this point, so that tab is reset
                // before the field moves to the new position; invalidateOptionsMenu then rebuilds
                // the menu for the new tab.
                showTabContent( currentTab );
                currentTab = position;
                invalidateOptionsMenu();

                InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
                imm.hideSoftInputFromWindow( pager.getWindowToken(), 0 );
            }

            @Override
            public void onPageScrollStateChanged( int state ) {

            }
        } );

        TabLayout tabLayout = (TabLayout) findViewById( R.id.tabs );
        tabLayout.setVisibility( View.VISIBLE );
        tabLayout.setupWithViewPager( pager );

        app = (NaviApp) getApplication();
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // Each of the three tabs lies in the range 0..2, so the delete menu is inflated for every
        // tab here and the super call runs only for a position outside that range.
        if( currentTab >= SearchTab.ADDRESS.getTabIndex() &&
                currentTab <= SearchTab.POI.getTabIndex() ) {
            inflater.inflate( R.menu.delete_all_menu, menu );

            // The item added below gets id 0, which onOptionsItemSelected routes to the fragment
            // under case 0.
            if( SearchTab.POI.getTabIndex() == currentTab ) {
                // editing direct access is only offered on the POI list
                menu.add( 0, 0, 0, R.string.TXT_EDIT_DIRECT_ACCESS );
            }

            return true;
        }
        return super.onCreateOptionsMenu( menu );
    }

    @Override
    public boolean onPrepareOptionsMenu( Menu menu ) {

        // Each adapter page is cast to TabMainFragment here and to DeleteActionHandler below, so
        // every tab fragment must implement both or a ClassCastException is thrown. Returning
        // false keeps the menu from showing.
        TabMainFragment currentFragment = ( TabMainFragment ) pagerAdapter.getFragment( currentTab );
        if( currentFragment != null ) {
            if(!currentFragment.shouldShowOptionsMenu()){
                return false;
            }
            DeleteActionHandler fragment = ( DeleteActionHandler ) pagerAdapter.getFragment( currentTab );
            fragment.showDeleteSingle();
            if ( fragment != null && ( menu.findItem( R.id.menu_delete_single_mode ) != null ) ) {
                // The single-delete item is enabled only when the current fragment's
                // showDeleteSingle returns true.
                menu.findItem( R.id.menu_delete_single_mode ).setEnabled( fragment.showDeleteSingle() );
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        boolean result;
        switch ( item.getItemId() ) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            case R.id.menu_delete_single_mode:
            case R.id.menu_delete_all:
            case 0: // direct access edit
                // The item is handed to the current tab's fragment and counted as handled whatever
                // that fragment returns.
                pagerAdapter.getFragment( currentTab ).onOptionsItemSelected( item );
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected( item );
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        // Each tab's fragment handles back first and returns true only when the activity should
        // close; if the fragment is null the press is consumed and nothing happens.
        if ( pager.getCurrentItem() == SearchTab.ADDRESS.getTabIndex() ) {
            AddressMainFragment searchTab = ( AddressMainFragment ) pagerAdapter.getFragment( SearchTab.ADDRESS.getTabIndex() );
            if ( searchTab != null && searchTab.onBackPressed() ) {
                super.onBackPressed();
            }
        } else if ( pager.getCurrentItem() == SearchTab.ONLINESEARCH.getTabIndex() ) {
            SearchMainFragment searchTab = ( SearchMainFragment ) pagerAdapter.getFragment( SearchTab.ONLINESEARCH.getTabIndex() );
            if ( searchTab != null && searchTab.onBackPressed() ) {
                super.onBackPressed();
            }
        } else if ( pager.getCurrentItem() == SearchTab.POI.getTabIndex() ) {
            PoiMainFragment poiTab = ( PoiMainFragment ) pagerAdapter.getFragment( SearchTab.POI.getTabIndex() );
            if ( poiTab != null && poiTab.onBackPressed() ) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }

    }

    private void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        if ( view != null ) {
            InputMethodManager imm = ( InputMethodManager ) getSystemService( Context.INPUT_METHOD_SERVICE );
            imm.hideSoftInputFromWindow( view.getWindowToken(), 0 );
        }
    }

    /**
     * With the "exit_application" extra the app is cleaned up, the activity finished and HUD
     * transmission and controller shut down; otherwise the user is asked through the exit dialog.
     */
    protected void handleExit() {
        if ( getIntent().hasExtra( "exit_application" ) ) {
            cleanOnExit();
            finish();
            HudService.stopTransmission();
            HudController.shutdown();
        } else {
            showExitDialog( this );
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Tracking is resumed here only when the kernel is ready and GPS tracking is not already running.
        if ( ! GpsNmeaProvider.tracking && app.isKernelReady() ) {
            app.getGpsProvider().startTracking();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Tracking is paused only when it may stop in the background and it is running.
        if ( app.shouldStartTracking() && GpsNmeaProvider.tracking ) {
            app.getGpsProvider().stopTracking();
        }
    }

    /**
     * Resets a tab to its first screen by clearing its child back stack and putting the tab's root
     * fragment in place; a tab whose fragment is null is left untouched.
     */
    private void showTabContent( int tabPosition ) {
        if ( tabPosition == SearchTab.ADDRESS.getTabIndex() ) {
            AddressMainFragment managerMainFragment = ( AddressMainFragment ) pagerAdapter.getFragment( SearchTab.ADDRESS.getTabIndex() );
            if ( managerMainFragment != null ) {
                popChildBackStack( managerMainFragment );
                managerMainFragment.replaceFragment( new CityInputFragment(), "city_input_fragment" );
            }
        } else if ( tabPosition == SearchTab.ONLINESEARCH.getTabIndex() ) {
            SearchMainFragment managerMainFragment = ( SearchMainFragment ) pagerAdapter.getFragment( SearchTab.ONLINESEARCH.getTabIndex() );
            if ( managerMainFragment != null ) {
                popChildBackStack( managerMainFragment );
                managerMainFragment.replaceFragment( new OnlineSearchFragment(), "online_search_fragment" );
            }
        } else if ( tabPosition == SearchTab.POI.getTabIndex() ) {
            PoiMainFragment managerMainFragment = ( PoiMainFragment ) pagerAdapter.getFragment( SearchTab.POI.getTabIndex() );
            if ( managerMainFragment != null ) {
                popChildBackStack( managerMainFragment );
                managerMainFragment.replaceFragment( new PoiFragment(), "poi_fragment" );
            }
        }
    }

    private void popChildBackStack( Fragment fragment ) {
        FragmentManager fragmentManager = fragment.getChildFragmentManager();
        // popBackStack is asynchronous, so the entry count stays the same during the loop and one
        // pop is queued for each entry present when it started.
        for ( int index = 0; index < fragmentManager.getBackStackEntryCount(); index++ ) {
            fragmentManager.popBackStack();
        }
    }

    /**
     * Maps each tab to its pager position and its hosting fragment class; only the position is
     * exposed.
     */
    public enum SearchTab {
        ADDRESS( 0, AddressMainFragment.class ),
        ONLINESEARCH( 1, SearchMainFragment.class ),
        POI( 2, PoiMainFragment.class );

        private int tabIndex;
        private Class tabFragment;

        SearchTab( int tabIndex, Class tabFragment ) {
            this.tabIndex = tabIndex;
            this.tabFragment = tabFragment;
        }

        public int getTabIndex() { return tabIndex; }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        // A RESULT_OK from request 129 closes this activity too; other results only go to the base
        // class.
        if ( requestCode == 129 ) {
            if ( resultCode == Activity.RESULT_OK ) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
