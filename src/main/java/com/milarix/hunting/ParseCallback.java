/*
 * The code tells the implementer which of its requests replied, since every reply arrives through
 * this one method.
 */
package com.milarix.hunting;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Receives a server reply once ApiRequest has parsed it into the request's handler; called on the
 * UI thread with the code given to the request.
 */
public interface ParseCallback {
	void onDataParsed(DefaultHandler handler, int code);
}
