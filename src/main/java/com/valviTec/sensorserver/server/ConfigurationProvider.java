package com.valviTec.sensorserver.server;

import com.valviTec.commons.util.XMLUtil;

import java.util.LinkedHashMap;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Process-wide holder of the server's sensor groups and their sensors, loaded from the server's
 * configuration file.
 * 
 * Config: <Group name="ITX-005" id="G5" gps="gps1"> <Sensor id="chem1" name="Chemical 1" model="CD-1"
 * type="CHEMICAL"/> ... </Group>
 * 
 * A group is active unless it says active="false"; gps names the GPS filter that gives its position.
 */
public class ConfigurationProvider
{
	private static ConfigurationProvider	instance	= null;

	private LinkedHashMap<String, Element>	groupMap	= new LinkedHashMap<String, Element>();

	private Vector<SensorAttributes>		sensors		= new Vector<SensorAttributes>();

	public static synchronized ConfigurationProvider getInstance()
	{
		if (null == instance)
		{
			instance = new ConfigurationProvider();
		}
		return instance;
	}

	/**
	 * Replaces the groups and sensors with those of the configuration document.
	 */
	public void load( Document configDoc )
	{
		groupMap.clear();
		sensors.clear();
		for (Element groupElem : XMLUtil.getElementsByTagName( configDoc.getDocumentElement(), "Group" ))
		{
			String group = groupElem.getAttribute( "name" );
			groupMap.put( group, groupElem );
			for (Element sensorElem : XMLUtil.getElementsByTagName( groupElem, "Sensor" ))
			{
				sensors.add( new SensorAttributes( sensorElem.getAttribute( "id" ), sensorElem.getAttribute( "name" ),
						sensorElem.getAttribute( "model" ), group, SensorType.valueOf( sensorElem.getAttribute( "type" ) ) ) );
			}
		}
	}

	public Vector<SensorAttributes> getSensors()
	{
		return sensors;
	}

	public Vector<String> getActiveGroups()
	{
		Vector<String> activeGroups = new Vector<String>();
		for (Element groupElem : groupMap.values())
		{
			if (!"false".equals( groupElem.getAttribute( "active" ) ))
			{
				activeGroups.add( groupElem.getAttribute( "name" ) );
			}
		}
		return activeGroups;
	}

	/**
	 * @return the ids of the group's sensors
	 */
	public Vector<String> getGroupSensors( String group )
	{
		Vector<String> sensorIds = new Vector<String>();
		for (Element sensorElem : XMLUtil.getElementsByTagName( groupMap.get( group ), "Sensor" ))
		{
			sensorIds.add( sensorElem.getAttribute( "id" ) );
		}
		return sensorIds;
	}

	public String getGroupId( String group )
	{
		return groupMap.get( group ).getAttribute( "id" );
	}

	/**
	 * @param flag
	 *            not used: a group names at most one GPS filter
	 * @return the id of the group's GPS filter, or an empty string
	 */
	public String getGPSIdForGroup( String group, boolean flag )
	{
		return groupMap.get( group ).getAttribute( "gps" );
	}
}
