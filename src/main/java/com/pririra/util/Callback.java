/*
 * Interface with two callbacks, one for dismissal and one for finishing.
 */
package com.pririra.util;

public interface Callback {
	void onDismiss();
	void onFinish();
}
