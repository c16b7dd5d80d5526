package com.rentatec.navigator_select.hmi.foursquare.exception;

/**
 * The Foursquare API answered with another HTTP status than 200.
 */
public class FoursquareHttpException extends Exception {

	public FoursquareHttpException(int statusCode) {
		super("Foursquare HTTP status " + statusCode);
	}
}
