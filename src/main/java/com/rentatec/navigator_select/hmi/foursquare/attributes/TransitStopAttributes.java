/*
 * Keeps a transit stop's map and node ids as ints in a Place's attribute Bundle. The getters
 * return 0 for a null place, a null bundle or a missing key, so a stored 0 cannot be told apart
 * from an absent id. The setters write straight into the bundle and need a non-null place. Setting
 * the same key again overwrites the earlier id.
 */
package com.rentatec.navigator_select.hmi.foursquare.attributes;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseArray;

import com.rentatec.navigator_select.hmi.foursquare.location.Place;

public class TransitStopAttributes {
	public static final String ATTR_MAP_ID = "transitstop.MAP_ID";
    public static final String ATTR_NODE_ID = "transitstop.NODE_ID";
    
    /**
     * Cached Bitmap objects.
     */
    private static final SparseArray<Bitmap> bitmapCache = new SparseArray<Bitmap>();
    
    public static int getMapId(Place location) {
        Bundle attributes;
        int mapId = 0;
        if (location != null) {
            attributes = location.getAttributes();
            if (attributes != null) {
                mapId = attributes.getInt(ATTR_MAP_ID);
            }
        }
        
        return mapId;
    }
    
    public static int getNodeId(Place location) {
        Bundle attributes;
        int nodeId = 0;
        if (location != null) {
            attributes = location.getAttributes();
            if (attributes != null) {
                nodeId = attributes.getInt(ATTR_NODE_ID);
            }
        }
        
        return nodeId;
    }
    
    public static void setMapId(Place location, int mapId) {
        location.getAttributes().putInt(ATTR_MAP_ID, mapId);
    }
    
    public static void setNodeId(Place location, int nodeId) {
        location.getAttributes().putInt(ATTR_NODE_ID, nodeId);
    }
}
