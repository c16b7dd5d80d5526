package com.rentatec.navigator_select.hmi.safetycams;

/**
 * One live safety camera near the route, as the map shows it.
 */
public class SafetyCamItem {
}
