package com.valviTec.sensorserver.watchdog;

import com.valviTec.commons.logging.BNLogger;
import com.valviTec.commons.logging.BNLoggerFactory;

import java.util.TimerTask;

/**
 * A listener and its timeout in milliseconds, as the WatchDogManager runs it.
 */
public class WatchDogElement extends TimerTask
{
	private WatchDogListener	listener;

	private long				timeout;

	private BNLogger			logger	= BNLoggerFactory.getLogger( WatchDogElement.class );

	public WatchDogElement( WatchDogListener listener, long timeout )
	{
		this.listener = listener;
		this.timeout = timeout;
	}

	public long getTimeout()
	{
		return timeout;
	}

	/**
	 * A listener that throws is logged, and called again at its next timeout.
	 */
	@Override
	public void run()
	{
		try
		{
			listener.watchDogTimedOut();
		}
		catch (RuntimeException e)
		{
			logger.fatal( "WatchDog listener failed: " + e );
		}
	}
}
