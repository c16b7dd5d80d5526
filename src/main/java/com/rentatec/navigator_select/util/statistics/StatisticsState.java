/*
 * Holds app-wide statistics values in static fields that have no locking of their own.
 * SaveRouteStatisticsTask synchronizes on the samples list itself when copying or removing
 * entries. The mode stays null until assigned, recording starts as true and sampleStep starts at
 * 1.
 */
package com.rentatec.navigator_select.util.statistics;

import com.rentatec.nk.iface.NK_Coordinates;

import java.util.LinkedList;

public class StatisticsState {
	
	public enum ScreenMode{
		ARTIFICIAL_HORIZON,
		OFF_ROAD,
		STATISTICS,
		MAP_VIEW;
	}
	
	public static ScreenMode mode;

	public static boolean recording = true;

	public static float distance;

	public static float altitudeMax;

	public static float rollOffset;

	public static float pitchOffset;
	
	public static long lastRouteTime;

	public static long lastSampleTime;

	// uptime at which the travelled distance was last reset
	public static long distanceStartTime;
	
	public static LinkedList<Integer> xValues = new LinkedList<Integer>();
	public static LinkedList<Integer> yValues = new LinkedList<Integer>();
	
	// Position samples not yet written to a statistics file
	public static LinkedList<PositionSample> samples = new LinkedList<PositionSample>();
	
	public static int sampleStep = 1;
	
	public static NK_Coordinates lastCoordinates;

}
