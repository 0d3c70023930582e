/*
 * Stand-in for the maker's filter framework, which can't be had here: the members that this
 * project calls, written from its callers.
 */
package com.valviTec.filterbuilder.filter;

import org.w3c.dom.Node;

public interface Configurable
{
	void configure( String id, Node config );
}
