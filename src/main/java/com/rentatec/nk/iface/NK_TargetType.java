package com.rentatec.nk.iface;

/**
 * The target types.
 */

public enum NK_TargetType {
  /**
   * TARGETTYPE_NUMBER_OF_VALUES must stay last: its ordinal, 7, equals the number of constants
   * before it.
   */
  TARGETTYPE_TARGET,                ///< Destination
  TARGETTYPE_ROUNDTRIP_START,       ///< Start of a roundtrip
  TARGETTYPE_ROUNDTRIP_TARGET,      ///< Target of a roundtrip
  TARGETTYPE_INTERIM_OFFROUTE_AS_NEXT, ///< Interim destination off the route, used as next waypoint
  TARGETTYPE_INTERIM_OFFROUTE_AS_LAST,  ///< Interim destination off the route, used as last waypoint
  TARGETTYPE_INTERIM_ONROUTE,    ///< Interim destination on the route
  TARGETTYPE_GPS,
  TARGETTYPE_NUMBER_OF_VALUES
}
