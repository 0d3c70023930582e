package com.valviTec.sensorserver.filter.sensoroverview;

import com.valviTec.commons.logging.BNLogger;
import com.valviTec.commons.logging.BNLoggerFactory;
import com.valviTec.commons.util.StringUtil;
import com.valviTec.commons.util.XMLUtil;
import com.valviTec.filterbuilder.filter.Configurable;
import com.valviTec.filterbuilder.filter.FilterEvent;
import com.valviTec.filterbuilder.filter.PipeException;
import com.valviTec.filterbuilder.filter.RequestResponseUtility;
import com.valviTec.filterbuilder.filter.ThreadedFilter;
import com.valviTec.sensorserver.watchdog.WatchDogElement;
import com.valviTec.sensorserver.watchdog.WatchDogListener;
import com.valviTec.sensorserver.watchdog.WatchDogManager;

import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The SensorOverview will keep track of all sensors and generate a sensor overview periodically. <BR>
 * The SensorOverview will report the sensor overview upon WatchDog timeout.
 * 
 * Config: <SensorOverview> <BasicSetup UpdateInterval="10000" ExcludeReadings="true"/> <AggregatedState>
 * <RankSpecification name="miniview" ... /> <Aggregate group="ITX-005" rank="miniview"/> .... </AggregatedState>
 * 
 * 
 * </SensorOverview>
 * 
 * 
 */
public class SensorOverview extends ThreadedFilter implements Configurable, WatchDogListener
{

	private static final String			CONFIG_TAG_RANKSPECIFICATION			= "RankSpecification";

	private static final String			CONFIG_TAG_FILTERRANKSPECIFICATION		= "FilterRankSpecification";

	private static final String			CONFIG_TAG_AGGREGATEDSTATE				= "AggregatedState";

	private static final String			CONFIG_TAG_AGGREGATE					= "Aggregate";

	private static final String			CONFIG_ATTR_NAME						= "name";

	private BNLogger					logger									= BNLoggerFactory.getLogger( SensorOverview.class );

	/** Watchdog interval */
	private long						watchdogTime							= 5;

	/** Watchdog timer element */
	private WatchDogElement				watchDogElement							= null;

	/** If true then sensor values will be excluded from states */
	private boolean						excludeReadings							= false;

	/** If true then SensorOverview will be disabled and only AggregatedState will be sent */
	private boolean						excludeOverview							= false;

	/** Time of last AggregatedState update */
	private long						lastAggregatedUpdate					= 0;
	
	/**
	 * Reads settings only when the node is the "Config" root; any other node keeps the defaults.
	 * The watchdog is registered in every case, using the default interval of 5 when no
	 * UpdateInterval is given.
	 */
	@Override
	public final void configure( String id, Node config )
	{

		// Only root element is interesting.
		// Extract relevant info from this element.
		if (config.getNodeName().equals( "Config" ))
		{
			Element setupElem = XMLUtil.getElementByTagName( (Element)config, "BasicSetup" );
			if (null != setupElem)
			{
				String interval = setupElem.getAttribute( "UpdateInterval" );
				if (!StringUtil.isNullOrEmpty( interval ))
				{
					// A non-numeric value throws NumberFormatException here, before the watchdog
					// is registered. watchDogTimedOut compares half of this value against
					// millisecond clock differences.
					watchdogTime = Long.parseLong( interval );
				}
				String excludeReadingsString = setupElem.getAttribute( "ExcludeReadings" );
				if (!StringUtil.isNullOrEmpty( excludeReadingsString ))
				{
					// Boolean.parseBoolean gives true only for "true", in any letter case; any
					// other text gives false.
					excludeReadings = Boolean.parseBoolean( excludeReadingsString );
				}
				String excludeSensorOverviewString = setupElem.getAttribute( "ExcludeOverview" );
				if (!StringUtil.isNullOrEmpty( excludeSensorOverviewString ))
				{
					excludeOverview = Boolean.parseBoolean( excludeSensorOverviewString );
				}
			}

			Element aggregateStateElem = XMLUtil.getElementByTagName( (Element)config, CONFIG_TAG_AGGREGATEDSTATE );

			if (null != aggregateStateElem)
			{

				// Searched from the config root, not from AggregatedState. Rank managers are
				// registered before the Aggregate elements are read, so createAggregator can look
				// them up by name. An unknown rank name falls back to a default rank manager.
				Element[] rankSpecifications = XMLUtil.getElementsByTagName( (Element)config, CONFIG_TAG_RANKSPECIFICATION );

				if (null != rankSpecifications)
				{
					for (Element rankSpecificationElem : rankSpecifications)
					{
						String rankName = rankSpecificationElem.getAttribute( CONFIG_ATTR_NAME );
						SensorOverviewManager.getInstance().addRankManager( rankName, rankSpecificationElem );
					}
				}

				// Create all aggregation elements
				Element[] aggregateElemList = XMLUtil.getElementsByTagName( aggregateStateElem, CONFIG_TAG_AGGREGATE );
				for (Element aggregateElem : aggregateElemList)
				{
					String groupName = aggregateElem.getAttribute( "group" );
					String rank = aggregateElem.getAttribute( "rank" );
					SensorOverviewManager.getInstance().createAggregator( groupName, rank );
				}

				Element[] filterRankSpecificationsList = XMLUtil.getElementsByTagName( aggregateStateElem, CONFIG_TAG_FILTERRANKSPECIFICATION );
				for (Element filterRankElem : filterRankSpecificationsList)
				{
					String filterRankId = filterRankElem.getAttribute( "id" );
					// Several FilterRankSpecification elements with the same id add to one shared
					// modifier.
					SensorOverviewManager.getInstance().createFilterRankSpecification( filterRankId, filterRankElem );
				}
			}
		}

		// Create watchdog object
		watchDogElement = new WatchDogElement( this, watchdogTime );
		WatchDogManager.getInstance().addListener( watchDogElement );

		filterId = id;

	}

	/**
	 * For NEXT, the sensor state is updated before the event is forwarded. An aggregated state is
	 * produced only when updateSensor reports a change. The event is forwarded whether or not the
	 * state changed.
	 */
	protected void processEvent( QueueElement event )
	{
		if (event.getDirection() == Direction.NEXT)
		{
			try
			{
				boolean stateChanged = SensorOverviewManager.getInstance().updateSensor( event.getEvent().getEventData() );

				// Send message through chain
				dispatchNext( event.getEvent(), true );
				// Runs after forwarding, so the aggregated state is queued behind the event that
				// caused it.
				if (stateChanged)
				{
					createAggregateState();
				}

			}
			catch (PipeException e)
			{
				if (logger.isFatalEnabled())
				{
					logger.fatal( "Failed dispatching event: " + e.toString() );
				}
			}
		}
		else if (event.getDirection() == Direction.PREVIOUS)
		{
			try
			{
				dispatchPrevious( event.getEvent(), false );
			}
			catch (PipeException e)
			{
				if (logger.isFatalEnabled())
				{
					logger.fatal( "Failed dispatching event: " + e.toString() );
				}
			}
		}

	}

	/**
	 * Generated documents go into this filter's own queue as NEXT events and pass through
	 * processEvent again. updateSensor ignores them: AggregatedState documents are skipped, and
	 * overview documents carry no SensorData. A null payload is ignored.
	 */
	public void dispatchDocument( Document payloadDoc )
	{
		if (null != payloadDoc)
		{
			FilterEvent filterEvent = new FilterEvent( payloadDoc );

			Date date = new Date();
			QueueElement qe = new QueueElement( this, Direction.NEXT, date.getTime(), filterEvent );
			try
			{
				queue.put( qe );
			}
			catch (InterruptedException e)
			{
				// On interrupt the document is dropped, and this is logged only at debug level.
				if (logger.isDebugEnabled())
				{
					logger.debug( "Failed quing payload" + e.toString() );
				}
			}
		}
	}

	/**
	 * Construct a Broadcast event and request the SensorOverviewManager to generate SensorOverview document.
	 */
	private void createSensorOverview()
	{
		// The sensor list is built lazily. The first timeout with no sensors builds it and sends
		// no overview in that cycle.
		if (SensorOverviewManager.getInstance().isInitialized())
		{

			// Dispatch SensorOverview document
			if (!excludeOverview)
			{
				Document overviewDoc = RequestResponseUtility.createBroadcast( filterId );

				Element sensorOverviewElem = SensorOverviewManager.getInstance().generateSensorOverview( overviewDoc, filterId,
						excludeReadings );

				// Dispatch document
				if (null != sensorOverviewElem)
				{
					// Appended under the broadcast root. An empty broadcast is still dispatched
					// when no element is returned.
					overviewDoc.getFirstChild().appendChild( sensorOverviewElem );
				}
				dispatchDocument( overviewDoc );
			}

		}
		else
		{
			// SensorOverview shall be generated but could not because SensorOverviewManager was not initialized with a configuration.
			// Tell the SensorOverviewManager to initialize by using the current configuration
			SensorOverviewManager.getInstance().initSensorList();
		}
	}

	private void createAggregateState()
	{
		if (SensorOverviewManager.getInstance().isInitialized())
		{
			// Dispatch Aggregated StateDocument
			Document aggregatedDoc = RequestResponseUtility.createBroadcast( filterId );
			Element aggregatedElem = SensorOverviewManager.getInstance().generateAggregatedState( aggregatedDoc, filterId );

			if (null != aggregatedElem)
			{
				aggregatedDoc.getFirstChild().appendChild( aggregatedElem );
			}
			// Dispatch document
			dispatchDocument( aggregatedDoc );
			// Updated only when a document was actually dispatched. When the manager has no
			// sensors yet, the timestamp stays unchanged.
			lastAggregatedUpdate = System.currentTimeMillis();
		}
		else
		{
			// AggregatedState shall be generated but could not because SensorOverviewManager was not initialized with a configuration.
			// Tell the SensorOverviewManager to initialize by using the current configuration
			SensorOverviewManager.getInstance().initSensorList();
		}
	}

	/**
	 * Sends the overview on every timeout. The aggregated state is resent only if none went out in
	 * the last half interval. With UpdateInterval 10000, a state sent 4000 ms ago is not repeated.
	 * Because lastAggregatedUpdate starts at 0, the first timeout always sends one.
	 */
	public void watchDogTimedOut()
	{
		// Send SensorOverview
		createSensorOverview();

		// If AggregatedState has not been sent during the last watchdog cycle, then send state
		if (System.currentTimeMillis() - lastAggregatedUpdate > (watchdogTime/2))
		{
			createAggregateState();
		}
	}

}
