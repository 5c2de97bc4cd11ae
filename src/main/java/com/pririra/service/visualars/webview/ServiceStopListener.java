/*
 * Single-method callback interface; implementers receive onStopService with no arguments.
 */
package com.pririra.service.visualars.webview;

public interface ServiceStopListener {

	public void onStopService();
	
}
