/*
 * Stand-in for the maker's filter framework, which can't be had here: the members that this
 * project calls, written from its callers.
 */
package com.valviTec.filterbuilder.filter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RequestResponseUtility
{
	/**
	 * @return a new document whose root is &lt;Broadcast filterId="..."/&gt;.
	 */
	public static Document createBroadcast( String filterId )
	{
		try
		{
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element broadcastElem = doc.createElement( "Broadcast" );
			broadcastElem.setAttribute( "filterId", filterId );
			doc.appendChild( broadcastElem );
			return doc;
		}
		catch (ParserConfigurationException e)
		{
			throw new IllegalStateException( e );
		}
	}
}
