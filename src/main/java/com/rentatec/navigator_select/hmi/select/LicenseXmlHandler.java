/*
 * Parses a license XML document with SAX into a list of products, one per feature element, each
 * marked activated. It also records the expiration of a feature whose key contains
 * SELECT_MOBILE_NAVIGATOR. startDocument must run first to create the list and the buffer. After
 * that, characters accumulates text, startElement sets the flags, and endElement copies the
 * buffered text into the current product.
 */
package com.rentatec.navigator_select.hmi.select;

import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.http.chromium.ChromiumProductInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LicenseXmlHandler extends DefaultHandler {

	private List<ChromiumProductInfo> products;
	private ChromiumProductInfo currentProduct;
	private StringBuilder textBuffer;
    /**
     * These flags hold per-feature state; the end of each feature resets the key match, the
     * pending expiration and inKey.
     */
    private boolean selectMobileFound = false;
	private boolean inFeature = false;
    private boolean expectExpiration = false;
    private String pendingExpiration = null;
    private String selectExpiration = null;
    private boolean inKey = false;

	public List<ChromiumProductInfo> getProducts() {
		return products;
	}

    @Override
	public void characters(char[] arg0, int arg1, int arg2) throws SAXException {
		super.characters(arg0, arg1, arg2);
        textBuffer.append(arg0, arg1, arg2);
        // The check runs on the accumulated buffer, so the marker still matches when SAX splits it
        // across several callbacks.
        if(inKey && textBuffer.toString().contains("SELECT_MOBILE_NAVIGATOR")) {
			selectMobileFound = true;
		}
		if(expectExpiration) {
			// Only the buffer as it stands at the first callback after an expiration start tag is
			// kept; text delivered in later chunks is left out.
			pendingExpiration = textBuffer.toString();
			expectExpiration = false;
		}
    }

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if (currentProduct != null) {
			if (localName.equalsIgnoreCase("key")) {
				currentProduct.setKey(textBuffer.toString());
			}
			else if (localName.equalsIgnoreCase("expiration") && ("com.rentatec.navigator_select".equals(NaviApp.getAppPackage())
                    || "com.rentatec.navigator_select_orange_at".equals(NaviApp.getAppPackage())
					|| "com.rentatec.navigator_select_sony_eu".equals(NaviApp.getAppPackage()) )) {
				currentProduct.setExpirationDate(textBuffer.toString());
			}
			else if (localName.equalsIgnoreCase("feature")) {
                currentProduct.setActivationState("activated");
				products.add(currentProduct);
				// If several features match, the last one with a captured expiration wins; a match
				// without one keeps the earlier value.
				if(selectMobileFound) {
					if(pendingExpiration != null) {
						selectExpiration = pendingExpiration;
					}
				}
				selectMobileFound = false;
				pendingExpiration = null;
				inKey = false;
			}
			// The buffer is cleared at every end tag once a product exists, so each value holds
			// all text since the previous end tag, whitespace included.
			textBuffer.setLength(0);
		}
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		products = new ArrayList<ChromiumProductInfo>();
		textBuffer = new StringBuilder();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equalsIgnoreCase("feature")) {
			inFeature = true;
			currentProduct = new ChromiumProductInfo();
		}
		if(localName.equalsIgnoreCase("key")) {
			inKey = true;
		} else if(localName.equals("expiration")) {
			expectExpiration = true;
		}
	}

	public String getSelectExpiration() {
		return selectExpiration;
	}
}
