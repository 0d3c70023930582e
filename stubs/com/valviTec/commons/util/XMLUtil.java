/*
 * Stand-in for the maker's commons library, which can't be had here: the members that this
 * project calls, written from its callers.
 */
package com.valviTec.commons.util;

import com.valviTec.commons.exception.XMLParseException;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XMLUtil
{
	/**
	 * @return the first descendant element with that tag name, or null.
	 */
	public static Element getElementByTagName( Element parent, String tagName )
	{
		return (Element)parent.getElementsByTagName( tagName ).item( 0 );
	}

	/**
	 * @return the first element of the document with that tag name, the root included, or null.
	 */
	public static Element getFirstElementByTagName( Document doc, String tagName )
	{
		return (Element)doc.getElementsByTagName( tagName ).item( 0 );
	}

	/**
	 * @return all descendant elements with that tag name, in document order.
	 */
	public static Element[] getElementsByTagName( Element parent, String tagName )
	{
		return toArray( parent.getElementsByTagName( tagName ) );
	}

	/**
	 * @return the direct child elements, in document order.
	 */
	public static Element[] getChildElements( Element parent )
	{
		return toArray( parent.getChildNodes() );
	}

	private static Element[] toArray( NodeList nodes )
	{
		ArrayList<Element> elements = new ArrayList<Element>();
		for (int idx = 0; idx < nodes.getLength(); idx++)
		{
			if (nodes.item( idx ).getNodeType() == Node.ELEMENT_NODE)
			{
				elements.add( (Element)nodes.item( idx ) );
			}
		}
		return elements.toArray( new Element[elements.size()] );
	}

	public static Document parseDocument( String xml ) throws XMLParseException
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
			return factory.newDocumentBuilder().parse( new InputSource( new StringReader( xml ) ) );
		}
		catch (Exception e)
		{
			throw new XMLParseException( e );
		}
	}
}
