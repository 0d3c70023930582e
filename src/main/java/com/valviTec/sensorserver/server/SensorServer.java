package com.valviTec.sensorserver.server;

import com.valviTec.commons.util.XMLUtil;
import com.valviTec.filterbuilder.filter.ThreadedFilter;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Starts the sensor server from one XML configuration file: loads its groups and sensors, then
 * creates, configures and links each filter that it lists, in order, ends the chain with a stage
 * that writes each document to standard output, and starts them. It runs until stopped.
 * 
 * Config: <SensorServer> <Group .../> ... <Filter id="overview" class="...SensorOverview">
 * <Config>...</Config> </Filter> ... </SensorServer>
 */
public class SensorServer
{
	/**
	 * The end of the chain: writes every document that reaches it to standard output.
	 */
	private static class ConsoleFilter extends ThreadedFilter
	{
		private Transformer	transformer;

		ConsoleFilter() throws TransformerException
		{
			super( "console" );
			transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty( OutputKeys.INDENT, "yes" );
		}

		public void configure( String id, Node config )
		{
		}

		protected void processEvent( QueueElement event )
		{
			try
			{
				transformer.transform( new DOMSource( event.getEvent().getEventData() ), new StreamResult( System.out ) );
				System.out.println();
				System.out.flush();
			}
			catch (TransformerException e)
			{
				e.printStackTrace();
			}
		}
	}

	public static void main( String[] args ) throws Exception
	{
		if (args.length != 1)
		{
			System.err.println( "Usage: SensorServer <configuration file>" );
			System.exit( 2 );
		}
		Document configDoc = XMLUtil.parseDocument( new String( Files.readAllBytes( Paths.get( args[0] ) ), StandardCharsets.UTF_8 ) );
		ConfigurationProvider.getInstance().load( configDoc );

		ArrayList<ThreadedFilter> chain = new ArrayList<ThreadedFilter>();
		for (Element filterElem : XMLUtil.getElementsByTagName( configDoc.getDocumentElement(), "Filter" ))
		{
			ThreadedFilter filter = (ThreadedFilter)Class.forName( filterElem.getAttribute( "class" ) ).getDeclaredConstructor()
					.newInstance();
			filter.configure( filterElem.getAttribute( "id" ), XMLUtil.getElementByTagName( filterElem, "Config" ) );
			chain.add( filter );
		}
		chain.add( new ConsoleFilter() );

		for (int idx = 0; idx < chain.size(); idx++)
		{
			if (idx + 1 < chain.size())
			{
				chain.get( idx ).setNext( chain.get( idx + 1 ) );
			}
			chain.get( idx ).start();
		}
	}
}
