/*
 * Shows one traffic message at a time as a map fitted to the message's bounding box, plus its
 * details, in one of two modes chosen by the host activity. In one mode a pager of
 * TrafficInfoFragment pages is shown, with previous/next arrows and sign icons in the activity's
 * top bar; in the other a single embedded TrafficInfoFragment is used. The fragment works on its
 * own copy of NaviApp.trafficMessages, recopied when FLAG_TRAFFIC_MESSAGES_UPDATED is broadcast
 * locally while it is resumed, and tracks the shown message by index. onCreate must run before
 * onCreateView because it obtains the kernel and snapshot that initResources uses. onDestroy
 * reverses the event visibility and traffic-view calls made in onCreate.
 */
package com.rentatec.navigator_select.hmi.traffic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.util.DensityHelper;
import com.rentatec.navigator_select.util.DisplayConfig;
import com.rentatec.navigator_select.util.fragments.NaviMapFragment;
import com.rentatec.nk.iface.NK_IBoundingBox;
import com.rentatec.nk.iface.NK_IImage;
import com.rentatec.nk.iface.NK_INaviKernel;
import com.rentatec.nk.iface.NK_IObjectArray;
import com.rentatec.nk.iface.NK_ITrafficMessage;
import com.rentatec.nk.iface.NK_ITrafficSnapshot;

import java.util.ArrayList;
import java.util.List;

public class TrafficDetailsFragment extends Fragment implements View.OnClickListener {
    
    /**
     * Bundle key shared by the creation arguments and the saved state; it holds the message index.
     */
    private static final String EXTRA_INDEX = "EXTRA_INDEX";

    private static final String TAG = TrafficDetailsFragment.class.getSimpleName();
    
    /**
     * Action of the local broadcast that makes this fragment recopy the message list; the receiver
     * listens only between onResume and onPause.
     */
    public static final String FLAG_TRAFFIC_MESSAGES_UPDATED = "FLAG_TRAFFIC_MESSAGES_UPDATED";
    
    public static final int NO_VALUE = -1;
    
    private View mRoot;
    
    private ViewPager mViewPager;
    
    private NK_INaviKernel mNaviKernel;
    
    private NaviApp mApp;
    
    /** the traffic messages that were updated */
    private List<NK_ITrafficMessage> mTrafficMessagesList;
    
    /** the currently shown traffic message */
    private NK_ITrafficMessage mTrafficInfo;
    
    /**
     * Index into mTrafficMessagesList of the shown message, -1 until set. It may point outside the
     * list, so code that fetches a message checks it with TrafficUtils.isIndexOutOfRange first.
     */
    private int mCurrentTrafficMessageIndex = -1;
    
    private NaviMapFragment mMapFragment;
    /**
     * Set only in same-screen mode; the pager pages take its place in the other mode.
     */
    private TrafficInfoFragment mInfoFragment;
    
    /**
     * Created once by refreshMapRelatedData; its event visibility is switched off in onCreate and
     * back on in onDestroy.
     */
    private NK_ITrafficSnapshot mTrafficSnapshot;
    
    /** flag set on true after screen orientation was changed */
    private boolean mAfterScreenOrientationChange = false;
    
    /** holds the bounding box of map */
    private NK_IBoundingBox mBoundingBox;
    
    private ImageView mZoomInButton;
    private ImageView mZoomOutButton;
    
    /** fields used only for showing traffic details on separate screen */
    private ImageView mPrevTrafficMessageIcn;
    private ImageView mNextTrafficMessageIcn;
    private LinearLayout mTopBarSigns;
    
    /** the current mode of details presentation */
    private DetailsMode mDetailsMode;
    
    /**
     * Creates a new instance of this fragment.
     * 
     * @param index the index of traffic information to show
     * @return the new instance
     */
    public static TrafficDetailsFragment newInstance(int index) {
        // The index goes into the arguments so it is still there when the framework recreates the
        // fragment; onCreate reads it back.
        TrafficDetailsFragment details = new TrafficDetailsFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_INDEX, index);
        details.setArguments(args);
        return details;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The mode depends only on the host activity type; any other host throws, so attaching
        // fails there.
        if (getActivity() instanceof ShowTrafficActivity) {
            mDetailsMode = DetailsMode.DETAILS_ON_SAME_SCREEN;
        } else if (getActivity() instanceof ShowTrafficDetailsActivity) {
            mDetailsMode = DetailsMode.DETAILS_ON_DIFFERENT_SCREEN;
        } else {
            throw new ClassCastException("This fragment can only be used with ShowTrafficActivity or ShowTrafficDetailsActivity!");
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The saved state is preferred over the arguments. onSaveInstanceState writes the
        // index under the same key.
        Bundle arguments = savedInstanceState != null ? savedInstanceState : getArguments();
        if (arguments != null && arguments.containsKey(EXTRA_INDEX)) {
            mCurrentTrafficMessageIndex = arguments.getInt(EXTRA_INDEX);
        }

        // refreshScreenContent copies the list here, and skips the adapter notify because
        // mViewPager is still null. refreshMapRelatedData must come before the next two lines
        // because it sets mApp and mTrafficSnapshot.
        refreshScreenContent();
        refreshMapRelatedData();
        
        mApp.beginTrafficView();
        
        mTrafficSnapshot.setEventsVisibility(false);
        
        // True whenever the fragment is restored from saved state; onResume then skips one
        // bounding box adjustment and clears the flag.
        mAfterScreenOrientationChange = savedInstanceState != null ? true : false;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.traffic_details, container, false);
        
        // initResources needs mRoot, inflated just above, and mNaviKernel, set in onCreate.
        initResources();
        
        return mRoot;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        mTrafficSnapshot.setEventsVisibility(true);
        
        mApp.endTrafficView();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // The arrows and sign bar are in the activity layout, so they are looked up only once the
        // activity is created.
        if (mDetailsMode ==  DetailsMode.DETAILS_ON_DIFFERENT_SCREEN) {
            initActivityResource();
        }
        
        // A message is picked only for a valid index. Otherwise mTrafficInfo keeps its value,
        // which is null on first creation, and the empty view is shown.
        if (!TrafficUtils.isIndexOutOfRange(mTrafficMessagesList, mCurrentTrafficMessageIndex)) {
            mTrafficInfo = mTrafficMessagesList.get(mCurrentTrafficMessageIndex);
        } 
        
        if (mTrafficInfo != null) {
            refreshContent();
        } else {
            toggleEmptyView(true);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Registering here and unregistering in onPause means list updates arrive only while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter(FLAG_TRAFFIC_MESSAGES_UPDATED));
        
        if (mApp.isTrafficScreenActive()) {
            // The map is re-fitted on resume only while the traffic screen is active and not just
            // after recreation. The flag is cleared below on every resume, so later resumes re-fit
            // again.
            if (mMapFragment != null && !mAfterScreenOrientationChange) {
                Log.d(TAG, "onResume() -> Adjusting map bounding box");
                adjustBoundingBox();
            }
        }
        mAfterScreenOrientationChange = false;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        
        if (!mApp.isTrafficScreenActive()) {
        }
    }
    

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Keeps the index across recreation. onCreate reads it back in preference to the
        // arguments.
        outState.putInt(EXTRA_INDEX, mCurrentTrafficMessageIndex);
    }
    
    /**
     * Gets references to views and objects used by this fragment
     */
    private void initResources() {
        // The map must be a child fragment in the traffic_details layout. It gets its zoom buttons
        // before its common parameters.
        mMapFragment = (NaviMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment);
        
        mZoomInButton = (ImageView) mRoot.findViewById(R.id.zoom_in);
        mZoomOutButton = (ImageView) mRoot.findViewById(R.id.zoom_out);
        
        mMapFragment.setZoomButtons(mZoomInButton, mZoomOutButton);
        
        mMapFragment.initCommonParams(mNaviKernel, null, 3);
        
        // Every map size change re-fits the map to the current message's bounding box.
        mMapFragment.setOnMapSizeChangedListener(new NaviMapFragment.MapSizeChangedListener() {
            @Override
            public void onMapSizeChanged(int w, int h) {
                adjustBoundingBox();
            }
        });
        
        if (mDetailsMode == DetailsMode.DETAILS_ON_DIFFERENT_SCREEN) {
            mViewPager = (ViewPager) mRoot.findViewById(R.id.details_view_pager);
            // The adapter uses the activity's fragment manager. Page selection calls
            // refreshWithTrafficMessageAtIndex, which is also how arrow clicks take effect.
            TrafficPagerAdapter viewAdapter = new TrafficPagerAdapter(getActivity().getSupportFragmentManager());
            mViewPager.setAdapter(viewAdapter);
            
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                
                @Override
                public void onPageSelected(int position) {
                    refreshWithTrafficMessageAtIndex(position);
                }
                
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
                
                @Override
                public void onPageScrollStateChanged(int state) {}
            });
        } else if (mDetailsMode == DetailsMode.DETAILS_ON_SAME_SCREEN) {
            // Same-screen mode uses one info fragment from the layout and hands it the index
            // directly.
            mInfoFragment = (TrafficInfoFragment) getChildFragmentManager().findFragmentById(R.id.traffic_info_fragment);
            mInfoFragment.setCurrentTrafficMessageIndex(mCurrentTrafficMessageIndex);
        }
    }
    
    /**
     * Initializes views required for traffic details presentation on separate screen
     */
    private void initActivityResource() {
        mTopBarSigns = (LinearLayout) getActivity().findViewById(R.id.top_bar_signs);
        
        mPrevTrafficMessageIcn = (ImageView) getActivity().findViewById(R.id.prev_traffic_icon);
        mPrevTrafficMessageIcn.setOnClickListener(this);
        
        mNextTrafficMessageIcn = (ImageView) getActivity().findViewById(R.id.next_traffic_icon);
        mNextTrafficMessageIcn.setOnClickListener(this);
    }
    
    /**
     * Retrieves data for the details screen
     * 
     * PUBLIC method
     */
    public void refreshScreenContent() {
        // Copies the elements of the shared list so later changes to NaviApp.trafficMessages do
        // not reach this fragment until the next refresh. If the shared list is null, the previous
        // copy stays. The shown message is not reselected here.
        if (NaviApp.trafficMessages != null) {
            mTrafficMessagesList = new ArrayList<NK_ITrafficMessage>(NaviApp.trafficMessages);
        }
        
        // The pager exists only in separate-screen mode after onCreateView, so the call from
        // onCreate skips this.
        if (mViewPager != null && mViewPager.getAdapter() != null) {
            Log.d(TAG, "refreshScreenContent -> Viewpager adapter notified");
            mViewPager.getAdapter().notifyDataSetChanged();
        }
    }
    
    /**
     * Update screen content with traffic information at the specified index
     * 
     * PUBLIC method
     * 
     * @param index the index of the traffic info to show
     */
    public void refreshWithTrafficMessageAtIndex(int index) {
        // The index is stored even when it is out of range; in that case the empty view is shown
        // and the previous message stays selected.
        mCurrentTrafficMessageIndex = index;
        
        if (!TrafficUtils.isIndexOutOfRange(mTrafficMessagesList, mCurrentTrafficMessageIndex)) {
            if (mTrafficInfo != null) {
                // The previous message is hidden before switching; refreshContent makes the new
                // one visible.
                mTrafficInfo.setVisibility(false);
            }
            
            mTrafficInfo = mTrafficMessagesList.get(mCurrentTrafficMessageIndex);
            
            if (mTrafficInfo != null) {
                refreshContent();
                
                if (mMapFragment != null) {
                    adjustBoundingBox();
                }
            }
        } else {
            toggleEmptyView(true);
        }
    }
    
    /**
     * Adjust the bounding box of the map fragment
     */
    private void adjustBoundingBox() {
        // If no message is chosen yet, it is resolved from the index; with no valid index the map
        // is left unchanged.
        if (mTrafficInfo == null) {
            if (!TrafficUtils.isIndexOutOfRange(mTrafficMessagesList, mCurrentTrafficMessageIndex)) {
                mTrafficInfo = mTrafficMessagesList.get(mCurrentTrafficMessageIndex);
            } else {
                return;
            }
        }
        
        mBoundingBox = mTrafficInfo.createBoundingBox();
        
        if (mBoundingBox != null) {
            // The box is scaled by a factor of 1.4 before the map receives it. A null box hides
            // the map and zoom buttons instead.
            mBoundingBox.scale(1.4f);
            mMapFragment.setBoundingBox(mBoundingBox);
            
            mZoomInButton.setVisibility(View.VISIBLE);
            mZoomOutButton.setVisibility(View.VISIBLE);
            
            mMapFragment.refreshZoomButtonsEnabledState();
            
            // The map view is made visible again only if it is not shown, for example after an
            // earlier null box hid it.
            if (mMapFragment.getView() != null && !mMapFragment.getView().isShown()) {
                mMapFragment.getView().setVisibility(View.VISIBLE);
            }
        } else {
            if (mMapFragment != null && mMapFragment.getView() != null) {
                mMapFragment.getView().setVisibility(View.GONE);
            }
            
            mZoomInButton.setVisibility(View.GONE);
            mZoomOutButton.setVisibility(View.GONE);
        }
    }
    
    /**
     * Updates view content to represent the current traffic message
     */
    private void refreshContent() {
        // Hides the empty view first and makes sure mApp, kernel and snapshot exist before the
        // message is drawn.
        toggleEmptyView(false);
        
        refreshMapRelatedData();
        
        if (mDetailsMode == DetailsMode.DETAILS_ON_DIFFERENT_SCREEN) {
            // Sign icons are rebuilt from scratch on every refresh, so old signs never pile up.
            mTopBarSigns.removeAllViews();
            
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int sideMargin = (int) getResources().getDimension(R.dimen.traffic_sign_margin);
            params.setMargins(sideMargin, 0, sideMargin, 0);
            
            // Icon scale depends on density times 160. For density 2.0 that is 320, which is not
            // above 320, so the scale is 2.0 × 0.7 = 1.4. For density 3.0 it is 480, so the scale
            // is 3.0 / 2 = 1.5.
            float densityScaledProportion = (int) (DisplayConfig.density * 160.0F) <= 320 ? (DisplayConfig.density * 0.7f) : (DisplayConfig.density / 2f);
            
            NK_IObjectArray<NK_IImage> traffigMsgs = mTrafficInfo.getTrafficSigns();
            
            for (int imageIndex = 0; imageIndex < traffigMsgs.getCount(); imageIndex++) {
                ImageView signIcn = new ImageView(getActivity());
                
                NK_IImage iface = traffigMsgs.getArrayObject(imageIndex);
                
                // Only the details on a separate screen use scaled icons
                if (mDetailsMode == DetailsMode.DETAILS_ON_DIFFERENT_SCREEN) {
                    signIcn.setImageDrawable(DensityHelper.imageToDrawable(iface, null, getResources(), densityScaledProportion, densityScaledProportion));
                } else {
                    signIcn.setImageDrawable(DensityHelper.imageToDrawable(iface, null, getResources()));
                }
                
                mTopBarSigns.addView(signIcn, params);
            }
            
            // Keeps the pager on the current index when the refresh did not come from a page
            // change.
            mViewPager.setCurrentItem(mCurrentTrafficMessageIndex);
            
            if (mTrafficMessagesList != null) {
                // Arrow visibility for a list of 3: at index 0 only next shows, at 2 only prev, at
                // 1 both. A list of 0 or 1 hides both, because this check comes first.
                if (mTrafficMessagesList.size() < 2) {
                    mPrevTrafficMessageIcn.setVisibility(View.INVISIBLE);
                    mNextTrafficMessageIcn.setVisibility(View.INVISIBLE);
                } else if (mCurrentTrafficMessageIndex == 0) {
                    mPrevTrafficMessageIcn.setVisibility(View.INVISIBLE);
                    mNextTrafficMessageIcn.setVisibility(View.VISIBLE);
                } else if (mCurrentTrafficMessageIndex == mTrafficMessagesList.size() - 1) {
                    mPrevTrafficMessageIcn.setVisibility(View.VISIBLE);
                    mNextTrafficMessageIcn.setVisibility(View.INVISIBLE);
                } else {
                    mPrevTrafficMessageIcn.setVisibility(View.VISIBLE);
                    mNextTrafficMessageIcn.setVisibility(View.VISIBLE);
                }
            }
        } else if (mDetailsMode == DetailsMode.DETAILS_ON_SAME_SCREEN) {
            mInfoFragment.setCurrentTrafficMessageIndex(mCurrentTrafficMessageIndex);
        }
        
        // The new message is made visible last, after refreshWithTrafficMessageAtIndex hid the
        // previous one.
        mTrafficInfo.setVisibility(true);
    }
    
    /**
     * Gets the references to application, kernel and snapshot if not yet set
     */
    private void refreshMapRelatedData() {
        // Each reference is fetched once. The order matters because the kernel comes from mApp and
        // the snapshot from the kernel. An attached activity is required.
        if (mApp == null) {
            mApp = (NaviApp) getActivity().getApplication();
        }
        
        if (mNaviKernel == null) {
            mNaviKernel = mApp.getKernel();
        }
        
        if (mTrafficSnapshot == null) {
            mTrafficSnapshot = mNaviKernel.getTrafficManager().createTrafficSnapshot();
        }
    }
    
    /**
     * Shows the empty list view
     * 
     * @param status true to show, false otherwise
     */
    private void toggleEmptyView(boolean status) {
        // Does nothing before onCreateView or if the layout has no empty view.
        if (mRoot != null) {
            FrameLayout emptyView = (FrameLayout) mRoot.findViewById(R.id.empty_view);
            
            if (emptyView != null) {
                if (status) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    }
    
    /**
     * Set the index of the traffic message within the traffic message list
     * 
     * PUBLIC method setter
     */
    public void setCurrentTrafficMessageIndex(int index) {
        // Only stores the index; refreshWithTrafficMessageAtIndex is the call that also updates
        // the screen.
        mCurrentTrafficMessageIndex = index;
    }
    
    /**
     * Called each time the traffic messages update broadcast is received
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "mMessageReceiver.onReceive() -> Traffic messages list updated message received");
            // Recopies the list and notifies the pager; the shown message itself is not
            // reselected.
            refreshScreenContent();
        }
    };
    
    /**
     * Internal pager adapter that handles the display of multiple {@link TrafficInfoFragment}
     */
    private class TrafficPagerAdapter extends FragmentStatePagerAdapter {
        
        public TrafficPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        
        @Override
        public Fragment getItem(int position) {
            // Each page is a new TrafficInfoFragment for that position. It reads
            // NaviApp.trafficMessages itself, not this fragment's copy.
            return TrafficInfoFragment.newInstance(position);
        }
        
        @Override
        public int getCount() {
            // The page count follows this fragment's copy and is zero before any copy has been
            // made.
            return mTrafficMessagesList == null ? 0 : mTrafficMessagesList.size();
        }
    }
    
    /**
     * The mode that will determine how the details will be presented 
     */
    private enum DetailsMode {
        DETAILS_ON_DIFFERENT_SCREEN, DETAILS_ON_SAME_SCREEN;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_traffic_icon:
                // The index is incremented before setCurrentItem, and the page-selected callback
                // then refreshes with it. For example, with 3 messages index 1 moves to 2; at 2
                // nothing happens.
                if (mCurrentTrafficMessageIndex < mTrafficMessagesList.size() - 1) {
                    mViewPager.setCurrentItem(++mCurrentTrafficMessageIndex);
                }
                break;
                
            case R.id.prev_traffic_icon:
                // Mirrors the next arrow: the index only goes down while it is above 0.
                if (mCurrentTrafficMessageIndex > 0) {
                    mViewPager.setCurrentItem(--mCurrentTrafficMessageIndex);
                }
                break;
        }
    }
}
