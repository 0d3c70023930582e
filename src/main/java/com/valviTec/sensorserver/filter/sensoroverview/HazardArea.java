/*
 * Collects incident data from hazard XML documents and renders it as one HazardArea element.
 * update reads values under INCIDENTDATA into id, type, time and position fields, and reads the
 * EHA text and the polygon points when the NWTNONPERSISTENTSET marker element is present.
 * createHazardElem writes these fields as attributes and joins the points into a Coordinates
 * child. A section missing from a later document leaves its fields as they were, so repeated
 * updates keep the latest data seen for each section.
 */
package com.valviTec.sensorserver.filter.sensoroverview;

import com.valviTec.commons.constant.GridFormatConstant;
import com.valviTec.commons.sensor.xml.util.SensorXMLUtil;
import com.valviTec.commons.util.GridConversionUtil;
import com.valviTec.commons.util.XMLUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HazardArea 
{
	private static final String INCIDENTDATA = "INCIDENTDATA";
	private static final String INCIDENT_NUMBER = "INCIDENT_NUMBER";
	private static final String INCIDENT_CATEGORY = "INCIDENT_CATEGORY";
	private static final String REFERENCE_DTG = "REFERENCE_DTG";
	private static final String POSITION = "POSITION";
	private static final String INCIDENT_TYPE = "INCIDENT_TYPE";
	private static final String C_AGENT_TYPE = "C_AGENT_TYPE";
	private static final String B_AGENT_TYPE = "B_AGENT_TYPE";
	private static final String R_AGENT_TYPE = "R_AGENT_TYPE";
	private static final String TIM_AGENT_TYPE = "TIM_AGENT_TYPE";
	private static final String NWTNONPERSISTENTSET = "NWTNONPERSISTENTSET";
	private static final String HAZARDAREAPOLYGON = "HAZARDAREAPOLYGON";
	private static final String EXPLOSIVEHAZARDAREA = "EHA";
	
	/**
	 * Tag names whose values SensorXMLUtil.getListOfElements collects from the INCIDENTDATA
	 * element.
	 */
	private ArrayList<String> incidentTags = new ArrayList<String>();
	private ArrayList<String> hazardAreaPolygon = new ArrayList<String>();
	
	private HashMap<String, String> incidentData = null;
	private String hazardID = "";
	private String hazardType = "";
	private String hazardDTG = "";
	private String hazardEHA = "";
	private String hazardLocation = "";
	
	public HazardArea() 
	{
		incidentTags.add(INCIDENT_NUMBER);
		incidentTags.add(INCIDENT_CATEGORY);
		incidentTags.add(REFERENCE_DTG);
		incidentTags.add(POSITION);
		// EHA is collected here too, but hazardEHA is set only from the separate EHA lookup in
		// update.
		incidentTags.add(EXPLOSIVEHAZARDAREA);
		incidentTags.add(INCIDENT_TYPE);
		incidentTags.add(C_AGENT_TYPE);
		incidentTags.add(B_AGENT_TYPE);
		incidentTags.add(R_AGENT_TYPE);
		incidentTags.add(TIM_AGENT_TYPE);
	}
	
	/**
	 * Reads the values from the document and updates the hazard areas based on the data found in the document.
	 * @param hazardDoc
	 */
	public void update(Document hazardDoc)
	{
		if (null != hazardDoc)
		{
			Element incidentElem = XMLUtil.getFirstElementByTagName(hazardDoc, INCIDENTDATA);
			if (null != incidentElem)
			{
				// Replaces the whole map on every document that has INCIDENTDATA.
				incidentData = SensorXMLUtil.getListOfElements(incidentElem, incidentTags);
				
				
				
				// For example, number "7", category "A" and type "B" give "7/A/B". If the map has
				// no entry for a tag, get returns null and the text "null" appears in the id.
				hazardID = incidentData.get(INCIDENT_NUMBER) + "/" +
						   incidentData.get(INCIDENT_CATEGORY) + "/" +
						   incidentData.get(INCIDENT_TYPE);
				hazardType = incidentData.get(INCIDENT_TYPE);
				hazardDTG = incidentData.get(REFERENCE_DTG);
				hazardLocation = convertLocation(incidentData.get(POSITION));
			}
			
			Element nonPersistElem = XMLUtil.getFirstElementByTagName(hazardDoc, NWTNONPERSISTENTSET);
			if (null != nonPersistElem)
			{
				// Searches the whole document, not only inside the marker element, but only when
				// the marker exists. The polygon lookup below works the same way.
				Element ehaElem = XMLUtil.getFirstElementByTagName(hazardDoc, EXPLOSIVEHAZARDAREA);
				if (null != ehaElem)
				{
					hazardEHA = ehaElem.getTextContent();
				}
				
				Element hazardAreaPolygonElem = XMLUtil.getFirstElementByTagName(hazardDoc, HAZARDAREAPOLYGON);
				if (null != hazardAreaPolygonElem)
				{
					// Each child element's text is one polygon point, added in document order.
					// Points from earlier update calls are replaced.
					hazardAreaPolygon.clear();
					Element[] locationList = XMLUtil.getChildElements(hazardAreaPolygonElem);
					for (Element locationElem : locationList)
					{
						String locationStr = locationElem.getTextContent();
						hazardAreaPolygon.add(locationStr);
					}
				}
			}
		}
	}
	
	
	/**
	 * Tries grid formats 1 to 9 in turn and converts the location to decimal latitude/longitude
	 * with every format whose regex matches the whole text. If several formats match, the last one
	 * wins. If none match, the result is "".
	 */
	public String convertLocation(String sourceLocation)
	{
		String destLocation = "";
		
		for (int idx=1; idx<10; idx++)
		{
			GridFormatConstant format = GridFormatConstant.valueOf(idx);
			Pattern pattern = Pattern.compile(format.getRegEx());
			Matcher matcher = pattern.matcher(sourceLocation);
			
			if (matcher.matches())
			{
				destLocation = GridConversionUtil.convert(sourceLocation, 
														  format,
														  GridFormatConstant.LATLONG_DEGREES_6_DECIMAL);
			}
		}
		return destLocation;
	}
	
	public Element createHazardElem(Document doc)
	{
		// Returns null for a null document. The new element is not attached to the document, so
		// the caller must append it.
		Element hazardElem = null;
		if (null != doc)
		{
			hazardElem = doc.createElement("HazardArea");
			hazardElem.setAttribute("Id", hazardID);
			hazardElem.setAttribute("Type", hazardType);
			hazardElem.setAttribute("DTG", hazardDTG);
			hazardElem.setAttribute("Position", hazardLocation);
			hazardElem.setAttribute("EHA", hazardEHA);
			
			String coordinates = "";
			// Each point is followed by a newline, so the points "a" and "b" give "a\nb\n". With
			// no points, an empty Coordinates element is still added.
			for (int idx=0; idx<hazardAreaPolygon.size(); idx++) {
				coordinates += hazardAreaPolygon.get(idx) + "\n";
			}
			
			Element coordinatesElem = doc.createElement("Coordinates");
			coordinatesElem.setTextContent(coordinates);
			hazardElem.appendChild(coordinatesElem);
		}
		return hazardElem;
	}
}
