/*
 * Stand-in for the maker's commons library, which can't be had here: converts a position between
 * the formats of GridFormatConstant, with the MGRS and UTM maths of mil.nga:mgrs. The only target
 * that the project asks for, six-decimal latitude/longitude, is the only one written.
 */
package com.valviTec.commons.util;

import com.valviTec.commons.constant.GridFormatConstant;

import java.text.ParseException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mil.nga.grid.features.Point;
import mil.nga.mgrs.MGRS;
import mil.nga.mgrs.utm.UTM;

public class GridConversionUtil
{
	/** Degrees, minutes and optional seconds of latitude, then of longitude. */
	private static final Pattern	SEXAGESIMAL	= Pattern.compile( "(\\d+)([NS])(\\d+)([EW])" );

	public static String convert( String position, GridFormatConstant from, GridFormatConstant to )
	{
		if (GridFormatConstant.LATLONG_DEGREES_6_DECIMAL != to)
		{
			throw new IllegalArgumentException( "No conversion to " + to );
		}
		Point point = toPoint( position, from );
		return String.format( Locale.ROOT, "%.6f %.6f", point.getLatitude(), point.getLongitude() );
	}

	private static Point toPoint( String position, GridFormatConstant from )
	{
		try
		{
			switch (from)
			{
				case UTM:
					return UTM.parse( position ).toPoint();
				case LATLONG_DEGREES_MINUTES:
				case LATLONG_DEGREES_MINUTES_SECONDS:
					Matcher matcher = SEXAGESIMAL.matcher( position );
					matcher.matches();
					return Point.point( degrees( matcher.group( 3 ), 3, matcher.group( 4 ) ),
							degrees( matcher.group( 1 ), 2, matcher.group( 2 ) ) );
				case LATLONG_DEGREES_6_DECIMAL:
					String[] latLong = position.split( " " );
					return Point.point( Double.parseDouble( latLong[1] ), Double.parseDouble( latLong[0] ) );
				default:
					return MGRS.parse( position ).toPoint();
			}
		}
		catch (ParseException e)
		{
			throw new IllegalArgumentException( "Not a position in " + from + ": " + position, e );
		}
	}

	/**
	 * @param digits
	 *            degrees, two minute digits, then any two second digits, e.g. "0180412"
	 * @param hemisphere
	 *            S and W give negative degrees
	 */
	private static double degrees( String digits, int degreeDigits, String hemisphere )
	{
		double value = Integer.parseInt( digits.substring( 0, degreeDigits ) )
				+ Integer.parseInt( digits.substring( degreeDigits, degreeDigits + 2 ) ) / 60.0;
		if (digits.length() > degreeDigits + 2)
		{
			value += Integer.parseInt( digits.substring( degreeDigits + 2 ) ) / 3600.0;
		}
		return ("S".equals( hemisphere ) || "W".equals( hemisphere )) ? -value : value;
	}
}
