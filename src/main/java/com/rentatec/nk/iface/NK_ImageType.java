/*
 * Declares an enum of eight image type constants that other code can select from.
 */
package com.rentatec.nk.iface;

/**
 * Image type symbols.
 * 
 */
public enum NK_ImageType {
	IMAGE_MAIN,
	IMAGE_PRIMARY_SCHEMATIC,
	IMAGE_SECONDARY_SCHEMATIC,
	IMAGE_SIGN_POST,
	IMAGE_LANE_INFO,
	IMAGE_REALITY,
	IMAGE_ROAD_SIGNS,
	IMAGE_CUSTOM
}
