package com.valviTec.sensorserver.filter.sensoroverview;

import static org.junit.Assert.fail;

import com.valviTec.commons.util.XMLUtil;
import com.valviTec.filterbuilder.filter.ThreadedFilter;

import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The end of a test's chain. It is never started, so what reaches it stays queued for the test.
 */
class ChainEnd extends ThreadedFilter
{
	@Override
	protected void processEvent( QueueElement event )
	{
	}

	@Override
	public void configure( String id, Node config )
	{
	}

	/**
	 * @return the next document that reaches this filter, or null after the given seconds
	 */
	Document take( long seconds ) throws InterruptedException
	{
		QueueElement element = queue.poll( seconds, TimeUnit.SECONDS );
		return (null == element) ? null : element.getEvent().getEventData();
	}

	/**
	 * @return the first element with that name, in the documents that reach this filter, that the
	 *         check accepts; fails after ten seconds without one
	 */
	Element await( String tagName, Predicate<Element> check ) throws InterruptedException
	{
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline)
		{
			Document doc = take( 1 );
			Element elem = (null == doc) ? null : XMLUtil.getFirstElementByTagName( doc, tagName );
			if (null != elem && check.test( elem ))
			{
				return elem;
			}
		}
		fail( "No " + tagName + " as expected reached the end of the chain" );
		return null;
	}
}
