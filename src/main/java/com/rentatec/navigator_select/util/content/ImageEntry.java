/*
 * Image node that ContentCollector adds to its item list for images outside tables.
 */
package com.rentatec.navigator_select.util.content;

import com.rentatec.nk.iface.NK_IImage;

public class ImageEntry implements ContentNode {

	private NK_IImage image;

	public void setImage(NK_IImage image) {
		this.image = image;
	}

	public NK_IImage getImage() {
		return image;
	}

}
