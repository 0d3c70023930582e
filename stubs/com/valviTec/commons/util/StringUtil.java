/*
 * Stand-in for the maker's commons library, which can't be had here: the members that this
 * project calls, written from its callers.
 */
package com.valviTec.commons.util;

public class StringUtil
{
	public static boolean isNullOrEmpty( String value )
	{
		return null == value || value.isEmpty();
	}

	/**
	 * @return true only for "true", in any letter case.
	 */
	public static boolean getStringAsBoolean( String value )
	{
		return Boolean.parseBoolean( value );
	}
}
