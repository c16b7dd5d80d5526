/*
 * Wraps one content element as a table cell and reports its kind by checking for image, then text,
 * then container, with UNKNOWN for anything else, including a null element. getText and getImage
 * return null unless the element is of the matching kind.
 */
package com.rentatec.navigator_select.util.content;

import com.rentatec.nk.iface.NK_IContainer;
import com.rentatec.nk.iface.NK_IContentElement;
import com.rentatec.nk.iface.NK_IImage;
import com.rentatec.nk.iface.NK_IImageElement;
import com.rentatec.nk.iface.NK_ITextElement;

public class ContentItem {

	private NK_IContentElement element;

	public void setElement(NK_IContentElement element) {
		this.element = element;
	}

	public ContentType getType() {
		if (element instanceof NK_IImageElement)
			return ContentType.IMAGE;
		if (element instanceof NK_ITextElement)
			return ContentType.TEXT;
		if (element instanceof NK_IContainer)
			return ContentType.CONTAINER;
		return ContentType.UNKNOWN;
	}

	public String getText() {
		return element instanceof NK_ITextElement ? ((NK_ITextElement) element).getText() : null;
	}

	public NK_IImage getImage() {
		return element instanceof NK_IImageElement ? ((NK_IImageElement) element).getImage() : null;
	}

}
