package com.velderia.network;

import com.velderia.cellfiegw.GatewayListener;
import com.velderia.cellfiegw.proxy.HostMessage;
import com.velderia.cellfiegw.proxy.PayData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

abstract public class HttpPostHandler {
	static final String PROD_HOST = "paygw.example";
	static final String TEST_HOST = "testpaygw.example";

	protected String host = TEST_HOST;
	final OkHttpClient httpClient = new OkHttpHandler(120).okHttpMakeClient();
	protected Gson gson = new GsonBuilder().serializeNulls().create();
	protected boolean outLog;
	protected boolean sam;
	protected GatewayListener listener;

    public HttpUrl makeURL(String[] path){
		HttpUrl.Builder url = new HttpUrl.Builder()
        .scheme("https")
        .host(host)
		.port(sam == true ? 8401 : 8701);

		for (String p : path) {
			url.addPathSegment(p);
		}
		return url.build();
    }

    public String postMessage(String message, String[] path) {
    	String ret = "";
		HttpUrl url = makeURL(path);
   	
    	if (outLog == true) {
	    	System.out.println("[SEND DATA] " + url.url());
			System.out.println(message);
    	}
		
		Request request = new Request.Builder()
			.url(url.url())
			.addHeader("Host", url.host())
			.addHeader("Connection", "Keep-Alive")
			.addHeader("Cache-Control", "no-cache")
			.addHeader("User-Agent", PayData.Info.appVer)
			.addHeader("Content-Length", Integer.toString(message.length()))
			.addHeader("Content-type", "application/json; charset=utf-8")
			.post(
				RequestBody.create(
					message, 
					MediaType.parse("application/json; charset=utf-8")
				))			
			.build();

		try {
			Response res = httpClient.newCall(request).execute();
			if (res.code() == 200) {			
				ret = res.body().string();
				if (outLog == true) {
					System.out.println(ret);
				}
			} else {
				System.out.println("Http ResponseCode !!: " + res.code());
			}
		} catch (IOException e) {
			System.out.println("SendMessage Exception: " + e);
		}

		return ret;
    }
    
    public void setURL(boolean prod) {
    	host = prod ? PROD_HOST : TEST_HOST;
    }

    public void postMessage(String message, String[] path, Class<?> classOfT) {
		HttpUrl url = makeURL(path);
	
		if (outLog == true) {
			System.out.println("[SEND DATA] " + url.url());
			System.out.println(message);
		}
		
		Request request = new Request.Builder()
			.url(url.url())
			.addHeader("Host", url.host())
			.addHeader("Connection", "Keep-Alive")
			.addHeader("Cache-Control", "no-cache")
			.addHeader("User-Agent", PayData.Info.appVer)
			.addHeader("Content-Length", Integer.toString(message.length()))
			.addHeader("Content-type", "application/json; charset=utf-8")
			.post(
				RequestBody.create(
					message, 
					MediaType.parse("application/json; charset=utf-8")
				))			
			.build();
	
		httpClient.newCall(request).enqueue(new Callback() {
			@Override
			public final void onFailure(Call call, IOException e) {
				System.out.println("SendMessage Exception: " + e);
				listener.onFailure(HostMessage.C405);
			}

			@Override
			public final void onResponse(Call call, Response response) throws IOException {
				if (!response.isSuccessful()) {
				  throw new IOException("Response code of http " + response.code());
				}
	
				String ret = response.body().string();
				if (outLog == true) {
					System.out.println(ret);
				}
				listener.msgResponse(gson.fromJson(ret, classOfT));
				response.close();
			}
		});
    }
}
