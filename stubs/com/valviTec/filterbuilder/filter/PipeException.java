/*
 * Stand-in for the maker's filter framework, which can't be had here: the members that this
 * project calls, written from its callers.
 */
package com.valviTec.filterbuilder.filter;

public class PipeException extends Exception
{
	public PipeException( String message )
	{
		super( message );
	}
}
