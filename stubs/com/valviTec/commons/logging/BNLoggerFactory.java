/*
 * Stand-in for the maker's commons library, which can't be had here: the members that this
 * project calls, written from its callers.
 */
package com.valviTec.commons.logging;

public class BNLoggerFactory
{
	public static BNLogger getLogger( Class<?> owner )
	{
		return new BNLogger( owner.getName() );
	}
}
