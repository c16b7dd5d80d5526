/*
 * SAX handler that buffers each element's text and keeps the trimmed text of the last id element,
 * or null if there is none.
 */
package com.rentatec.navigator_select.util;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the device id (element "id") from the version.xml that NaviApp.writeVersionXml writes.
 */
public class VersionXmlHandler extends DefaultHandler {

    private final StringBuilder text = new StringBuilder();
    private String id;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Clearing at every start tag keeps the text of earlier elements out of the id.
        text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Matching on both names works with or without namespace processing.
        if ("id".equals(localName) || "id".equals(qName)) {
            id = text.toString().trim();
        }
    }

    public String getId() {
        return id;
    }
}
