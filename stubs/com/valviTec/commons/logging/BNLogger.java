/*
 * Stand-in for the maker's commons library, which can't be had here: the members that this
 * project calls, handed on to java.util.logging.
 */
package com.valviTec.commons.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class BNLogger
{
	private Logger logger;

	BNLogger( String name )
	{
		logger = Logger.getLogger( name );
	}

	public boolean isDebugEnabled()
	{
		return logger.isLoggable( Level.FINE );
	}

	public void debug( String message )
	{
		logger.fine( message );
	}

	public boolean isInfoEnabled()
	{
		return logger.isLoggable( Level.INFO );
	}

	public void info( String message )
	{
		logger.info( message );
	}

	public boolean isFatalEnabled()
	{
		return logger.isLoggable( Level.SEVERE );
	}

	public void fatal( String message )
	{
		logger.severe( message );
	}
}
