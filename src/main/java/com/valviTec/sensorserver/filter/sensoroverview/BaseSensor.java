/*
 * Keeps the last known state and readings of one sensor and writes them back out as XML.
 * updateStatus reads the major state, minor state and description from a status element, lets an
 * optional FilterRankModifier replace the major state, and reports whether major or minor state
 * changed. updateReadings caches deep copies of recognised Reading elements from a document, and
 * getReadings moves the cached copies into a new Readings element of a target document.
 * appendStatus writes only the major state. The identity fields are plain values set by callers.
 */
package com.valviTec.sensorserver.filter.sensoroverview;

import com.valviTec.commons.util.StringUtil;
import com.valviTec.commons.util.XMLUtil;
import com.valviTec.sensorserver.devicestate.MajorStateType;
import com.valviTec.sensorserver.devicestate.MinorStateType;
import com.valviTec.sensorserver.server.SensorType;

import java.util.HashMap;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BaseSensor 
{
	/**
	 * Stays OFFLINE until a status with non-empty Major text arrives.
	 */
	private MajorStateType majorState = MajorStateType.OFFLINE;
	private MinorStateType minorState = MinorStateType.NOMINOR;
	private String stateDescription = "";
	private String sensorID = "";
	private String sensorName = "";
	private String sensorModel = "";
	private String sensorGroup = "";
	private SensorType sensorType = null;
	private String location = "";
	/**
	 * Used as a set: only the keys are checked, against a Reading's type attribute, and any other
	 * type is ignored.
	 */
	private HashMap<String, String> readingTypes = null;
	/**
	 * Excluded ids are still cached by updateReadings and are dropped only when getReadings builds
	 * its output.
	 */
	private HashMap<String, String> excludeIds = null;
	/**
	 * Key is the type alone when the reading has no id, otherwise type + "-" + id. For example,
	 * type "dose" with id "Internal-Dose-Threshold" gives "dose-Internal-Dose-Threshold". A later
	 * reading with the same key replaces the earlier one.
	 */
	private HashMap<String, Element> readingMap = null;
	
	public BaseSensor() 
	{
		readingTypes = new HashMap<String, String>();
		readingTypes.put("Concentration", "Concentration");
		readingTypes.put("LibraryIdentifier", "LibraryIdentifier");
		readingTypes.put("position", "position");
		readingTypes.put("Latitude", "Latitude");
		readingTypes.put("Longitude", "Longitude");
		readingTypes.put("temperature", "temperature");
		readingTypes.put("dose", "dose");
		readingTypes.put("cpm", "cpm");
		readingTypes.put("doserate", "doserate");
		readingTypes.put("particlecount", "particlecount");
		readingTypes.put("biocount", "biocount");
		readingTypes.put("collectorstatus", "collectorstatus");
		readingTypes.put("WindSpeed", "WindSpeed");
		readingTypes.put("AverageWindSpeed", "AverageWindSpeed");
		readingTypes.put("WindDirection", "WindDirection");
		readingTypes.put("AverageWindDirection", "AverageWindDirection");
		readingTypes.put("Left", "Left");
		readingTypes.put("Right", "Right");
		readingTypes.put("status", "status");

		excludeIds = new HashMap<String, String>();
		excludeIds.put("Internal-Dose-Threshold", "Internal-Dose-Threshold");
		excludeIds.put("External-Doserate-Threshold", "External-Doserate-Threshold");
		excludeIds.put("Internal-Doserate-Threshold", "Internal-Doserate-Threshold");

		readingMap = new HashMap<String, Element>();
		
	}
	
	public void setLocation(String location) 
	{
		this.location = location;
	}
	
	public String getLocation()
	{
		return location;
	}
	
	public String getSensorID()
	{
		return sensorID;
	}
	
	public void setSensorID(String sensorID)
	{
		this.sensorID = sensorID;
	}
	
	public String getSensorName()
	{
		return sensorName;
	}
	
	public void setSensorName(String sensorName)
	{
		this.sensorName = sensorName;
	}
	
	public SensorType getSensorType()
	{
		return sensorType;
	}
	
	public void setSensorType(SensorType type)
	{
		this.sensorType = type;
	}
	
	public String getSensorModel()
	{
		return sensorModel;
	}
	
	public void setSensorModel(String sensorModel)
	{
		this.sensorModel = sensorModel;
	}
	
	public String getSensorGroup()
	{
		return sensorGroup;
	}
	
	public void setSensorGroup(String sensorGroup)
	{
		this.sensorGroup = sensorGroup;
	}
	
	/**
	 * Returns the major state string.
	 * @return The current major state string.
	 */	
	public String getMajorStateString()
	{
		return majorState.toString();
	}

	/**
	 * Returns the major state.
	 * @return The current major state.
	 */	
	public MajorStateType getMajorState()
	{
		return majorState;
	}

	/**
	 * Returns the minor state string.
	 * @return The current minor state string.
	 */	
	public String getMinorStateString()
	{
		// Both NOMINOR and NORMAL mean there is no minor state to show, so both give an empty
		// string.
		if (minorState.equals(MinorStateType.NOMINOR) || minorState.equals(MinorStateType.NORMAL))
		{
			return "";
		}
		else
		{
			return minorState.toString();
		}
	}

	/**
	 * Returns the minor state.
	 * @return The current minor state.
	 */	
	public MinorStateType getMinorState()
	{
		return minorState;
	}

	/**
	 * Returns the state description.
	 * @return The current state descrition.
	 */	
	public String getStateDescription()
	{
		return stateDescription;
	}

	/**
	 * Sets the state description.
	 * @param stateDescription The current state description.
	 */	
	public void setStateDescription(String stateDescription)
	{
		this.stateDescription = stateDescription;
	}
	
    /**
     * Returns false and changes nothing when statusElem is null or has no State child. Otherwise
     * the minor state and the description are always overwritten, even when their elements are
     * missing.
     */
    public boolean updateStatus(Element statusElem, FilterRankModifier filterRankModifier)
    {
    	boolean stateChanged = false;
		
		if (null != statusElem)
		{
			Element stateElem = XMLUtil.getElementByTagName(statusElem, "State");
			
			if (null != stateElem)
			{
				Element majorElem = XMLUtil.getElementByTagName(stateElem, "Major");
				if (null != majorElem)
				{
					String majorStateStr = majorElem.getTextContent();
					
					if (StringUtil.isNullOrEmpty(majorStateStr) == false)
					{
						// Enum valueOf throws IllegalArgumentException if the text is not exactly
						// a constant name, so surrounding whitespace fails too.
						MajorStateType tmpMajorState = MajorStateType.valueOf(majorStateStr);
						if (null != filterRankModifier)
						{
							HashMap<MajorStateType, MajorStateType> majorStateModifier = filterRankModifier.getModifiedMajorStateMap();
							if (null != majorStateModifier)
							{
								// A state with no entry in the modifier map keeps its received
								// value.
								MajorStateType modifiedMajorState = majorStateModifier.get(tmpMajorState);
								if (null != modifiedMajorState)
								{
									tmpMajorState = modifiedMajorState;
								}
							}
						}
						
						// The comparison uses the remapped state, so a received change that maps
						// onto the current state is not reported.
						if (majorState.equals(tmpMajorState) == false)
						{
							stateChanged = true;
						}
						majorState = tmpMajorState;
					}
				}
				
				// Unlike the major state, a missing or empty Minor resets the state to NOMINOR,
				// and that reset can itself count as a change.
				MinorStateType tmpMinorState = MinorStateType.NOMINOR;
				Element minorElem = XMLUtil.getElementByTagName(stateElem, "Minor");
				if (null != minorElem)
				{
					String minorStateStr = minorElem.getTextContent();
					
					if (StringUtil.isNullOrEmpty(minorStateStr) == false)
					{
						tmpMinorState = MinorStateType.valueOf(minorStateStr);
					}
				}
				
				if (minorState.equals(tmpMinorState) == false)
				{
					stateChanged = true;
				}
				minorState = tmpMinorState;

				String stateStr = "";
				
				// Looked up from statusElem rather than from State. A missing or empty description
				// clears the previous one.
				Element stateDescriptionElem = XMLUtil.getElementByTagName(statusElem, "StateDescription");
				if (null != stateDescriptionElem)
				{
					if (StringUtil.isNullOrEmpty(stateDescriptionElem.getTextContent()) == false)
					{
						stateStr = stateDescriptionElem.getTextContent();
					}
				}
				stateDescription = stateStr;
			}
		}
		
		return stateChanged;
    }

    public void updateReadings(Document doc)
    {
		// getElementsByTagName searches the whole document, so nested Reading elements are
		// collected as well.
		NodeList readings = doc.getElementsByTagName("Reading");
		if (null != readings)
		{
			for (int idx=0; idx<readings.getLength(); idx++)
			{
				Element reading = (Element)readings.item(idx);
				String type = reading.getAttribute("type");
				String id = reading.getAttribute("id");
				
				if (readingTypes.containsKey(type) == true)
				{
					// The deep clone stays in the source document's ownership until getReadings
					// adopts it into the output document.
					Element readingElem = (Element)reading.cloneNode(true);
					
					if (StringUtil.isNullOrEmpty(id) == true)
					{
						// Giving an id-less reading its type as id means the output always carries
						// an id, and the exclusion check in getReadings sees the type.
						readingElem.setAttribute("id", type);
					}
					
					String readingKey = (StringUtil.isNullOrEmpty(id) == true) ? type : (type + "-" + id);
							
					readingMap.put(readingKey, readingElem);
				}
			}
		}
    }
	
	public Element getReadings(Document doc)
	{
		Element readingsElem = doc.createElement("Readings");
		
		if (null != readingsElem)
		{
			// HashMap iteration gives no fixed order, so the order of Reading children can vary.
			Set<String> readingKeys = readingMap.keySet();
			
			for (String readingKey : readingKeys)
			{
				Element readingElem = readingMap.get(readingKey);
				if (null != readingElem)
				{
					String readingId = readingElem.getAttribute("id");
					// The empty-id branch is reached only for elements whose id was blank at
					// caching time and whose type is also empty.
					if ((StringUtil.isNullOrEmpty(readingId) == true) || (excludeIds.containsKey(readingId) == false))
					{
						// adoptNode moves the cached element itself, and the map keeps the same
						// reference. A later call therefore moves that node out of this Readings
						// element and into the new one.
						Node newNode = doc.adoptNode(readingElem);
						readingsElem.appendChild(newNode);
					}
				}
			}
		}
		
		return readingsElem;
	}

    /**
     * Returns false and appends nothing if either argument is null.
     */
    public boolean appendStatus(Document doc, Element root)
    {
		boolean bReturn = false;
		
		if ( (null != doc) && (null != root) )
		{
			Element statusElem = doc.createElement("Status");
			statusElem.setTextContent(getMajorStateString());
			root.appendChild(statusElem);
			bReturn = true;
		}
		
		return bReturn;
    }
}
