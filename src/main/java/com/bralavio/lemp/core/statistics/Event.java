/*
 * Holds one statistics event: an integer type code, a location string, a time string, a type label
 * and a payload of generic type T, all filled in through plain setters.
 */
package com.bralavio.lemp.core.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public class Event<T> {
	/**
	 * This is an empty marker annotation on the int fields and parameters, with no retention or
	 * checks, so any int is accepted as a type.
	 */
	public @interface EventType {}
	public static final int PAGE_OPEN = 0;
	public static final int CRASH = 1;
	public static final int USER_EVENT = 2;
	public static final int APP_USES = 3;
	public static final int PAGE_CLOSE = 4;
	/**
	 * The value is one past the highest code, so the valid codes run from 0 to 4 and this constant
	 * can bound loops or size arrays indexed by type.
	 */
	public static final int LAST_EVENT_TYPE = PAGE_CLOSE + 1;
	
	@EventType
	private int mEventType;
	private String mAt;
	private String mTime;
	private String mTypeString;
	private T	   mContents;
	
	public Event(@EventType int type){
		mEventType = type;
	}
	
	public void makeJson(JSONObject json) throws JSONException {
		
	}
	
	public String getAt() {
		return mAt;
	}
	
	public T getContents() {
		return mContents;
	}
	
	public String getTime() {
		return mTime;
	}
	
	public @EventType int getType() {
		return mEventType;
	}
	
	public String getTypeString() {
		return mTypeString;
	}
	
	public void setAt(String mAt) {
		this.mAt = mAt;
	}
	
	public void setContents(T mContents) {
		this.mContents = mContents;
	}
	
	public void setTime(String mTime) {
		this.mTime = mTime;
	}
	
	public void setType(@EventType int mType) {
		this.mEventType = mType;
	}
	
	public void setTypeString(String mTypeString) {
		this.mTypeString = mTypeString;
	}
}
