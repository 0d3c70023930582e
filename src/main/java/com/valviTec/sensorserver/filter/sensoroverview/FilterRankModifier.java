/*
 * Holds, for one filter id, a map from a reported major state to the major state it should rank
 * as. BaseSensor.updateStatus looks up each received state in this map.
 */
package com.valviTec.sensorserver.filter.sensoroverview;

import com.valviTec.sensorserver.devicestate.MajorStateType;

import java.util.HashMap;

public class FilterRankModifier 
{
	private String filterId = "";
	private HashMap<MajorStateType, MajorStateType> majorStateModifier = new HashMap<MajorStateType, MajorStateType>();
	
	public FilterRankModifier (String id)
	{
		filterId = id;
	}
	
	public String getFilterId()
	{
		return filterId;
	}
	
	public void addStateRankModification(String majorStateStr, String rankMajorStateStr)
	{
		// valueOf throws on an unknown name before put, so a bad pair leaves the map unchanged.
		// Adding the same source state again replaces its target.
		MajorStateType majorState = MajorStateType.valueOf(majorStateStr);
		MajorStateType rankMajorState = MajorStateType.valueOf(rankMajorStateStr);
		
		majorStateModifier.put(majorState, rankMajorState);
	}
	
	public HashMap<MajorStateType, MajorStateType> getModifiedMajorStateMap()
	{
		// Returns the live map, so callers that change it change this modifier.
		return majorStateModifier;
	}
}
