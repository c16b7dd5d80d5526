/*
 * Plain holder for a title, a text and the visible and dismissable flags, which toString prints as
 * title and text on two lines.
 */
package com.garmin.bluetooth.api;

public class ClientDevice {
	private boolean visible;
	private boolean dismissable;
	private String text;
	private String title;

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		// A null title is kept as an empty string, so toString never prints null for it; text is
		// stored exactly as given.
		if (title == null) {
			this.title = "";
		} else {
			this.title = title;
		}
	}
	
	public boolean isDismissable() {
		return dismissable;
	}

	public void setDismissable(boolean dismissable) {
		this.dismissable = dismissable;
	}

	@Override
	public String toString() {
		return title + "\n" + text;
	}
}
