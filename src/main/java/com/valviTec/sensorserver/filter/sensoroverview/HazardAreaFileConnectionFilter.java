/*
 * Watches a directory for hazard-area files through a FileReader and passes each parsed file down
 * the filter chain. configure reads the FileSetup attributes and starts the scan scheduler only
 * when all four are present. FileReader then calls filePayloadReceived(String), which trims the
 * text to its XML declaration, renames the colon-separated marker tag, parses the result and
 * queues it as a FilterEvent. The ThreadedFilter worker later hands each queued element to
 * processEvent, which forwards NEXT events. The byte[] and Document callbacks do nothing.
 */
package com.valviTec.sensorserver.filter.sensoroverview;

import com.valviTec.commons.exception.XMLParseException;
import com.valviTec.commons.logging.BNLogger;
import com.valviTec.commons.logging.BNLoggerFactory;
import com.valviTec.commons.util.StringUtil;
import com.valviTec.commons.util.XMLUtil;
import com.valviTec.filterbuilder.filter.FilterEvent;
import com.valviTec.filterbuilder.filter.PipeException;
import com.valviTec.filterbuilder.filter.ThreadedFilter;
import com.valviTec.sensorserver.filter.connection.FileReader;
import com.valviTec.sensorserver.filter.connection.FileUpdateListener;

import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class HazardAreaFileConnectionFilter extends ThreadedFilter implements FileUpdateListener
{
	private String fileExtension = "";
	private String filePath = "";
	private boolean deleteFileAfterRead = false;
	/**
	 * This default never reaches startScanScheduler, because the scheduler starts only when the
	 * scaninterval attribute is present.
	 */
	private int scanInterval = 60;
	private FileReader fileReader = null;
	
	private DocumentBuilder docBuilder = null;
	private BNLogger logger = BNLoggerFactory.getLogger(HazardAreaFileConnectionFilter.class);
	
	public HazardAreaFileConnectionFilter ()
	{
	}

	public HazardAreaFileConnectionFilter (String id)
	{
		super(id);
	}
	
	@Override
	protected void processEvent(ThreadedFilter.QueueElement event) 
	{
		// Only events going in the NEXT direction are forwarded. PREVIOUS events are dropped.
		if (event.getDirection() == ThreadedFilter.Direction.NEXT)
		{
			try 
			{
				dispatchNext(event.getEvent(), true);
			} 
			catch (PipeException e) 
			{
				if (logger.isFatalEnabled())
				{
					logger.fatal("Failed dispatching event: " + e.toString());
				}
			}
		}
		else if (event.getDirection() == ThreadedFilter.Direction.PREVIOUS)
		{
			//NA currently supported.
		}
	}
	
	/**
	 * Builds the parser once and caches it. The entity settings stop external entities from being
	 * loaded or expanded. If configuration fails, the exception is swallowed, null is returned,
	 * and the next call tries again.
	 */
	protected DocumentBuilder getBuilder()
	{
		if (null == docBuilder)
		{
			try 
			{
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// do not resolve external entities
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setExpandEntityReferences(false);
				docBuilder = factory.newDocumentBuilder();
			} 
			catch (ParserConfigurationException e) {}
		}
		return docBuilder;
	}

	public void configure(String id, Node configNode)
	{
		//set the filter ID
		this.filterId = id;
		
		// Without FileSetup, nothing is read and no scanner starts.
		Node fileSetupNode = XMLUtil.getElementByTagName((Element)configNode, "FileSetup");
		if (null == fileSetupNode)
		{
			if (logger.isFatalEnabled())
			{
				logger.fatal("FileSetuptag not found in config");
			}
			return;
		}
		
		// Every attribute is checked, so each missing one is logged before the decision. Any
		// single missing attribute stops the scanner from starting.
		boolean paramOK = true;
		
		NamedNodeMap fileAttributes = fileSetupNode.getAttributes();
		if (null != fileAttributes)		
		{
			Node pathAttribute = fileAttributes.getNamedItem("path");
			if (null != pathAttribute)
			{
				filePath = pathAttribute.getNodeValue();
			}
			else
			{
				paramOK = false;
				if (logger.isInfoEnabled())
				{
					logger.info("path parameter missing");
				}
			}
			
			Node extAttribute = fileAttributes.getNamedItem("extension");
			if (null != extAttribute)
			{
				fileExtension = extAttribute.getNodeValue();
			}
			else
			{
				paramOK = false;
				if (logger.isInfoEnabled())
				{
					logger.info("extension parameter missing");
				}
			}
			
			Node scanIntervalAttribute = fileAttributes.getNamedItem("scaninterval");
			if (null != scanIntervalAttribute)
			{
				// Non-numeric text makes parseInt throw NumberFormatException out of configure.
				scanInterval = Integer.parseInt(scanIntervalAttribute.getNodeValue());
			}
			else
			{
				paramOK = false;
				if (logger.isInfoEnabled())
				{
					logger.info("scaninterval parameter missing");
				}
			}
			
			Node deleteFileAttribute = fileAttributes.getNamedItem("deletefile");
			if (null != deleteFileAttribute)
			{
				deleteFileAfterRead = StringUtil.getStringAsBoolean(deleteFileAttribute.getNodeValue());
			}
			else
			{
				paramOK = false;
				if (logger.isInfoEnabled())
				{
					logger.info("deletefile parameter missing");
				}
			}
		}
		
		if (paramOK == true)
		{
			// Passes this filter as the listener, so FileReader delivers file contents to the
			// filePayloadReceived callbacks.
			fileReader = new FileReader(this);
			fileReader.setScanPath(filePath, fileExtension, null);
			fileReader.setDeleteFileAfterRead(deleteFileAfterRead);
			fileReader.startScanScheduler(scanInterval);
		}
	}
	
	
	/**
	 * Byte payloads are ignored.
	 */
	public void filePayloadReceived(byte[] payload) {}
	
	protected void dispatchPayload(Document payloadDoc)
	{
		//create a event from the payload
		FilterEvent filterEvent = new FilterEvent(payloadDoc);

		// The queue element is stamped with the current time in milliseconds.
		Date date = new Date(); 				
		//create a queue element
		QueueElement qe = new QueueElement(this, Direction.NEXT, date.getTime(), filterEvent);
		//queue the event
		try 
		{
			// If the thread is interrupted here, the payload is dropped and the failure is logged
			// only at debug level.
			queue.put(qe);
		} 
		catch (InterruptedException e) 
		{
			if (logger.isDebugEnabled())
			{
				logger.debug("Failed quing payload" + e.toString());
			}
		}
	}
	
	public void filePayloadReceived(String payload) 
	{
		if (null != payload)
		{
			// Text before the first "<?" is discarded. Without "<?", the whole text is kept.
			String xmlPayload = payload.substring(Math.max(0, payload.indexOf("<?")));
			// A tag name with colons would be read as a namespace prefix. The replacement renames
			// every occurrence, opening and closing tags alike, to the NWTNONPERSISTENTSET name
			// that HazardArea searches for.
			xmlPayload = xmlPayload.replace("NWT:NON:PERSISTENT:SET", "NWTNONPERSISTENTSET");
			
			Document payloadDoc = null;
			try 
			{
				// On a parse failure the error is logged and nothing is queued.
				payloadDoc = XMLUtil.parseDocument(xmlPayload);

				dispatchPayload(payloadDoc);
			} catch (XMLParseException e) 
			{
				if (logger.isFatalEnabled())
				{
					logger.fatal("Failed parsing payload: " + e.toString());
				}
			}
		}
		else
		{
			if (logger.isFatalEnabled())
			{
				logger.fatal("Payload not recived");
			}
		}
	}
	
	/**
	 * Document payloads are ignored. Only string payloads are parsed and dispatched.
	 */
	public void filePayloadReceived(Document payload) 
	{
	}

}
