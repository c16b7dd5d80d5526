/*
 * Kinds a ContentItem can report; UNKNOWN covers null and other elements.
 */
package com.rentatec.navigator_select.util.content;

public enum ContentType {

	TEXT, IMAGE, CONTAINER, UNKNOWN
	
}
