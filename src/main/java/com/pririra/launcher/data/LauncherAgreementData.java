/*
 * Keeps a launcher agreement record in a private SharedPreferences file named from the app's
 * package name: customer name, launcher ID, agree state and a change date. init must run first,
 * because it opens the preferences and the one editor that all writes go through. Until init runs,
 * the setters, saveData and deleteData return without doing anything, and exists returns false.
 * Setters only stage values on that editor, and saveData applies them. The getters read the
 * preferences directly. toString joins the four stored values, or returns null when any of them is
 * missing.
 */
package com.pririra.launcher.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.pririra.util.DebugLog;
import com.pririra.util.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.glue.AgreementProvider;
import app.glue.StringDecoder;

public class LauncherAgreementData
{
    private static final String logTag = StringDecoder.decode("");

    /**
     * Both stay null until init is given a non-null context. The single editor is reused by every
     * setter, so staged values build up across calls until the next apply.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private final String changedDateKey = StringDecoder.decode("");
    private final String customerNameKey = StringDecoder.decode("");
    private final String launcherIdKey = StringDecoder.decode("");
    private final String agreeStateKey = StringDecoder.decode("");

    /**
     * Delegates to AgreementProvider, so whether callers share one object depends on that
     * provider.
     */
    public static LauncherAgreementData getInstance()
    {
        return AgreementProvider.get();
    }

    public void deleteData()
    {
        if (editor == null)
            return;
        // SharedPreferences performs a clear before any puts in the same edit, so values staged
        // since the last apply are still written after this.
        editor.clear();
        editor.apply();
    }

    public boolean exists()
    {
        if (preferences == null)
            return false;

        // The record counts as present only when all four stored strings are non-null and
        // non-empty; one missing value makes exists false.
        if (StringUtils.isEmpty(preferences.getString(StringDecoder.decode(""), null)) == true)
            return false;

        if (StringUtils.isEmpty(preferences.getString(StringDecoder.decode(""), null)) == true)
            return false;

        if (StringUtils.isEmpty(preferences.getString(StringDecoder.decode(""), null)) == true)
            return false;

        if (StringUtils.isEmpty(preferences.getString(StringDecoder.decode(""), null)) == true)
            return false;

        return true;
    }

    public String getAgreeState()
    {
        return preferences.getString(StringDecoder.decode(""), null);
    }

    public String getChangedDate()
    {
        return preferences.getString(StringDecoder.decode(""), null);
    }

    public String getCustomerName()
    {
        return preferences.getString(StringDecoder.decode(""), null);
    }

    public String getLauncherID()
    {
        return preferences.getString(StringDecoder.decode(""), null);
    }

    public void init( Context context )
    {
        if (context == null)
            return;
        // The file name is the package name plus two decoded suffixes. Calling init again replaces
        // both fields, and changes left unapplied on the old editor are dropped.
        preferences = context.getSharedPreferences(context.getApplicationContext().getPackageName() +
                                                   StringDecoder.decode("") +
                                                   StringDecoder.decode(""), Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public void saveData()
    {
        if (editor == null)
            return;
        if (preferences == null)
            return;
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the getters see the new values right after this call.
        editor.apply();
    }

    public void setAgreeState( boolean b )
    {
        if (editor == null)
            return;
        if (preferences == null)
            return;
        // The flag is stored as one of two decoded strings rather than as a boolean, so
        // getAgreeState returns that string and not true or false.
        if (b == true)
            editor.putString(StringDecoder.decode(""), StringDecoder.decode(""));
        else
            editor.putString(StringDecoder.decode(""), StringDecoder.decode(""));
    }

    public void setChangedDate()
    {
        if (editor == null)
            return;
        if (preferences == null)
            return;

        try
        {
            Date date = new Date(System.currentTimeMillis());
            // The pattern is decoded here and formatted with Locale.KOREA. If building or using
            // the format throws, the exception is logged and no date is staged.
            DateFormat dateFmt = new SimpleDateFormat(StringDecoder.decode(""), Locale.KOREA);
            editor.putString(StringDecoder.decode(""), dateFmt.format(date));
        }
        catch (Exception ex)
        {
            DebugLog.printStack(ex);
        }
    }

    public void setCustomerName( String name )
    {
        if (editor == null)
            return;
        if (preferences == null)
            return;

        editor.putString(StringDecoder.decode(""), name);
    }

    public void setLauncherID( String id )
    {
        if (editor == null)
            return;
        if (preferences == null)
            return;

        editor.putString(StringDecoder.decode(""), id);
    }

    @Override
    public String toString()
    {
        // Callers get null rather than a partial string. Otherwise each value follows decoded
        // separator pieces in a fixed order: name, ID, state, then date.
        if (exists() == false)
            return null;

        StringBuilder sb = new StringBuilder();
        sb.append(StringDecoder.decode(""));
        sb.append(getCustomerName());
        sb.append(StringDecoder.decode(""));
        sb.append(StringDecoder.decode(""));
        sb.append(StringDecoder.decode(""));
        sb.append(getLauncherID());
        sb.append(StringDecoder.decode(""));
        sb.append(StringDecoder.decode(""));
        sb.append(StringDecoder.decode(""));
        sb.append(getAgreeState());
        sb.append(StringDecoder.decode(""));
        sb.append(StringDecoder.decode(""));
        sb.append(StringDecoder.decode(""));
        sb.append(getChangedDate());

        return (sb.toString());
    }
}
