package com.valviTec.sensorserver.filter.gps.gpsstore;

import com.valviTec.commons.constant.GridFormatConstant;
import com.valviTec.commons.util.GridConversionUtil;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide store of the latest location that each GPS filter reported.
 */
public class GPSStore
{
	/**
	 * A location and the grid format it is written in.
	 */
	public static class GPSInformation
	{
		private String				location;

		private GridFormatConstant	format;

		public GPSInformation( String location, GridFormatConstant format )
		{
			this.location = location;
			this.format = format;
		}

		public String getLocation()
		{
			return location;
		}

		/**
		 * @return the location converted to the given format
		 */
		public String getLocation( GridFormatConstant toFormat )
		{
			return GridConversionUtil.convert( location, format, toFormat );
		}
	}

	private static GPSStore								instance	= null;

	private ConcurrentHashMap<String, GPSInformation>	locationMap	= new ConcurrentHashMap<String, GPSInformation>();

	public static synchronized GPSStore getInstance()
	{
		if (null == instance)
		{
			instance = new GPSStore();
		}
		return instance;
	}

	/**
	 * Called by a GPS filter with each location it reads; replaces the filter's earlier one.
	 */
	public void setLocation( String filterId, String location, GridFormatConstant format )
	{
		locationMap.put( filterId, new GPSInformation( location, format ) );
	}

	/**
	 * @return the filter's latest location, or null when it has reported none
	 */
	public GPSInformation getLocationStringByFilterId( String filterId )
	{
		return locationMap.get( filterId );
	}
}
