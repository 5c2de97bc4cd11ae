/*
 * Holds one TVClientManager created when the class loads and returns that same instance to every
 * caller of getClient.
 */
package app.glue;

import android.annotation.SuppressLint;

import com.pririra.service.visualars.textview.TVClientManager;

/**
 * Provides reference to singleton TVClientManager instance
 *
 */
public class TVClientHolder {
	@SuppressLint("StaticFieldLeak")
	private static final TVClientManager instance = new TVClientManager();

	private TVClientHolder() {}

	public static TVClientManager getClient() {
		return instance;
	}
}
