/*
 * Stand-in for the maker's commons library, which can't be had here: the members that this
 * project calls, written from its callers.
 */
package com.valviTec.commons.sensor.xml.util;

import com.valviTec.commons.util.XMLUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;

public class SensorXMLUtil
{
	/**
	 * @return each listed tag that stands under the element, mapped to the text of its first
	 *         occurrence. Tags that are not found are left out.
	 */
	public static HashMap<String, String> getListOfElements( Element parent, ArrayList<String> tagNames )
	{
		HashMap<String, String> values = new HashMap<String, String>();
		for (String tagName : tagNames)
		{
			Element elem = XMLUtil.getElementByTagName( parent, tagName );
			if (null != elem)
			{
				values.put( tagName, elem.getTextContent() );
			}
		}
		return values;
	}
}
