package com.valviTec.sensorserver.devicestate;

/**
 * The major state a sensor reports. Every sensor starts OFFLINE.
 */
public enum MajorStateType
{
	ONLINE, OFFLINE, FAILURE
}
