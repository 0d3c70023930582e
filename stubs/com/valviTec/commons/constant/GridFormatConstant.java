/*
 * Stand-in for the maker's commons library, which can't be had here: the nine position formats
 * that the project's callers try by id, each with a regex for a whole position string.
 */
package com.valviTec.commons.constant;

public enum GridFormatConstant
{
	/** e.g. 33VXF7403080821 */
	MGRS_10_DIGITS( 1, "\\d{1,2}[C-HJ-NP-X][A-HJ-NP-Z]{2}\\d{10}" ),
	MGRS_8_DIGITS( 2, "\\d{1,2}[C-HJ-NP-X][A-HJ-NP-Z]{2}\\d{8}" ),
	MGRS_6_DIGITS( 3, "\\d{1,2}[C-HJ-NP-X][A-HJ-NP-Z]{2}\\d{6}" ),
	MGRS_4_DIGITS( 4, "\\d{1,2}[C-HJ-NP-X][A-HJ-NP-Z]{2}\\d{4}" ),
	MGRS_2_DIGITS( 5, "\\d{1,2}[C-HJ-NP-X][A-HJ-NP-Z]{2}\\d{2}" ),
	/** e.g. 33 N 674030 6580821 */
	UTM( 6, "\\d{1,2} [NS] \\d{1,7}(\\.\\d+)? \\d{1,8}(\\.\\d+)?" ),
	/** e.g. 5919N01804E */
	LATLONG_DEGREES_MINUTES( 7, "\\d{4}[NS]\\d{5}[EW]" ),
	/** e.g. 591945N0180412E */
	LATLONG_DEGREES_MINUTES_SECONDS( 8, "\\d{6}[NS]\\d{7}[EW]" ),
	/** Latitude, a space, longitude, e.g. 59.329300 18.068600 */
	LATLONG_DEGREES_6_DECIMAL( 9, "-?\\d{1,2}\\.\\d{6} -?\\d{1,3}\\.\\d{6}" );

	private int		id;

	private String	regEx;

	private GridFormatConstant( int id, String regEx )
	{
		this.id = id;
		this.regEx = regEx;
	}

	public String getRegEx()
	{
		return regEx;
	}

	/**
	 * @return the format with that id, or null.
	 */
	public static GridFormatConstant valueOf( int id )
	{
		for (GridFormatConstant format : values())
		{
			if (format.id == id)
			{
				return format;
			}
		}
		return null;
	}
}
