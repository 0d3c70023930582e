package com.valviTec.sensorserver.watchdog;

import java.util.Timer;

/**
 * One timer that calls each added listener every time its timeout has passed.
 */
public class WatchDogManager
{
	private static WatchDogManager	instance	= null;

	private Timer					timer		= new Timer( "WatchDog" );

	public static synchronized WatchDogManager getInstance()
	{
		if (null == instance)
		{
			instance = new WatchDogManager();
		}
		return instance;
	}

	public void addListener( WatchDogElement element )
	{
		timer.schedule( element, element.getTimeout(), element.getTimeout() );
	}
}
