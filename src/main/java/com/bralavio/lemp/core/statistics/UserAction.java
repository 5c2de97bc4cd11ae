/*
 * Groups a page name, a start time and an action-type code in package-visible fields that the
 * constructor leaves at their defaults.
 */
package com.bralavio.lemp.core.statistics;

public class UserAction {

	String mPageName;
	long   mStartTime;
	int    mActionType;

	public UserAction(){}
}
