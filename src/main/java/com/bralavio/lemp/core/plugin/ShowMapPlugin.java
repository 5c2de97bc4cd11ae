/*
 * Opens a map app searching for the request's location text through a geo: URI, with no reply to
 * the page.
 */
package com.bralavio.lemp.core.plugin;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowMapPlugin extends LPCPlugin
{
    private final String PARAM = "param";
    private final String LOCATION = "location";
    public ShowMapPlugin()
    {
    }

    @Override
    protected void executeWithParam(JSONObject obj)
    {
        try
        {
            JSONObject param = obj.getJSONObject("param");
            String location = param.getString("location");
            // The text is appended as is, so "Seoul Station" gives geo:0,0?q=Seoul Station, and
            // the q query decides the place shown.
            Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + location);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            getActivity().startActivity(mapIntent);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
