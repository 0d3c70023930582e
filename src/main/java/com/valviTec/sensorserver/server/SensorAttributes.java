/*
 * Holds one configured sensor's id, name, model, group name and type, all set once by the
 * constructor and read through getters. ConfigurationProvider.load makes one for each Sensor
 * element and passes the enclosing Group's name attribute as the group.
 */
package com.valviTec.sensorserver.server;

/**
 * A sensor as the server's configuration lists it.
 */
public class SensorAttributes
{
	private String		id;

	private String		name;

	private String		model;

	private String		group;

	private SensorType	type;

	public SensorAttributes( String id, String name, String model, String group, SensorType type )
	{
		this.id = id;
		this.name = name;
		this.model = model;
		this.group = group;
		this.type = type;
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getModel()
	{
		return model;
	}

	public String getGroup()
	{
		return group;
	}

	public SensorType getType()
	{
		return type;
	}
}
