package com.rentatec.navigator_select.hmi.mmr;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.route.geo.SearchHit;
import com.garmin.navigation.route.Route2;
import com.garmin.proto.generated.RouteProto;
import com.rentatec.nk.iface.NK_IObject;

import java.util.List;

/**
 * Adapts a Route2 so it can be used where a Parcelable or NK_IObject is expected. All route data
 * and behaviour come from Route2.
 */
public class Route extends Route2 implements Parcelable, NK_IObject
{
    public Route(RouteProto.RouteProtoInfo protoInfo,
                 int exitCorrection,
                 int numberOfPoints,
                 List<SearchHit> stops)
    {
        super(protoInfo, exitCorrection, numberOfPoints, stops);
    }
    
    public Route(Route2 route)
    {
        super(route);
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
    }

    @Override
    public void discard()
    {
        
    }

    @Override
    public int getClassId()
    {
        return 0;
    }

    @Override
    public int getObjectId()
    {
        // The object id is whatever hashCode() returns for this instance.
        return hashCode();
    }
    
   public static final Parcelable.Creator<Route> CREATOR
           = new Parcelable.Creator<Route>() {
       public Route createFromParcel(Parcel in) {
           return null;
       }
   
       public Route[] newArray(int size) {
           return null;
       }
   };

}
