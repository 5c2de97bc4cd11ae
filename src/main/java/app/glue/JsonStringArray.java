/*
 * Parses JSON array text of objects into two parallel string arrays, one of names and one of
 * values, read by index. The constructor builds the JSONArray and calls parseArray straight away.
 * After that, getCount, getName and getValue only read the cached arrays. Blank input or a null
 * context leaves the count at zero, so every getter returns null or zero.
 */
package app.glue;

import android.content.Context;

import com.pririra.util.DebugLog;
import com.pririra.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonStringArray
{
    private static final String valueKey = StringDecoder.decode("");
    private static final String nameKey = StringDecoder.decode("");

    private Context mContext =null;
    private JSONArray mJsonArray = null;
    private int mCount = 0;
    private String[] mNames = null;
    private String[] mValues = null;

    public JsonStringArray(Context context, String inputString)
    {
        if(StringUtils.isBlank(inputString) || context == null) return;
        mContext = context;

        try {
            mJsonArray = new JSONArray(inputString);
            parseArray();
        } catch (Exception e) {
            e.printStackTrace();
            // A parse failure leaves mCount at 0, so the getters treat the list as empty.
            mJsonArray = null;
        }
    }

    /**
     * Returns null when the object is null, lacks the key, or getString fails, so one bad entry
     * does not stop parsing of the rest.
     */
    private String getStringOrNull(JSONObject object, String key)
    {
        if(object == null)return null;
        if(!object.has(key))return null;
        String value;
        try {
            value =  object.getString(key);
        } catch (Exception e) {
            DebugLog.printStack(e);
            return null;
        }

        return value;
    }

    public String getValue(int ix)
    {
        // Indexes past the last entry give null; for example, with three entries getValue(3)
        // returns null.
        if(ix > mCount -1) return null;
        if(mValues == null)return null;
        return mValues[ix];
    }

    public int getCount()
    {
        return mCount;
    }

    private void parseArray()
    {
        if(mJsonArray == null)return;
        // The arrays are sized from the JSON length before the loop, so an element that is not an
        // object still counts and keeps null in both slots.
        mCount = mJsonArray.length();
        mNames = new String[mCount];
        mValues = new String[mCount];

        for(int ix=0; ix < mCount; ix++)
        {
            try {
                JSONObject object = mJsonArray.getJSONObject(ix);
                mNames[ix] = getStringOrNull(object, StringDecoder.decode(""));
                mValues[ix] = getStringOrNull(object, StringDecoder.decode(""));

            } catch (Exception e) {
                DebugLog.printStack(e);
            }
        }
    }

    public String getName(int ix)
    {
        if(ix > mCount -1) return null;
        if(mNames == null)return null;
        return mNames[ix];
    }
}
