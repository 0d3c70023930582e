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

	/**
	 * Logs under the logger's name, that of the class that took it.
	 */
	private void log( Level level, String message )
	{
		logger.logp( level, logger.getName(), null, message );
	}

	public boolean isDebugEnabled()
	{
		return logger.isLoggable( Level.FINE );
	}

	public void debug( String message )
	{
		log( Level.FINE, message );
	}

	public boolean isInfoEnabled()
	{
		return logger.isLoggable( Level.INFO );
	}

	public void info( String message )
	{
		log( Level.INFO, message );
	}

	public boolean isFatalEnabled()
	{
		return logger.isLoggable( Level.SEVERE );
	}

	public void fatal( String message )
	{
		log( Level.SEVERE, message );
	}
}
