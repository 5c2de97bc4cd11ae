/*
 * Declares the callbacks a statistics collector receives: app start and end, page open and close
 * with counters, crashes, custom events and a dump.
 */
package com.bralavio.lemp.core.statistics;

public interface Actions {

	public void onAppEnd();
	public int onAppStart(int appSessionTime);
	public void onPageOpen(String pageName);
	public void onPageClose(long second, long cpu, long rtx, String name);
	public void onCrash(Throwable stacktrace);
	public void onEvent(String pageName, String eventName, String data);
	public void onEvent(Event event);
	public void dump();
	
}
