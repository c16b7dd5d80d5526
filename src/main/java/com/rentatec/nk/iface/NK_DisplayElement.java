package com.rentatec.nk.iface;

/** Map elements whose visibility NK_IDrawingOptions switches. */
public enum NK_DisplayElement {
	ELEMENT_CITY_MODELS,
	ELEMENT_CURVE_WARNER,
	ELEMENT_POSITION_INDICATOR,
	ELEMENT_STREET_NAMES_3D
}
