package com.valviTec.sensorserver.server;

/**
 * The kind of a configured sensor.
 */
public enum SensorType
{
	CHEMICAL, BIOLOGICAL, RADIOLOGICAL, METEOROLOGICAL, GPS
}
