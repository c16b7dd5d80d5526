package com.rentatec.nk.iface;

/**
 * Traffic incident class enumeration.
 * 
 * This enumeration defines the severity of a traffic incident.
 * 
 */
public enum NK_TrafficMessageIncidentClass{
	/**
	 * After INCIDENT_INVALID, severity decreases in declaration order.
	 */
	INCIDENT_INVALID,     ///< Invalid incident class.
	INCIDENT_CRITICAL,    ///< Critical incident.
	INCIDENT_MAJOR,       ///< Major incident.
	INCIDENT_MINOR        ///< Minor incident.
}
