/*
 * Stand-in for the maker's commons library, which can't be had here: the members that this
 * project calls, written from its callers.
 */
package com.valviTec.commons.exception;

public class XMLParseException extends Exception
{
	public XMLParseException( Throwable cause )
	{
		super( cause );
	}
}
