/*
 * Checks the three steps of StateRankManager.getStateRank against a three-row table read from XML:
 * an exact pair first, then a row for the major state with any minor state, then the lowest rank.
 */
package com.valviTec.sensorserver.devicestate;

import static org.junit.Assert.assertEquals;

import com.valviTec.commons.util.XMLUtil;

import org.junit.Test;

public class StateRankManagerTest
{
	@Test
	public void lookupTakesExactPairThenAnyMinorThenLowestRank() throws Exception
	{
		StateRankManager rankManager = new StateRankManager();
		// The any-minor ONLINE row comes before the exact ALARM row, so the first assertion shows
		// that an exact pair wins over an earlier any-minor row.
		rankManager.initRank( XMLUtil.parseDocument( "<RankSpecification name='test'>"
				+ "<Rank majorState='ONLINE' rank='2' resultMajorState='ONLINE' resultMinorState='NORMAL'/>"
				+ "<Rank majorState='ONLINE' minorState='ALARM' rank='1' resultMajorState='ONLINE' resultMinorState='ALARM'/>"
				+ "<Rank majorState='OFFLINE' rank='3' resultMajorState='OFFLINE'/></RankSpecification>" ).getDocumentElement() );

		assertEquals( 1, rankManager.getStateRank( MajorStateType.ONLINE, MinorStateType.ALARM ).getRank() );
		// No row has ONLINE with WARNING, so the ONLINE any-minor row with rank 2 answers.
		assertEquals( 2, rankManager.getStateRank( MajorStateType.ONLINE, MinorStateType.WARNING ).getRank() );
		// No row has FAILURE, so the lookup falls back to the row with the largest rank number:
		// the OFFLINE row with rank 3, whose missing resultMinorState reads as NOMINOR.
		StateRankManager.StateRank failureRank = rankManager.getStateRank( MajorStateType.FAILURE, MinorStateType.NOMINOR );
		assertEquals( 3, failureRank.getRank() );
		assertEquals( MinorStateType.NOMINOR, failureRank.getResultMinorState() );
	}
}
