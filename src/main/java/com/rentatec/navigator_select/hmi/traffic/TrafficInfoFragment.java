/*
 * Fills one details panel for the message at an index of NaviApp.trafficMessages. The panel shows
 * event descriptions, from/to lines and points, a road label, an on-route incident bar, and a
 * length and delay box. The index comes from the arguments in onActivityCreated or from
 * setCurrentTrafficMessageIndex. Content is drawn only after onActivityCreated has created the
 * traffic snapshot that the route check needs. Default colours and drawables captured in
 * onCreateView are restored whenever a message needs no highlight, so one instance can switch
 * between messages.
 */
package com.rentatec.navigator_select.hmi.traffic;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.widget.TrafficIncidentOnRouteBar;
import com.rentatec.navigator_select.util.DensityHelper;
import com.rentatec.navigator_select.util.DisplayConfig;
import com.rentatec.navigator_select.util.DistanceFormatter;
import com.rentatec.nk.iface.NK_IObjectArray;
import com.rentatec.nk.iface.NK_ITrafficEvent;
import com.rentatec.nk.iface.NK_ITrafficMessage;
import com.rentatec.nk.iface.NK_ITrafficSnapshot;
import com.rentatec.nk.iface.NK_RouteRelation;

import java.util.List;

public class TrafficInfoFragment extends Fragment {
    
    private static final String EXTRA_INDEX = "EXTRA_INDEX";
    
    private View mRoot;
    
    /**
     * -1 means no message; initializeContent then leaves the views as they are.
     */
    private int mIndex = -1;
    private NK_ITrafficMessage mTrafficInfo;
    private NK_ITrafficSnapshot mTrafficSnapshot;
    
    /**
     * Set in onActivityCreated; before that the setter only stores the index, because the views
     * and snapshot are not ready.
     */
    private boolean mIsActivityCreated;
    
    private View mRouteTrafficBar;
    
    private TrafficIncidentOnRouteBar mTrafficIncidentRoute;
    
    private ImageView mRoadLabel;
    
    private TextView mDirection;
    
    private TextView mConnection;
    
    private TextView mDescription;
    
    private TextView mLength;
    
    private ImageView mLengthImage;
    
    private TextView mDelay;
    
    private ImageView mDelayImage;
    
    private View mLengthDelayContainer;
    
    private Drawable mDefaultContainerBackground;
    
    private ColorStateList mDefaultLengthColors;
    
    private ColorStateList mDefaultDelayColors;
    
    private Drawable mDefaultLengthImage;
    
    private Drawable mDefaultDelayImage;
    
    private DistanceFormatter mValueFormatter;
    
    /**
     * Creates a new instance of this fragment.
     * 
     * @param index the index of traffic information to show
     * @return the new instance
     */
    public static TrafficInfoFragment newInstance(int index) {
        TrafficInfoFragment info = new TrafficInfoFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_INDEX, index);
        info.setArguments(args);
        return info;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.traffic_info_layout, container, false);
        
        mRoadLabel = (ImageView) mRoot.findViewById(R.id.roadLabel);
        
        mDirection = (TextView) mRoot.findViewById(R.id.direction);
        
        mConnection = (TextView) mRoot.findViewById(R.id.connection);
        
        mDescription = (TextView) mRoot.findViewById(R.id.description);
        
        mRouteTrafficBar = mRoot.findViewById(R.id.route_traffic_bar);
        
        mTrafficIncidentRoute = (TrafficIncidentOnRouteBar) mRoot.findViewById(R.id.traffic_incident_bar);
        
        mLengthDelayContainer = mRoot.findViewById(R.id.length_delay_info_container);
        
        mLength = (TextView) mRoot.findViewById(R.id.length);
        
        mLengthImage = (ImageView) mRoot.findViewById(R.id.length_image);
        
        mDelay = (TextView) mRoot.findViewById(R.id.delay);
        
        mDelayImage = (ImageView) mRoot.findViewById(R.id.delay_image);
        
        // These defaults are captured before any highlight changes them; the non-highlighted
        // branch of updateViewsContent puts them back.
        mDefaultContainerBackground = mLengthDelayContainer.getBackground();
        mDefaultLengthColors = mLength.getTextColors();
        mDefaultDelayColors = mDelay.getTextColors();
        mDefaultLengthImage = mLengthImage.getDrawable();
        mDefaultDelayImage = mDelayImage.getDrawable();
        
        return mRoot;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments override any index set earlier through the setter. When the fragment comes
        // from a layout with no arguments, the setter's index is kept.
        if (getArguments() != null && getArguments().containsKey(EXTRA_INDEX)) {
            mIndex = getArguments().getInt(EXTRA_INDEX);
        }
        
        mTrafficSnapshot = ((NaviApp) getActivity().getApplication()).getKernel().getTrafficManager().createTrafficSnapshot();
        
        mIsActivityCreated = true;
        
        initializeContent();
    }
    
    private void initializeContent() {
        // An invalid index or a null message leaves the views unchanged.
        if (!TrafficUtils.isIndexOutOfRange(NaviApp.trafficMessages, mIndex)) {
            mTrafficInfo = NaviApp.trafficMessages.get(mIndex);
            
            if (mTrafficInfo != null) {
                updateViewsContent();
            }
        }
    }
    
    /**
     * Updates the content of the views that hold the traffic information details on the ui
     */
    private void updateViewsContent() {
        StringBuilder evtDescription = new StringBuilder();
        
        NK_IObjectArray<NK_ITrafficEvent> trfcEvt = mTrafficInfo.getTrafficEvents();
        
        int eventsCount = trfcEvt.getCount();
        
        // Only non-blank descriptions are kept, each followed by a newline. For example, events
        // "A", " " and "B" give "A\nB\n".
        for (int event = 0; event < eventsCount; event++) {
            String description = trfcEvt.getArrayObject(event).getDescription();
            
            if (description != null && !TextUtils.isEmpty(description.trim())) {
                evtDescription.append(description).append('\n');
            }
        }
        
        mDescription.setText(evtDescription);
        
        mDirection.setText(mTrafficInfo.getFromLine() + "  >  " + mTrafficInfo.getToLine());
        
        String fromPoint = mTrafficInfo.getFromPoint();
        String toPoint = mTrafficInfo.getToPoint();
        
        // The connection line needs both points; if either is empty the text is cleared.
        if (!TextUtils.isEmpty(fromPoint) && !TextUtils.isEmpty(toPoint)) {
            mConnection.setText(fromPoint + "  >  " + toPoint);
        } else {
            mConnection.setText(null);
        }
        
        // Same density rule as the details screen. For example, density 1.5 gives 240, which is
        // not above 320, so the label is scaled by 1.05.
        float densityScaledProportion = (int) (DisplayConfig.density * 160.0F) <= 320 ? (DisplayConfig.density * 0.7f) : (DisplayConfig.density / 2f);
        mRoadLabel.setImageDrawable(DensityHelper.imageToDrawable(mTrafficInfo.getRoadLabel(), null, getResources(), densityScaledProportion, densityScaledProportion));
        
        // The formatter is created once per instance and reused for every message.
        if (mValueFormatter == null) {
            mValueFormatter = DistanceFormatter.create(getActivity());
        }
        
        // The incident bar appears only when the snapshot reports a present collision of this
        // message with the route.
        boolean routeTraffic = NK_RouteRelation.RELATION_PRESENT_COLLISION.equals(mTrafficSnapshot.getRouteRelation(mTrafficInfo));
        mRouteTrafficBar.setVisibility(routeTraffic ? View.VISIBLE : View.GONE);
        
        if (routeTraffic) {
            List<TrafficIncidentOnRouteBar.TrafficIncidentOnRouteInfo> info = NaviApp.trafficIncidents;
            
            for (TrafficIncidentOnRouteBar.TrafficIncidentOnRouteInfo trafficIncidentInfo : info) {
                // Marks this message in every shared on-route entry. These entries are the objects
                // in NaviApp.trafficIncidents itself.
                trafficIncidentInfo.setCurrentEvent(mTrafficInfo.getIdentifier());
            }
            
            mTrafficIncidentRoute.setTrafficIncidentsInfo(info);
        }
        
        // The box is highlighted when the delay is unknown or TrafficUtils.getDelayMinutes gives
        // at least 15.
        boolean highlightLengthDelayContainer = TrafficUtils.isDelayUnknown(mTrafficInfo) || TrafficUtils.getDelayMinutes(mTrafficInfo.getDelay()) >= 15;
        
        if (highlightLengthDelayContainer) {
            mLengthDelayContainer.setBackgroundColor(getResources().getColor(R.color.light_red_indicator));
            mLength.setTextColor(getResources().getColor(android.R.color.white));
            mDelay.setTextColor(getResources().getColor(android.R.color.white));
            
            mLengthImage.setImageResource(R.drawable.traffic_distance_white);
            mDelayImage.setImageResource(R.drawable.traffic_time_white);
        } else {
            mLengthDelayContainer.setBackgroundDrawable(mDefaultContainerBackground);
            mLength.setTextColor(mDefaultLengthColors);
            mDelay.setTextColor(mDefaultDelayColors);
            
            mLengthImage.setImageDrawable(mDefaultLengthImage);
            mDelayImage.setImageDrawable(mDefaultDelayImage);
        }
        
        mLength.setText(mValueFormatter.formatDistance(mTrafficInfo.getLength()));
        
        // An unknown delay becomes -1, and any negative value shows "-". A signed delay of 45
        // shows "+" before the formatted value, while 20 shows no sign.
        int signedDelayMinutes = TrafficUtils.isDelayUnknown(mTrafficInfo) ? -1 : TrafficUtils.signedDelayMinutes(mTrafficInfo.getDelay());
        
        mDelay.setText(signedDelayMinutes < 0 ? "-"
                : (signedDelayMinutes >= 30 ? "+" : "") + mValueFormatter.formatDelay(signedDelayMinutes));
    }
    
    /**
     * Set the index of the traffic message within the traffic message list
     * 
     * PUBLIC method setter
     */
    public void setCurrentTrafficMessageIndex(int index) {
        mIndex = index;
        
        // Before onActivityCreated only the index is kept, and it is drawn once the activity is
        // created.
        if (mIsActivityCreated) {
            initializeContent();
        }
    }
}
