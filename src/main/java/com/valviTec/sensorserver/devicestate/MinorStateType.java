package com.valviTec.sensorserver.devicestate;

/**
 * The minor state a sensor reports beside its major state; NOMINOR when it reports none.
 */
public enum MinorStateType
{
	NOMINOR, NORMAL, WARNING, ALARM
}
