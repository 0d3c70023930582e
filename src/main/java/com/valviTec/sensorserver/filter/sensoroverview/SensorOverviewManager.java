/*
 * Keeps one shared registry of sensors built from ConfigurationProvider, updates each sensor's
 * status from incoming Broadcast documents, and builds two DOM outputs: a per-sensor
 * SensorOverview and a per-group AggregatedState where each group takes the best-ranked state
 * among its members. Configuration calls fill maps of rank managers, group aggregators and
 * per-filter rank modifiers; a rank must be registered with addRankManager before createAggregator
 * names it, or a default rank manager is built instead. The sensor list is filled by
 * initSensorList, which also runs when updateSensor meets an unknown sensor id. All state lives in
 * HashMaps on the one instance returned by getInstance.
 */
package com.valviTec.sensorserver.filter.sensoroverview;

import com.valviTec.commons.constant.GridFormatConstant;
import com.valviTec.commons.logging.BNLogger;
import com.valviTec.commons.logging.BNLoggerFactory;
import com.valviTec.commons.util.StringUtil;
import com.valviTec.commons.util.XMLUtil;
import com.valviTec.sensorserver.devicestate.DeviceState;
import com.valviTec.sensorserver.devicestate.DeviceStateUtil;
import com.valviTec.sensorserver.devicestate.StateRankManager;
import com.valviTec.sensorserver.filter.gps.gpsstore.GPSStore;
import com.valviTec.sensorserver.server.ConfigurationProvider;
import com.valviTec.sensorserver.server.SensorAttributes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SensorOverviewManager
{

	private static final String					RANK_MINIVIEW			= "miniview";

	private static final String					RANK_SYSTEM				= "system";

	private static final String					RANK_ATTR_MAJORSTATE	= "majorState";

	private static final String					RANK_ATTR_RANKMAJORSTATE = "rankMajorState";

	/**
	 * Created on the first getInstance call; the same object is returned afterwards.
	 */
	private static SensorOverviewManager		instance				= null;

	/**
	 * Sensors keyed by sensor id; the first registration of an id is kept (see addSensor).
	 */
	private HashMap<String, BaseSensor>			sensorMap				= null;

	/**
	 * Group name to its member sensors, rebuilt for each active group on every initSensorList
	 * call.
	 */
	private HashMap<String, ArrayList<BaseSensor>> sensorGroupMap			= null;

	/**
	 * Group name to aggregator, created either from configuration by createAggregator or with a
	 * default rank by initAggregators.
	 */
	private HashMap<String, AggregatedState>	aggregatedStateGroups	= null;

	private HashMap<String, StateRankManager>	rankManagerMap			= null;
	
	/**
	 * Filter id to the FilterRankModifier handed to BaseSensor.updateStatus for that filter's
	 * sensor.
	 */
	private HashMap<String, FilterRankModifier>	stateRankModifierMap	= null;

	private BNLogger							logger					= BNLoggerFactory.getLogger( SensorOverviewManager.class );

	/**
	 * Settings for one group's aggregated state: the group name, the id written to the output, and
	 * the rank manager used to compare member states.
	 */
	private class AggregatedState
	{
		private String			id;
		private String			name;
		private String			stateRank;
		/**
		 * This initial value is always replaced, because the constructor calls setRank.
		 */
		private StateRankManager	rankManager	= new StateRankManager();
		
		public AggregatedState( String aName, String aRank, StateRankManager aRankManager )
		{
			name = aName;
			setRank( aRank, aRankManager );
		}

		public String getId()
		{
			return id;
		}

		public void setId( String aId )
		{
			id = aId;
		}

		public String getName()
		{
			return name;
		}

		public String getRankName()
		{
			return stateRank;
		}

		/**
		 * A null rank manager is replaced by a new one chosen by rank name: "miniview" gets the
		 * default miniview rank, "system" the default system rank, anything else including null
		 * the sensor group rank. For example, createAggregator("G", "miniview") with no
		 * RankSpecification named miniview ends up with the default miniview rank.
		 */
		public void setRank( String aRank, StateRankManager aRankManager)
		{
			stateRank = aRank;
			rankManager = aRankManager;
			if (null == rankManager)
			{
				rankManager = new StateRankManager();
				if (RANK_MINIVIEW.equals( stateRank ))
				{
					rankManager.initDefaultMiniviewRank();
				}
				else if (RANK_SYSTEM.equals( stateRank ))
				{
					rankManager.initDefaultSystemRank();
				}
				else
				{
					rankManager.initSensorGroupRank();
				}
			}
		}
		
		public StateRankManager getRankManager()
		{
			return rankManager;
		}
	}

	protected SensorOverviewManager()
	{
		sensorMap = new HashMap<String, BaseSensor>();
		sensorGroupMap = new HashMap<String, ArrayList<BaseSensor>>();
		aggregatedStateGroups = new HashMap<String, AggregatedState>();
		rankManagerMap = new HashMap<String, StateRankManager>();
		stateRankModifierMap = new HashMap<String, FilterRankModifier>();
	}

	public static SensorOverviewManager getInstance()
	{
		if (instance == null)
		{
			instance = new SensorOverviewManager();
		}
		return instance;
	}
	
	/**
	 * A second call with the same name replaces the stored manager, but aggregators created
	 * earlier keep the manager they were given.
	 */
	public void addRankManager( String name, Element rankConfigurationElem )
	{
		StateRankManager rankManager = new StateRankManager();
		rankManager.initRank( rankConfigurationElem );
		rankManagerMap.put( name, rankManager);
	}

	/**
	 * Duplicate ids are ignored, so repeated initSensorList calls keep the existing BaseSensor
	 * objects and their current state.
	 */
	public void addSensor( BaseSensor sensor )
	{
		if (!sensorMap.containsKey( sensor.getSensorID() ))
		{
			sensorMap.put( sensor.getSensorID(), sensor );
		}
	}

	/**
	 * Stays false while configuration yields no sensors, so callers keep asking for
	 * initSensorList.
	 */
	public boolean isInitialized()
	{
		return !sensorMap.isEmpty();
	}

	/**
	 * Returns null for an unknown id.
	 */
	public BaseSensor getSensor( String sensorId )
	{
		BaseSensor sensor = null;
		if (sensorMap.containsKey( sensorId ))
		{
			sensor = sensorMap.get( sensorId );
		}

		return sensor;
	}

	/**
	 * Update sensor with status and readings.
	 * 
	 * 
	 * @param data
	 *            broadcast document
	 * @return true if the sensor state has changed, otherwise false.
	 */
	public boolean updateSensor( Document data )
	{
		// Only documents with a Broadcast element, a SensorData element and a Status element
		// update anything; the sensor id comes from the Broadcast element's filterId attribute.
		boolean stateChanged = false;

		if (null != data)
		{
			Element elem = XMLUtil.getFirstElementByTagName( data, "Broadcast" );
			if (null != elem)
			{

				// A document carrying AggregatedState anywhere is ignored, so aggregated output
				// passed back in is never treated as sensor data.
				Element aggregatedElem = XMLUtil.getFirstElementByTagName( data, "AggregatedState" );
				if (null != aggregatedElem)
				{
					// Skip all aggregated data
					return false;
				}

				// Check if sensor data is included
				Element sensorDataElem = XMLUtil.getFirstElementByTagName( data, "SensorData" );
				if (null != sensorDataElem)
				{
					// Check if status data is included
					String sensorId = elem.getAttribute( "filterId" );
					// elem is reused here: filterId was already read from Broadcast, and from now
					// on elem is the Status element.
					elem = XMLUtil.getFirstElementByTagName( data, "Status" );
					if (null != elem)
					{
						BaseSensor sensor = getSensor( sensorId );
						// An unknown id triggers a full reload from configuration and one retry;
						// if the id is still unknown nothing is updated and false is returned.
						if (null == sensor)
						{
							// Not initialized
							initSensorList();
							sensor = getSensor( sensorId );
						}
						if (null != sensor)
						{
							// Null when no FilterRankSpecification was configured for this filter
							// id.
							FilterRankModifier filterRankModifier = stateRankModifierMap.get( sensorId );
							// Only the status update decides the return value; updating readings
							// never changes it.
							stateChanged = sensor.updateStatus( elem, filterRankModifier );
							sensor.updateReadings( data );
						}
					}

				}
			}
		}

		return stateChanged;
	}

	/**
	 * Each active group without an aggregator gets one with a null rank, which falls back to the
	 * sensor group rank; configured aggregators are kept. The group id is only overwritten when
	 * configuration returns a non-empty one.
	 */
	private void initAggregators()
	{
		Vector<String> groups = ConfigurationProvider.getInstance().getActiveGroups();
		for (String group : groups)
		{
			AggregatedState aggregatedState = aggregatedStateGroups.get( group );
			if (null == aggregatedState)
			{
				aggregatedState = new AggregatedState( group, null, null );
				aggregatedStateGroups.put( group, aggregatedState );
			}

			String groupId = ConfigurationProvider.getInstance().getGroupId( aggregatedState.getName() );
			if (!StringUtil.isNullOrEmpty( groupId ))
			{
				aggregatedState.setId( groupId );
			}
		}
	}

	/**
	 * Registers configured sensors first, then builds each active group's list from sensorMap;
	 * member ids that are not registered sensors are left out of the group.
	 */
	public void initSensorList()
	{
		Vector<SensorAttributes> sensorList = ConfigurationProvider.getInstance().getSensors();
		Iterator<SensorAttributes> itr = sensorList.iterator();
		while (itr.hasNext())
		{
			SensorAttributes attr = itr.next();
			BaseSensor sensor = new BaseSensor();
			sensor.setSensorID( attr.getId() );
			sensor.setSensorName( attr.getName() );
			sensor.setSensorModel( attr.getModel() );
			sensor.setSensorGroup( attr.getGroup() );
			sensor.setSensorType( attr.getType() );
			addSensor( sensor );
		}

		Vector<String> groups = ConfigurationProvider.getInstance().getActiveGroups();
		for (String group : groups)
		{
			Vector<String> sensorsInGroup = ConfigurationProvider.getInstance().getGroupSensors( group );
			ArrayList<BaseSensor> sensorGroupList = new ArrayList<BaseSensor>();
			for (String sensorId : sensorsInGroup)
			{
				BaseSensor sensor = sensorMap.get( sensorId );
				if (null != sensor)
				{
					sensorGroupList.add( sensor );
				}
			}
			sensorGroupMap.put( group, sensorGroupList );
		}

		// Initialize AggregatedState configuration
		initAggregators();

	}

	/**
	 * Returns "-" when the group has no GPS filter id or its GPS entry has no location; commas in
	 * the result are turned into dots.
	 */
	private String getSensorPosition( String sensorGroup )
	{
		String sensorPosition = "-";
		String gpsFilterId = ConfigurationProvider.getInstance().getGPSIdForGroup( sensorGroup, false );
		// Get GPS for sensor
		GPSStore.GPSInformation gps = null;
		if (!StringUtil.isNullOrEmpty( gpsFilterId ))
		{
			gps = GPSStore.getInstance().getLocationStringByFilterId( gpsFilterId );
			if (null != gps && null != gps.getLocation())
			{
				sensorPosition = gps.getLocation( GridFormatConstant.LATLONG_DEGREES_6_DECIMAL );
			}
			sensorPosition = sensorPosition.replace( ",", "." );
		}
		return sensorPosition;
	}

	/**
	 * A lower getRank value means higher priority. The loop starts from the lowest rank and the
	 * strict comparison keeps the first sensor among equals: member ranks 3, 1, 1 give the first
	 * sensor with rank 1. An empty list yields the lowest rank's result state.
	 */
	public DeviceState aggregateSensorStatus( ArrayList<BaseSensor> sensorList, StateRankManager rankManager )
	{

		// Iterate over all sensors and pick out the state with the highest rank
		StateRankManager.StateRank aggregatedStateRank = rankManager.getLowestRank();
		for (BaseSensor sensor : sensorList)
		{
			StateRankManager.StateRank stateRank = rankManager.getStateRank( sensor.getMajorState(), sensor.getMinorState() );
			if (stateRank.getRank() < aggregatedStateRank.getRank())
			{
				aggregatedStateRank = stateRank;
			}
		}
		// The result major and minor states come from the rank entry, not directly from the
		// sensor, so a rank can map a sensor state to a different reported state.
		DeviceState aggregatedDeviceState = new DeviceState( aggregatedStateRank.getResultMajorState(),
				aggregatedStateRank.getResultMinorState(), 0 );
		return aggregatedDeviceState;
	}

	/**
	 * Returns true for every group, so no group is skipped in generateAggregatedState.
	 */
	private boolean generateStateForGroup( String sensorGroup )
	{
		return true;
	}

	/**
	 * Writes nothing unless debug logging is enabled.
	 */
	private void debugDumpAggregateStatus( ArrayList<BaseSensor> sensorList, DeviceState aggregatedDeviceState,
			AggregatedState aggregatedState )
	{
		// Debug info
		if (logger.isDebugEnabled())
		{
			logger.debug( String.format( "*********** debugDumpAggregateStatus : %1$s, rank: %2$s *************",
					aggregatedState.getName(), aggregatedState.getRankName() ) );
			for (BaseSensor sensor : sensorList)
			{
				logger.debug( String.format( "Id:%1$s State:%2$s/%3$s", sensor.getSensorID(), sensor.getMajorStateString(),
						sensor.getMinorStateString() ) );
			}

			logger.debug( String.format( "Aggregated State = %1$s/%2$s", aggregatedDeviceState.getMajorState().toString(),
					aggregatedDeviceState.getMinorState().toString() ) );
		}
	}

	/**
	 * Generate aggregated state message document.
	 * 
	 * @param eventDoc
	 * @param filterId
	 * @return Element containing AggregatedState
	 */
	public Element generateAggregatedState( Document eventDoc, String filterId )
	{
		// Groups are visited in HashMap order, which is not defined; groups without an aggregator
		// are skipped, and with no groups an empty AggregatedState element is returned.
		Element rootElement = eventDoc.createElement( "AggregatedState" );

		// Iterate over groups and create aggregated state for each group
		Set<String> sensorKeySet = sensorGroupMap.keySet();
		Iterator<String> itr = sensorKeySet.iterator();
		while (itr.hasNext())
		{
			String group = itr.next();

			if (generateStateForGroup( group ))
			{
				AggregatedState aggregateState = aggregatedStateGroups.get( group );

				if (null != aggregateState)
				{
					ArrayList<BaseSensor> sensorList = sensorGroupMap.get( group );

					DeviceState groupState = aggregateSensorStatus( sensorList, aggregateState.getRankManager() );
					
					debugDumpAggregateStatus( sensorList, groupState, aggregateState );
					
					Element sensorDataElem = eventDoc.createElement( "SensorData" );
					// The id is the one set by initAggregators from configuration.
					sensorDataElem.setAttribute( "id", aggregateState.getId() );
					sensorDataElem.setAttribute( "group", group );
					Element statusElem = DeviceStateUtil.makeDeviceStateElem( eventDoc, groupState );
					if (null != statusElem)
					{
						sensorDataElem.appendChild( statusElem );
					}

					rootElement.appendChild( sensorDataElem );

				}
			}

		}

		return rootElement;
	}

	/**
	 * Generate sensor overview document.
	 * 
	 * @param eventDoc
	 * @param filterId
	 * @param excludeReadings
	 *            - if true then readings from sensors wont be included in the document.
	 * @return Element containing SensorOverview
	 */
	public Element generateSensorOverview( Document eventDoc, String filterId, boolean excludeReadings )
	{
		// Builds one Status element per registered sensor, in HashMap order.
		Element rootElement = eventDoc.createElement( "SensorOverview" );

		Set<String> sensorKeySet = sensorMap.keySet();
		Iterator<String> itr = sensorKeySet.iterator();
		while (itr.hasNext())
		{
			String sensorKey = itr.next();
			BaseSensor sensor = sensorMap.get( sensorKey );

			// Side effect: each sensor's stored location is refreshed from the GPS store on every
			// overview.
			sensor.setLocation( getSensorPosition( sensor.getSensorGroup() ) );

			// Create statusElement and write state information from BaseSensor object
			Element statusElem = eventDoc.createElement( "Status" );
			statusElem.setAttribute( "sensorId", sensor.getSensorID() );
			statusElem.setAttribute( "group", sensor.getSensorGroup() );
			Element majorElem = eventDoc.createElement( "Major" );
			majorElem.setTextContent( sensor.getMajorStateString() );
			statusElem.appendChild( majorElem );
			Element minorElem = eventDoc.createElement( "Minor" );
			minorElem.setTextContent( sensor.getMinorStateString() );
			statusElem.appendChild( minorElem );
			Element descriptionElem = eventDoc.createElement( "Description" );
			descriptionElem.setTextContent( sensor.getStateDescription() );
			statusElem.appendChild( descriptionElem );

			Element positionElem = eventDoc.createElement( "Position" );
			positionElem.setTextContent( sensor.getLocation() );

			// Add reading to SensorOverview
			if (!excludeReadings)
			{
				Element readingsElem = sensor.getReadings( eventDoc );
				if (null != readingsElem)
				{
					statusElem.appendChild( readingsElem );
				}
			}

			// Position is appended last, so the child order is Major, Minor, Description, optional
			// Readings, Position.
			statusElem.appendChild( positionElem );

			// Add statusElement to event document.
			rootElement.appendChild( statusElem );
		}

		return rootElement;
	}

	/**
	 * The first call for a name creates the aggregator; later calls only set the rank when the
	 * existing one has an empty rank name, such as one created by initAggregators, so the first
	 * non-empty rank wins.
	 */
	public void createAggregator( String name, String rank )
	{
		AggregatedState aggregatedState = aggregatedStateGroups.get( name );
		if(null == aggregatedState)
		{
			// Null when no RankSpecification of that name was added, in which case setRank builds
			// a default manager from the rank name.
			StateRankManager rankManager = rankManagerMap.get( rank );
			aggregatedState = new AggregatedState( name, rank, rankManager );
			aggregatedStateGroups.put( name, aggregatedState);
		}
		else if(StringUtil.isNullOrEmpty( aggregatedState.getRankName() ))
		{
			StateRankManager rankManager = rankManagerMap.get( rank );
			aggregatedState.setRank( rank, rankManager );
		}
	}

	/**
	 * Several specifications with the same id add their modifications to one shared
	 * FilterRankModifier; a null element stores nothing.
	 */
	public void createFilterRankSpecification( String filterRankId, Element filterRankElem )
	{
		FilterRankModifier rankModifier = stateRankModifierMap.get( filterRankId );
		if(null == rankModifier)
		{
			rankModifier = new FilterRankModifier( filterRankId );
		}
		
		if(null != filterRankElem)
		{
			// Each call reads one pair: a major state and the rank it should get for this filter's
			// sensor.
			String majorStateStr = filterRankElem.getAttribute( RANK_ATTR_MAJORSTATE );
			String rankMajorStateStr = filterRankElem.getAttribute( RANK_ATTR_RANKMAJORSTATE );
			
			rankModifier.addStateRankModification( majorStateStr, rankMajorStateStr );
			
			stateRankModifierMap.put( filterRankId, rankModifier );
		}
	}

}
