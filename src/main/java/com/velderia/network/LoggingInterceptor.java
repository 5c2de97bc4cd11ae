package com.velderia.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class LoggingInterceptor implements Interceptor {
	@Override public Response intercept(Chain chain) throws IOException {
		return chain.proceed(chain.request());
	}
}
