/*
 * Callback interface with one method, run when a service stops.
 */
package com.pririra.service.callquest.infopush;

public interface ServiceStopListener {
	public void onStopService();
}
