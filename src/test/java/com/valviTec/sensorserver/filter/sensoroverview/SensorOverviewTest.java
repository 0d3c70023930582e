/*
 * Drives one SensorOverview through a filter chain. The configuration is loaded into the
 * process-wide ConfigurationProvider, the overview is configured from the Config element, and its
 * output collects in a ChainEnd. Tests push Broadcast documents in through dispatchDocument and
 * wait for SensorOverview or AggregatedState documents that match. The overview and chain end are
 * static and shared by all tests, so each test waits for a matching document rather than the next
 * one, and states left by an earlier test can still show in later ones.
 */
package com.valviTec.sensorserver.filter.sensoroverview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.valviTec.commons.constant.GridFormatConstant;
import com.valviTec.commons.exception.XMLParseException;
import com.valviTec.commons.util.XMLUtil;
import com.valviTec.sensorserver.filter.gps.gpsstore.GPSStore;
import com.valviTec.sensorserver.server.ConfigurationProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * One SensorOverview, with a group for each kind of rank, as the server configures it. Sensors s1
 * and s2 are in every rank group; s2's FAILURE ranks as OFFLINE.
 */
public class SensorOverviewTest
{
	private static final String	SENSORS		= "<Sensor id='s1' type='CHEMICAL'/><Sensor id='s2' type='RADIOLOGICAL'/>";

	/**
	 * G-none and G-other have no Aggregate element, and G-none is expected to follow the sensor
	 * group rank. The custom table ranks OFFLINE first as OFFLINE/WARNING, and ONLINE with no
	 * resultMinorState results in NOMINOR.
	 */
	private static final String	CONFIG		= "<SensorServer>"
			+ "<Group name='G-none' id='GN' gps='gps1'>" + SENSORS + "</Group>"
			+ "<Group name='G-system' id='GS'>" + SENSORS + "</Group>"
			+ "<Group name='G-miniview' id='GM'>" + SENSORS + "</Group>"
			+ "<Group name='G-custom' id='GC'>" + SENSORS + "</Group>"
			+ "<Group name='G-other' id='GO'><Sensor id='s3' type='BIOLOGICAL'/></Group>"
			+ "<Config><BasicSetup UpdateInterval='300'/><AggregatedState>"
			+ "<RankSpecification name='custom'>"
			+ "<Rank majorState='OFFLINE' rank='1' resultMajorState='OFFLINE' resultMinorState='WARNING'/>"
			+ "<Rank majorState='ONLINE' rank='2' resultMajorState='ONLINE'/></RankSpecification>"
			+ "<Aggregate group='G-system' rank='system'/><Aggregate group='G-miniview' rank='miniview'/>"
			+ "<Aggregate group='G-custom' rank='custom'/>"
			+ "<FilterRankSpecification id='s2' majorState='FAILURE' rankMajorState='OFFLINE'/>"
			+ "</AggregatedState></Config></SensorServer>";

	private static SensorOverview	overview;

	private static ChainEnd			end;

	@BeforeClass
	public static void startOverview() throws Exception
	{
		Element configElem = XMLUtil.parseDocument( CONFIG ).getDocumentElement();
		// ConfigurationProvider is a singleton, so this load sets the groups for every test here.
		// The whole document is passed because Group elements sit under the root next to Config.
		ConfigurationProvider.getInstance().load( configElem.getOwnerDocument() );
		overview = new SensorOverview();
		end = startFilter( overview, XMLUtil.getElementByTagName( configElem, "Config" ) );
		// The first timeout only makes the sensor list
		end.await( "SensorOverview", elem -> true );
	}

	private static ChainEnd startFilter( SensorOverview filter, Element configElem )
	{
		ChainEnd chainEnd = new ChainEnd();
		filter.configure( "overview", configElem );
		filter.setNext( chainEnd );
		filter.start();
		return chainEnd;
	}

	private static void sendBroadcast( String sensorId, String state, String readings ) throws XMLParseException
	{
		// The sensor id goes in as filterId, and the description is the id followed by " reports",
		// which the first test checks.
		overview.dispatchDocument( XMLUtil.parseDocument( "<?xml version='1.0'?><Broadcast filterId='" + sensorId
				+ "'><SensorData><Status><State>" + state + "</State><StateDescription>" + sensorId
				+ " reports</StateDescription></Status><Readings>" + readings + "</Readings></SensorData></Broadcast>" ) );
	}

	private static Element child( Element parent, String tagName, String attribute, String value )
	{
		for (Element elem : XMLUtil.getElementsByTagName( parent, tagName ))
		{
			if (value.equals( elem.getAttribute( attribute ) ))
			{
				return elem;
			}
		}
		return null;
	}

	private static String text( Element parent, String tagName )
	{
		return XMLUtil.getElementByTagName( parent, tagName ).getTextContent();
	}

	/**
	 * Gives a group's aggregated state as Major/Minor text, such as ONLINE/ALARM, read from the
	 * SensorData whose group attribute names that group.
	 */
	private static String groupState( Element aggregatedElem, String group )
	{
		Element sensorDataElem = child( aggregatedElem, "SensorData", "group", group );
		return text( sensorDataElem, "Major" ) + "/" + text( sensorDataElem, "Minor" );
	}

	private static Element sensorStatus( Element overviewElem, String sensorId )
	{
		return child( overviewElem, "Status", "sensorId", sensorId );
	}

	@Test
	public void sensorBroadcastUpdatesAggregatedStateAndOverview() throws Exception
	{
		sendBroadcast( "s1", "<Major>ONLINE</Major><Minor>ALARM</Minor>", "<Reading type='Concentration' id='GB'>0.12</Reading>" );

		// ONLINE/ALARM has rank 1 in the sensor group rank, so s1's alarm alone decides G-none
		// whatever s2 reports.
		Element aggregatedElem = end.await( "AggregatedState", elem -> "ONLINE/ALARM".equals( groupState( elem, "G-none" ) ) );
		assertEquals( "GN", child( aggregatedElem, "SensorData", "group", "G-none" ).getAttribute( "id" ) );

		Element overviewElem = end.await( "SensorOverview", elem -> "ALARM".equals( text( sensorStatus( elem, "s1" ), "Minor" ) )
				&& null != child( sensorStatus( elem, "s1" ), "Reading", "id", "GB" ) );
		Element statusElem = sensorStatus( overviewElem, "s1" );
		assertEquals( "G-none", statusElem.getAttribute( "group" ) );
		assertEquals( "ONLINE", text( statusElem, "Major" ) );
		assertEquals( "s1 reports", text( statusElem, "Description" ) );
		assertEquals( "0.12", text( statusElem, "Reading" ) );
		// s3 never reports but is configured, so it is still expected in the overview.
		assertNotNull( sensorStatus( overviewElem, "s3" ) );
	}

	@Test
	public void groupStatesFollowEachRankAndTheFilterRankSpecification() throws Exception
	{
		// s2 goes first, so an aggregated state that shows s1 on line and normal also shows s2
		sendBroadcast( "s2", "<Major>FAILURE</Major>", "" );
		sendBroadcast( "s1", "<Major>ONLINE</Major><Minor>NORMAL</Minor>", "" );

		// Unless s2's FAILURE ranked as OFFLINE, the sensor group rank would give FAILURE
		Element aggregatedElem = end.await( "AggregatedState", elem -> "ONLINE/NORMAL".equals( groupState( elem, "G-none" ) ) );
		// In the system rank, s2's FAILURE ranked as OFFLINE matches the OFFLINE row with rank 4,
		// which beats s1's ONLINE row with rank 5. The miniview rank maps OFFLINE to FAILURE at
		// rank 3, and the custom rank gives OFFLINE/WARNING at rank 1.
		assertEquals( "OFFLINE/NOMINOR", groupState( aggregatedElem, "G-system" ) );
		assertEquals( "FAILURE/NOMINOR", groupState( aggregatedElem, "G-miniview" ) );
		assertEquals( "OFFLINE/WARNING", groupState( aggregatedElem, "G-custom" ) );
		// s3 never reports and so stays OFFLINE, the state every sensor starts in.
		assertEquals( "OFFLINE/NOMINOR", groupState( aggregatedElem, "G-other" ) );
	}

	@Test
	public void positionComesFromTheGroupsGpsFilter() throws Exception
	{
		GPSStore.getInstance().setLocation( "gps1", "33 N 674030 6580821", GridFormatConstant.UTM );

		// gps1 is the GPS filter that G-none names. The test expects s1's Position to show the
		// stored UTM location converted, while s3's group names no GPS filter, so its Position
		// stays "-".
		Element overviewElem = end.await( "SensorOverview", elem -> !"-".equals( text( sensorStatus( elem, "s1" ), "Position" ) ) );
		assertEquals( "59.330223 18.059154", text( sensorStatus( overviewElem, "s1" ), "Position" ) );
		assertEquals( "-", text( sensorStatus( overviewElem, "s3" ), "Position" ) );
	}

	@Test
	public void basicSetupExcludesReadingsOrTheOverview() throws Exception
	{
		// Each extra SensorOverview gets its own ChainEnd and reads the same shared
		// ConfigurationProvider.
		ChainEnd noReadingsEnd = startFilter( new SensorOverview(),
				XMLUtil.parseDocument( "<Config><BasicSetup UpdateInterval='300' ExcludeReadings='true'/></Config>" ).getDocumentElement() );
		Element overviewElem = noReadingsEnd.await( "SensorOverview", elem -> true );
		assertEquals( 0, XMLUtil.getElementsByTagName( overviewElem, "Readings" ).length );

		// Each timeout sends the overview before the aggregated state, unless it is excluded
		ChainEnd noOverviewEnd = startFilter( new SensorOverview(),
				XMLUtil.parseDocument( "<Config><BasicSetup UpdateInterval='300' ExcludeOverview='true'/></Config>" ).getDocumentElement() );
		for (int idx = 0; idx < 2; idx++)
		{
			// The first child of each document's root is checked, so both of the first two
			// documents must be AggregatedState.
			assertEquals( "AggregatedState", noOverviewEnd.take( 5 ).getDocumentElement().getFirstChild().getNodeName() );
		}
	}
}
