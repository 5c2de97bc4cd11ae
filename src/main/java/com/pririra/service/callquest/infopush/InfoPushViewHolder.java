package com.pririra.service.callquest.infopush;

/**
 *  Information push view Holder
 *
 */
public abstract class InfoPushViewHolder {
	// singleton
	private static InfoPushView instance = null;

	/**
	 * Returns a singleton instance of InfoPushView
	 * @return Instance of InfoPushView
	 */
	public synchronized static InfoPushView getInstance() {
		return instance;
	}

	/**
	 *  Clear an singleton instance of InfoPushView
	 */
	public synchronized static void dismissInstance() {
		if (instance != null) {
			instance.dismiss();
		}
		setInstance(null); // clear instance
	}

	/**
	 * Set singleton instance to record of information push
	 * @param info Information push order
	 */
	public synchronized static void setInstance(InfoPushView info) {
		instance = info;
	}
}
