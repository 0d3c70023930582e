/*
 * Tests BaseSensor's handling of status and readings by feeding it small XML fragments and
 * checking what it keeps.
 */
package com.valviTec.sensorserver.filter.sensoroverview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valviTec.commons.util.XMLUtil;
import com.valviTec.sensorserver.devicestate.MinorStateType;

import java.util.TreeMap;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BaseSensorTest
{
	/**
	 * JUnit makes a new instance of the test class for each test method, so each test starts with
	 * a fresh sensor.
	 */
	private BaseSensor	sensor	= new BaseSensor();

	/**
	 * Wraps a State fragment and a description into a Status element, with the State shape that
	 * DeviceStateUtil writes.
	 */
	private Element status( String state, String description ) throws Exception
	{
		return XMLUtil.parseDocument( "<Status><State>" + state + "</State><StateDescription>" + description
				+ "</StateDescription></Status>" ).getDocumentElement();
	}

	@Test
	public void updateStatusReportsOnlyStateChanges() throws Exception
	{
		assertTrue( sensor.updateStatus( status( "<Major>ONLINE</Major><Minor>ALARM</Minor>", "GB" ), null ) );
		// The same ONLINE/ALARM state again is expected to report no change, yet the new
		// description is still taken.
		assertFalse( sensor.updateStatus( status( "<Major>ONLINE</Major><Minor>ALARM</Minor>", "GB and HD" ), null ) );
		assertEquals( "GB and HD", sensor.getStateDescription() );

		// A missing Minor resets the minor state
		assertTrue( sensor.updateStatus( status( "<Major>ONLINE</Major>", "" ), null ) );
		assertEquals( MinorStateType.NOMINOR, sensor.getMinorState() );
		assertEquals( "ONLINE", sensor.getMajorStateString() );
	}

	@Test
	public void readingsAreKeptPerTypeAndIdWithoutThresholds() throws Exception
	{
		// The expected result shows that a reading without an id is listed under its type and that
		// the Internal-Dose-Threshold and unknown-type readings are left out.
		sensor.updateReadings( XMLUtil.parseDocument( "<Readings><Reading type='Concentration' id='GB'>1</Reading>"
				+ "<Reading type='dose'>3</Reading><Reading type='dose' id='Internal-Dose-Threshold'>9</Reading>"
				+ "<Reading type='unknown' id='X'>4</Reading></Readings>" ) );
		// A lone Reading that is not wrapped in Readings is also accepted, and it replaces GB's
		// value of 1 with 2.
		sensor.updateReadings( XMLUtil.parseDocument( "<Reading type='Concentration' id='GB'>2</Reading>" ) );

		Document doc = XMLUtil.parseDocument( "<Broadcast/>" );
		TreeMap<String, String> readings = new TreeMap<String, String>();
		// A TreeMap sorts the readings by id, so the string comparison does not depend on the
		// order of the output.
		for (Element reading : XMLUtil.getChildElements( sensor.getReadings( doc ) ))
		{
			readings.put( reading.getAttribute( "id" ), reading.getTextContent() );
		}
		assertEquals( "{GB=2, dose=3}", readings.toString() );
	}
}
