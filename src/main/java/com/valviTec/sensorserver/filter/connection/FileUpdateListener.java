package com.valviTec.sensorserver.filter.connection;

import org.w3c.dom.Document;

/**
 * Takes the payload of each file that a FileReader picks up.
 */
public interface FileUpdateListener
{
	void filePayloadReceived( byte[] payload );

	void filePayloadReceived( String payload );

	void filePayloadReceived( Document payload );
}
