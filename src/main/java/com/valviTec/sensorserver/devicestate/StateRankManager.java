package com.valviTec.sensorserver.devicestate;

import com.valviTec.commons.util.StringUtil;
import com.valviTec.commons.util.XMLUtil;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * A table of state ranks: each row gives a major state, with one minor state or any, a rank and
 * the state it results in. The smallest rank number is the highest rank.
 * 
 * Config: <RankSpecification name="custom"> <Rank majorState="ONLINE" minorState="ALARM" rank="1"
 * resultMajorState="ONLINE" resultMinorState="ALARM"/> <Rank majorState="OFFLINE" rank="2"
 * resultMajorState="OFFLINE"/> ... </RankSpecification>
 * 
 * A row without minorState matches any minor state; one without resultMinorState results in
 * NOMINOR.
 */
public class StateRankManager
{
	public class StateRank
	{
		private MajorStateType	majorState;

		/** Null matches any minor state */
		private MinorStateType	minorState;

		private int				rank;

		private MajorStateType	resultMajorState;

		private MinorStateType	resultMinorState;

		public int getRank()
		{
			return rank;
		}

		public MajorStateType getResultMajorState()
		{
			return resultMajorState;
		}

		public MinorStateType getResultMinorState()
		{
			return resultMinorState;
		}
	}

	private ArrayList<StateRank>	rankList	= new ArrayList<StateRank>();

	private void addRank( MajorStateType majorState, MinorStateType minorState, int rank, MajorStateType resultMajorState,
			MinorStateType resultMinorState )
	{
		StateRank stateRank = new StateRank();
		stateRank.majorState = majorState;
		stateRank.minorState = minorState;
		stateRank.rank = rank;
		stateRank.resultMajorState = resultMajorState;
		stateRank.resultMinorState = resultMinorState;
		rankList.add( stateRank );
	}

	/**
	 * @return the row for that exact pair, else the row for that major state with any minor
	 *         state, else the lowest rank.
	 */
	public StateRank getStateRank( MajorStateType majorState, MinorStateType minorState )
	{
		StateRank anyMinorRank = null;
		for (StateRank stateRank : rankList)
		{
			if (stateRank.majorState == majorState)
			{
				if (stateRank.minorState == minorState)
				{
					return stateRank;
				}
				if (null == stateRank.minorState && null == anyMinorRank)
				{
					anyMinorRank = stateRank;
				}
			}
		}
		return (null != anyMinorRank) ? anyMinorRank : getLowestRank();
	}

	/**
	 * @return the row with the largest rank number, or null for an empty table.
	 */
	public StateRank getLowestRank()
	{
		StateRank lowestRank = null;
		for (StateRank stateRank : rankList)
		{
			if (null == lowestRank || stateRank.rank > lowestRank.rank)
			{
				lowestRank = stateRank;
			}
		}
		return lowestRank;
	}

	/**
	 * Reads one row from each child element of a RankSpecification element.
	 */
	public void initRank( Element rankSpecificationElem )
	{
		for (Element rankElem : XMLUtil.getChildElements( rankSpecificationElem ))
		{
			addRank( MajorStateType.valueOf( rankElem.getAttribute( "majorState" ) ),
					minorState( rankElem.getAttribute( "minorState" ), null ),
					Integer.parseInt( rankElem.getAttribute( "rank" ) ),
					MajorStateType.valueOf( rankElem.getAttribute( "resultMajorState" ) ),
					minorState( rankElem.getAttribute( "resultMinorState" ), MinorStateType.NOMINOR ) );
		}
	}

	private MinorStateType minorState( String minorStateStr, MinorStateType absentState )
	{
		return StringUtil.isNullOrEmpty( minorStateStr ) ? absentState : MinorStateType.valueOf( minorStateStr );
	}

	/**
	 * The first rows of every built-in table: alarm before warning before failure.
	 */
	private void initAlertRanks()
	{
		addRank( MajorStateType.ONLINE, MinorStateType.ALARM, 1, MajorStateType.ONLINE, MinorStateType.ALARM );
		addRank( MajorStateType.ONLINE, MinorStateType.WARNING, 2, MajorStateType.ONLINE, MinorStateType.WARNING );
		addRank( MajorStateType.FAILURE, null, 3, MajorStateType.FAILURE, MinorStateType.NOMINOR );
	}

	/**
	 * On line before off line: a group is off line only when none of its sensors is on line.
	 */
	public void initSensorGroupRank()
	{
		initAlertRanks();
		addRank( MajorStateType.ONLINE, null, 4, MajorStateType.ONLINE, MinorStateType.NORMAL );
		addRank( MajorStateType.OFFLINE, null, 5, MajorStateType.OFFLINE, MinorStateType.NOMINOR );
	}

	/**
	 * As the sensor group rank, but one sensor off line puts the system off line.
	 */
	public void initDefaultSystemRank()
	{
		initAlertRanks();
		addRank( MajorStateType.OFFLINE, null, 4, MajorStateType.OFFLINE, MinorStateType.NOMINOR );
		addRank( MajorStateType.ONLINE, null, 5, MajorStateType.ONLINE, MinorStateType.NORMAL );
	}

	/**
	 * Failure and off line both show as failure.
	 */
	public void initDefaultMiniviewRank()
	{
		initAlertRanks();
		addRank( MajorStateType.OFFLINE, null, 3, MajorStateType.FAILURE, MinorStateType.NOMINOR );
		addRank( MajorStateType.ONLINE, null, 4, MajorStateType.ONLINE, MinorStateType.NORMAL );
	}
}
