/*
 * Describes the single fixed GET request for the measurement script and turns its outcome into a
 * posted callback. dispatchResult receives the result code and the stream and reads the body
 * through readResponse. It then posts a SuccessRunnable, FailureRunnable or NullResponseRunnable
 * to the given handler, and that runnable calls the ErrorReporter listener.
 */
package com.fenravan.sdk.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenravan.sdk.core.ErrorLogger;
import com.fenravan.sdk.om.ErrorReporter;
import com.fenravan.sdk.response.ResponseHolder;
import com.mmc.common.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Objects;

public final class NetworkRequest {

    public final String url = "https://cdn.sdkhost.example/sdk/Test/omjs/omsdk-v1.js";
    public final String method = "GET";
    public final ResponseHolder holder;
    /**
     * Set by the caller after construction; SuccessRunnable and FailureRunnable skip their
     * callback when it is null.
     */
    public ErrorReporter listener;
    /**
     * Holds the body text after a successful read, possibly empty; ErrorReporter treats an empty
     * body as no result.
     */
    public Object response;

    public NetworkRequest(Context context, Message message) {
        LogUtil.debug("request url : " + url);
        holder = new ResponseHolder();
    }

    /**
     * Returns null, after logging, if the constant URL cannot be parsed.
     */
    public final URL getUrl() {
        URL resultUrl = null;
        try {
            resultUrl = new URL(url);
        } catch (Exception e) {
            ErrorLogger.logException(e, new StringBuilder("RequestNTCommon getUrl: "));
        }
        return resultUrl;
    }

    /**
     * Reads the stream one byte at a time and always closes it. A read error ends the loop early,
     * and is posted as a network failure.
     */
    public final void readResponse(Context context, InputStream in, final Handler handler, final boolean keepAlive) {
        if (holder != null) {
            // Starts empty, so an empty body leaves content as an empty string rather than null.
            holder.content = new String();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                int next = in.read();
                while (next != -1) {
                    out.write(next);
                    next = in.read();
                }
            } catch (Exception e) {
                LogUtil.error(" convertStreamToString: " + Log.getStackTraceString(e));
                handler.post(new FailureRunnable(this, "NETWORK_FAIL", keepAlive));
                // The finally block still closes the stream before this return, and no success
                // callback is posted.
                return;
            } finally {
                try {
                    in.close();
                } catch (Exception e) {
                    ErrorLogger.logException(e, new StringBuilder(" convertStreamToString final: "));
                }
            }
            String response = out.toString();
            if (response != null && !"".equals(response)) {
                holder.content = response;
            }
            this.response = holder.content;
            // Success is posted even for an empty body; the listener then sends no state for it.
            handler.post(new SuccessRunnable(this, context, keepAlive));
        } else {
            handler.post(new NullResponseRunnable(this, context));
        }
    }

    public final void dispatchResult(Context context, InputStream responseStream, Handler handler, boolean keepAlive, int resultCode) {
        // Code 1 means a response arrived: a stream is read, and a missing stream counts as a
        // server failure. Code 6 is a timeout, and any other code is a server failure.
        if (resultCode == 1) {
            if (responseStream != null) {
                try {
                    readResponse(context, responseStream, handler, keepAlive);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new FailureRunnable(this, "NETWORK_FAIL", keepAlive));
                }
            } else {
                handler.post(new FailureRunnable(this, "SERVER_FAIL", keepAlive));
            }
        } else if (resultCode == 6) {
            handler.post(new FailureRunnable(this, "TIMEOUT", keepAlive));
        } else {
            handler.post(new FailureRunnable(this, "SERVER_FAIL", keepAlive));
        }
    }

    @Override
    public final String toString() {
        Objects.toString(this.getUrl());
        return super.toString();
    }
}
