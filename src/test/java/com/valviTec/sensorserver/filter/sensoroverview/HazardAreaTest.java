/*
 * Checks HazardArea against the hazard-report.xml test resource. The report is parsed as the file
 * filter would hand it on, and then the attributes and Coordinates of the element HazardArea
 * builds are read.
 */
package com.valviTec.sensorserver.filter.sensoroverview;

import static org.junit.Assert.assertEquals;

import com.valviTec.commons.util.XMLUtil;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HazardAreaTest
{
	@Test
	public void hazardReportGivesHazardAreaElement() throws Exception
	{
		String report = new String( getClass().getResourceAsStream( "/hazard-report.xml" ).readAllBytes(), StandardCharsets.UTF_8 );
		// As HazardAreaFileConnectionFilter hands the report on
		Document reportDoc = XMLUtil.parseDocument( report.replace( "NWT:NON:PERSISTENT:SET", "NWTNONPERSISTENTSET" ) );

		HazardArea hazardArea = new HazardArea();
		hazardArea.update( reportDoc );
		// A refreshed report replaces the polygon
		hazardArea.update( reportDoc );
		Element hazardElem = hazardArea.createHazardElem( reportDoc );

		assertEquals( "7/A/CHEM", hazardElem.getAttribute( "Id" ) );
		assertEquals( "CHEM", hazardElem.getAttribute( "Type" ) );
		assertEquals( "171000ZDEC2026", hazardElem.getAttribute( "DTG" ) );
		assertEquals( "59.330223 18.059154", hazardElem.getAttribute( "Position" ) );
		assertEquals( "2", hazardElem.getAttribute( "EHA" ) );
		// Three grid references, each followed by a newline, after two updates show that the
		// second update replaced the points rather than adding to them.
		assertEquals( "33VXF7400080800\n33VXF7500080800\n33VXF7450081800\n",
				XMLUtil.getElementByTagName( hazardElem, "Coordinates" ).getTextContent() );
	}

	@Test
	public void unknownPositionFormatGivesEmptyPosition()
	{
		// A location in no known format is expected to give an empty string rather than an
		// exception.
		assertEquals( "", new HazardArea().convertLocation( "somewhere" ) );
	}
}
