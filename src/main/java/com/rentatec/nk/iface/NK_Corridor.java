package com.rentatec.nk.iface;

/** A corridor along a route, used to restrict a POI search. */
public class NK_Corridor {
}
