package com.pririra.util;

public interface Callback {
	void onStart();
	void onFinish();
}
