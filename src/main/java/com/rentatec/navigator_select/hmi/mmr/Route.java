/*
 * Extends the library route with Android parceling so it can pass between components, and
 * implements NK_IObject with an object id taken from the hash code. writeToParcel stores the
 * protobuf reply, the destination coordinates and each stop's rank and score. CREATOR reads them
 * back in exactly that order and rebuilds the route through the four-argument constructor.
 */
package com.rentatec.navigator_select.hmi.mmr;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.route.geo.SearchHit;
import com.garmin.navigation.route.Route2;
import com.garmin.proto.generated.RouteProto;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.rentatec.nk.iface.NK_IObject;

import java.util.ArrayList;
import java.util.List;

public class Route extends Route2 implements Parcelable, NK_IObject
{
    public Route(RouteProto.RouteProtoInfo protoInfo,
                 int exitCorrection,
                 int numberOfPoints,
                 List<SearchHit> stops)
    {
        super(protoInfo, exitCorrection, numberOfPoints, stops);
    }
    
    /**
     * Wraps an existing route, as MultiModalRouteCache does for each parsed one.
     */
    public Route(Route2 route)
    {
        super(route);
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // What the route was built from: the reply, the destination and the stops (their rank and
        // score; a stop's type has no reader and its label is never set)
        dest.writeByteArray(MessageNano.toByteArray(mResponse));
        dest.writeInt(getDestination().lat);
        dest.writeInt(getDestination().lon);
        // The count comes first so the reader knows how many rank and score pairs follow.
        dest.writeInt(getDestinationCount());
        for (SearchHit stop : getDestinations())
        {
            dest.writeInt(stop.getRank());
            dest.writeInt(stop.getScore());
        }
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
        // Tied to hashCode, so the id follows however Route2 defines hashCode.
        return hashCode();
    }
    
   public static final Parcelable.Creator<Route> CREATOR
           = new Parcelable.Creator<Route>() {
       public Route createFromParcel(Parcel in) {
           try {
               // A byte array that is not a valid reply raises InvalidProtocolBufferNanoException,
               // which is rethrown below as IllegalArgumentException.
               RouteProto.RouteProtoInfo response = MessageNano.mergeFrom(new RouteProto.RouteProtoInfo(), in.createByteArray());
               int destinationLatitude = in.readInt();
               int destinationLongitude = in.readInt();
               List<SearchHit> stops = new ArrayList<SearchHit>();
               // Reads the count, then one rank and one score per stop, matching the write loop;
               // each stop is rebuilt with a null first argument.
               for (int count = in.readInt(); count > 0; count--)
                   stops.add(new SearchHit(null, in.readInt(), in.readInt()));
               return new Route(response, destinationLatitude, destinationLongitude, stops);
           } catch (InvalidProtocolBufferNanoException e) {
               throw new IllegalArgumentException(e);
           }
       }
   
       public Route[] newArray(int size) {
           return new Route[size];
       }
   };

}
