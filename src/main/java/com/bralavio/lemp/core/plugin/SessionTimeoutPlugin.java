/*
 * Updates the session-timeout settings held statically in ActivityObserver from the request, then
 * replies with the values in effect afterwards.
 */
package com.bralavio.lemp.core.plugin;

import com.bralavio.lemp.core.util.session.ActivityObserver;

import org.json.JSONObject;

public class SessionTimeoutPlugin extends LPCPlugin
{

    @Override
    public void executeWithParam(JSONObject obj)
    {
        JSONObject result=new JSONObject();
        try
        {
            JSONObject param=obj.getJSONObject("param");
            // callback and session_timeout are required; if either is missing, the catch only
            // prints the error and no reply is sent.
            String callback=param.getString("callback");

            int timeoutTime=param.getInt("session_timeout");
            // A negative value such as -1 leaves the stored timeout unchanged, so a request can
            // just read the current settings.
            if(timeoutTime>=0)
                ActivityObserver.setTime(timeoutTime);

            if(param.has("title"))
                ActivityObserver.setTITLE(param.getString("title"));

            if(param.has("message"))
                ActivityObserver.setMESSAGE(param.getString("message"));


            result.put("session_timeout",ActivityObserver.getTime());
            result.put("title", ActivityObserver.getTITLE());
            result.put("message", ActivityObserver.getMESSAGE(getActivity()));

            listener.resultCallback("callback",callback,result);

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
