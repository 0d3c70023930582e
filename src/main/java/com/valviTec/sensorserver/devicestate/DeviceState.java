package com.valviTec.sensorserver.devicestate;

/**
 * A major and minor state pair, such as the aggregated state of a sensor group.
 */
public class DeviceState
{
	private MajorStateType	majorState;

	private MinorStateType	minorState;

	/**
	 * @param rank
	 *            the state's rank; the aggregated states pass 0 and nothing reads it back
	 */
	public DeviceState( MajorStateType majorState, MinorStateType minorState, int rank )
	{
		this.majorState = majorState;
		this.minorState = minorState;
	}

	public MajorStateType getMajorState()
	{
		return majorState;
	}

	public MinorStateType getMinorState()
	{
		return minorState;
	}
}
