/*
 * Holds one WVConfigParser; setData ignores null, so a set value can't be cleared.
 */
package com.pririra.service.visualars.webview;

public class PayloadHolder {

	private WVConfigParser data = null;

	public WVConfigParser getData() {
		return data;
	}

	public void setData(WVConfigParser data) {
		if(data == null) {
			return;
		}
		this.data = data;
	}
	
}
