/*
 * Builds a device state as a DOM element: a Status element holding a State element with Major and
 * Minor children, whose text is each enum constant's name. The element is made from doc but not
 * attached to it, so the caller places it. A null major or minor state throws NullPointerException
 * on the toString call.
 */
package com.valviTec.sensorserver.devicestate;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DeviceStateUtil
{
	/**
	 * Writes the state as a sensor reports it, so it reads back through BaseSensor.updateStatus:
	 * &lt;Status&gt;&lt;State&gt;&lt;Major&gt;ONLINE&lt;/Major&gt;&lt;Minor&gt;ALARM&lt;/Minor&gt;&lt;/State&gt;&lt;/Status&gt;
	 */
	public static Element makeDeviceStateElem( Document doc, DeviceState deviceState )
	{
		Element statusElem = doc.createElement( "Status" );
		Element stateElem = doc.createElement( "State" );
		Element majorElem = doc.createElement( "Major" );
		majorElem.setTextContent( deviceState.getMajorState().toString() );
		stateElem.appendChild( majorElem );
		Element minorElem = doc.createElement( "Minor" );
		minorElem.setTextContent( deviceState.getMinorState().toString() );
		stateElem.appendChild( minorElem );
		statusElem.appendChild( stateElem );
		return statusElem;
	}
}
