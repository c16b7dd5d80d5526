package com.rentatec.nk.impl;

/**
 * One constant per kernel class; a constant's position (ordinal) is the class id that travels
 * on the wire, so new constants go at the end.
 */
public enum InterfaceId {
	IF_IMAGE,
	IF_SEARCHRESULTITEM,
	IF_SERIALIZER,
	IF_SETTINGS,
	IF_SIGNPOST,
	IF_SPEAKERINFO,
	IF_SPEEDCAMERA,
	IF_SPEEDLIMIT,
	IF_STREETSEGMENT,
	IF_TABLE,
	IF_TARGET,
	IF_VIEWCONTROL,
}
