package com.media.miplayer.utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the directories' XML answers.
 */
public class ParseXML {

    /**
     * The parsed document, or null for text that is not XML (an empty answer included).
     */
    public static Document getDomElement(String xml) {
        try {
            InputSource source = new InputSource(new StringReader(xml));
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The text of the first element named tag below item, "" when there is none.
     */
    public static String getValue(Element item, String tag) {
        NodeList nodes = item.getElementsByTagName(tag);
        if (nodes.getLength() == 0)
            return "";
        return nodes.item(0).getTextContent();
    }
}
