package com.valviTec.sensorserver.watchdog;

public interface WatchDogListener
{
	/**
	 * Called each time the listener's timeout has passed.
	 */
	void watchDogTimedOut();
}
