/*
 * Parses an XML string with SAX into a new MetaDataHandler and returns it filled, or null if
 * anything fails. External general and parameter entities are turned off first, wherever the
 * reader supports those features.
 */
package com.melnodex.child.story4tv.dlna.utils;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class XMLUtils {
    private static final String[] EXTERNAL_ENTITY_FEATURES = {
            "http://xml.org/sax/features/external-general-entities",
            "http://xml.org/sax/features/external-parameter-entities"
    };

    public static MetaDataHandler getMetaDataHandler(String input) {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser;
        try {
            parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            for (String feature : EXTERNAL_ENTITY_FEATURES) {
                try {
                    reader.setFeature(feature, false);
                } catch (Exception e) {
                    // not every parser knows this feature; keep its default then
                }
            }
            MetaDataHandler handler = new MetaDataHandler();
            parser.parse(new InputSource(new StringReader(input)), handler);
            return handler;
        } catch (Exception e) {
            // Errors from parser setup, parsing and reading all end here, so a caller must check
            // for null.
            return null;
        }
    }
}
