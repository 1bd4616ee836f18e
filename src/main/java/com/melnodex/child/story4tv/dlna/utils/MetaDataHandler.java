package com.melnodex.child.story4tv.dlna.utils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a DIDL-Lite item: the first dc:title as title, and the first res@duration ("H:MM:SS[.fff]")
 * as duration in milliseconds, the unit the video player uses.
 */
public class MetaDataHandler extends DefaultHandler {
    public String title;
    public int duration;

    private StringBuilder mTitleText;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String name = baseName(localName, qName);
        if ("title".equals(name) && title == null) {
            mTitleText = new StringBuilder();
        } else if ("res".equals(name) && duration == 0) {
            String value = attributes.getValue("duration");
            if (value != null) {
                duration = (int) StringUtils.parseMillis(value);
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (mTitleText != null) {
            mTitleText.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (mTitleText != null && "title".equals(baseName(localName, qName))) {
            title = mTitleText.toString().trim();
            mTitleText = null;
        }
    }

    // The default SAX parser is not namespace aware: the name then comes as qName "dc:title".
    private static String baseName(String localName, String qName) {
        String name = (localName != null && localName.length() > 0) ? localName : qName;
        int colon = name == null ? -1 : name.indexOf(':');
        return colon >= 0 ? name.substring(colon + 1) : name;
    }
}
