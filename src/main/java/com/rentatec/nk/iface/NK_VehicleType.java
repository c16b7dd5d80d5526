package com.rentatec.nk.iface;

/**
 * Vehicle symbols.
 * 
 */
public enum NK_VehicleType {
	/**
	 * The order is not grouped by vehicle kind, and inserting a constant shifts all later
	 * ordinals.
	 */
	VEHICLE_CAR,        ///< Route for normal road cars
	VEHICLE_MOTORBIKE,  ///< Route for motorbikes
	VEHICLE_TRUCK,      ///< Route for trucks
	VEHICLE_BICYCLE,    ///< Route for bicycles
	VEHICLE_VAN,
	VEHICLE_CARAVAN,
	VEHICLE_PEDESTRIAN  ///< Route for pedestrians
}
