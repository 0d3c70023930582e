/*
 * Stand-in for the maker's filter framework, which can't be had here: the members that this
 * project calls, written from its callers.
 */
package com.valviTec.filterbuilder.filter;

import com.valviTec.commons.logging.BNLogger;
import com.valviTec.commons.logging.BNLoggerFactory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A filter of a chain: events queued at it are taken one at a time by its own thread and handed
 * to processEvent, which passes them on to the next or previous filter.
 */
public abstract class ThreadedFilter implements Configurable
{
	public enum Direction
	{
		NEXT, PREVIOUS
	}

	/**
	 * An event and the direction it travels in. This stand-in keeps neither its source nor its
	 * time.
	 */
	public static class QueueElement
	{
		private Direction	direction;

		private FilterEvent	event;

		public QueueElement( ThreadedFilter source, Direction direction, long time, FilterEvent event )
		{
			this.direction = direction;
			this.event = event;
		}

		public Direction getDirection()
		{
			return direction;
		}

		public FilterEvent getEvent()
		{
			return event;
		}
	}

	protected String						filterId;

	protected BlockingQueue<QueueElement>	queue		= new LinkedBlockingQueue<QueueElement>();

	private ThreadedFilter					next		= null;

	private ThreadedFilter					previous	= null;

	private BNLogger						logger		= BNLoggerFactory.getLogger( ThreadedFilter.class );

	public ThreadedFilter()
	{
	}

	public ThreadedFilter( String id )
	{
		filterId = id;
	}

	protected abstract void processEvent( QueueElement event );

	/**
	 * Links the next filter behind this one, and this one before it.
	 */
	public void setNext( ThreadedFilter nextFilter )
	{
		next = nextFilter;
		nextFilter.previous = this;
	}

	/**
	 * Starts the thread that takes each queued event and hands it to processEvent. An event whose
	 * processing throws is logged and dropped; the thread goes on with the next.
	 */
	public void start()
	{
		Thread worker = new Thread( () -> {
			while (true)
			{
				try
				{
					processEvent( queue.take() );
				}
				catch (InterruptedException e)
				{
					return;
				}
				catch (RuntimeException e)
				{
					logger.fatal( "Filter " + filterId + " dropped an event: " + e );
				}
			}
		}, "Filter-" + filterId );
		worker.start();
	}

	/**
	 * @param threaded
	 *            not used: this stand-in always queues the event at the other filter's thread
	 */
	protected void dispatchNext( FilterEvent event, boolean threaded ) throws PipeException
	{
		dispatch( next, Direction.NEXT, event );
	}

	/**
	 * @param threaded
	 *            not used: this stand-in always queues the event at the other filter's thread
	 */
	protected void dispatchPrevious( FilterEvent event, boolean threaded ) throws PipeException
	{
		dispatch( previous, Direction.PREVIOUS, event );
	}

	private void dispatch( ThreadedFilter target, Direction direction, FilterEvent event ) throws PipeException
	{
		if (null == target)
		{
			throw new PipeException( "No " + direction + " filter linked to " + filterId );
		}
		target.queue.add( new QueueElement( this, direction, System.currentTimeMillis(), event ) );
	}
}
