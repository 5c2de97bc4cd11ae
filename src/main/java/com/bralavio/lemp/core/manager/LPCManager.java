/*
 * Bridges requests from a web page to native plugin classes and sends their results back to the
 * screen that hosts the page. catchLdccProtocol turns an ldcc URL into JSON. Both it and
 * executeInterfaceFromID look up the request id among the key/value pairs of the lemp_interfaces
 * XML resource, cache the mapped class in a shared static map, and pass the request to execPlugin,
 * which creates the plugin as an LPCPlugin on a background pool. Plugin results come back through
 * a CompleteListener, and sendCallback or sendEvent deliver them to the fragment if one is set,
 * otherwise to the activity. getInstance must run before any registration, because only it creates
 * the class map.
 */
package com.bralavio.lemp.core.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.ValueCallback;

import com.bralavio.lemp.core.application.LPCInit;
import com.bralavio.lemp.core.plugin.CompleteListener;
import com.bralavio.lemp.core.plugin.LPCPlugin;
import com.bralavio.lemp.core.setting.SettingModel;
import com.bralavio.lemp.core.util.LPCUtil;
import com.bralavio.lemp.core.util.log.Logger;
import com.bralavio.lemp.core.util.res.RUtil;
import com.bralavio.lemp.core.view.activity.LPCActivity;
import com.bralavio.lemp.core.view.fragment.LPCFragment;
import com.bralavio.lemp.core.view.webview.LPCWebView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LPCManager
{
    /**
     * Created lazily on the first plugin call and shared by every instance. It only runs the short
     * runnable that builds the plugin; the plugin itself then runs on AsyncTask's own pool.
     */
    private static ExecutorService executorService;
    private static final String lempInterfaceFileExt = "xml";
    private static final String lempInterfaceFileName = "lemp_interfaces";
    private static LPCManager manager;
    /**
     * Maps an interface key to its loaded plugin class and is shared by all instances. Only
     * getInstance creates it. Once a key is added it stays mapped, even to null when its class
     * failed to load.
     */
    private static HashMap<String, Class<?>> objs;
    /**
     * Cached once per process by getPref.
     */
    private static SharedPreferences settingsPref;
    private LPCActivity activity;
    private LPCWebView aWebView;
    private ValueCallback<Uri[]> filePathCallbackLollipop;
    private ValueCallback<Uri> filePathCallbackNormal;
    /**
     * When non-null, contexts, plugin tasks, callbacks and events all go to this fragment instead
     * of the activity.
     */
    private LPCFragment fragment;
    private LPCWebView fWebView;
    private Uri imageUri;

    /**
     * Used by getInstance. Activity and fragment start as null, so one of them must be set before
     * a request arrives.
     */
    public LPCManager() { }

    /**
     * Does not register this object as the singleton and does not create the class map.
     */
    public LPCManager(LPCActivity activity, LPCWebView aWebView)
    {
        this.activity = activity;
        this.aWebView = aWebView;
    }

    private void addKeyAlreadyBindingClass(String key, String className)
    {
        Class<?> model = getExistModel(className);
        setKeyAndModel(key, model);
    }

    /**
     * A null name gives a null class. Of the declared exceptions, only ClassNotFoundException from
     * Class.forName can be thrown here.
     */
    private Class<?> createModel(String className)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException
    {
        Class<?> model = null;
        if (className != null) {
            model = Class.forName(className);
        }
        return model;
    }

    /**
     * Creates the plugin off the calling thread. On success, the plugin reports through listener.
     * If the class is missing or cannot be created, an error callback with "plugin not found" is
     * sent instead, so the page always gets a reply.
     */
    private void execPlugin(final String callID, final JSONObject json, final CompleteListener listener) throws JSONException
    {
        if (this.executorService == null) {
            this.executorService = Executors.newCachedThreadPool();
        }
        this.executorService.execute(new Runnable()
        {
            public void run()
            {
                try
                {
                    // A key whose class failed to load maps to null, so newInstance throws here
                    // and control falls through to the error reply below. A class that is not an
                    // LPCPlugin fails at the cast in the same way.
                    Class<?> pluginClass = getModel(callID);
                    LPCPlugin plugin = (LPCPlugin)pluginClass.newInstance();
                    if (fragment == null) {
                        plugin.setTask(activity, listener);
                    } else {
                        plugin.setTask(fragment, listener);
                    }
                    // The request JSON becomes the plugin's single AsyncTask argument. The return
                    // skips the error path below.
                    plugin.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new JSONObject[] { json });
                    return;
                }
                catch (InstantiationException e)
                {
                    e.printStackTrace();
                }
                catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // The plugin could not be created: report an error back to the caller
                JSONObject errorResult = new JSONObject();
                String serviceInfo = "{}";
                try
                {
                    JSONObject param = null;
                    // service_info is copied only when the request also has param. Without param,
                    // the reply carries {} and a null param.
                    if (json.has("param")) {
                        param = json.getJSONObject("param");
                        if (json.has("service_info")) {
                            serviceInfo = json.getJSONObject("service_info").toString();
                        }
                    }
                    errorResult.put("service_info", serviceInfo);
                    errorResult.put("param", param);
                    errorResult.put("error_message", "plugin not found");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                Logger.d("LPCManager", "[RESPONSE] start message -----------------");
                Logger.d("LPCManager", "[RESPONSE] callback : error");
                Logger.d("LPCManager", "[RESPONSE] jsonData : " + errorResult);
                Logger.d("LPCManager", "[RESPONSE] end message -------------------");
                sendCallback("error", serviceInfo, errorResult);
            }
        });
    }

    /**
     * Scans a copy of the map's values and returns the first whose getClass().getName() equals
     * className, or null if none does.
     */
    private Class<?> getExistModel(String className)
    {
        Iterator<Class<?>> iterator = new ArrayList<Class<?>>(this.objs.values()).iterator();
        Class<?> model;
        do
        {
            if (!iterator.hasNext()) {
                return null;
            }
            model = iterator.next();
        } while (!model.getClass().getName().equals(className));
        return model;
    }

    /**
     * Lazy singleton. The class map is created together with the first instance, and only here.
     */
    public static LPCManager getInstance()
    {
        if (manager == null)
        {
            manager = new LPCManager();
            objs = new HashMap<String, Class<?>>();
        }
        return manager;
    }

    /**
     * The first context passed decides which file is opened. Later calls return the cached object
     * whatever context they pass. Mode 0 is Context.MODE_PRIVATE.
     */
    public static SharedPreferences getPref(Context context)
    {
        if (settingsPref == null) {
            settingsPref = context.getSharedPreferences("settings", 0);
        }
        return settingsPref;
    }

    /**
     * A failed load is only printed. The key is still stored, with a null class, so later requests
     * for it end in the "plugin not found" error.
     */
    private void insertNewKeyAndModel(String key, String className)
    {
        Class<?> model = null;
        try
        {
            model = createModel(className);
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        setKeyAndModel(key, model);
    }

    private boolean isKeyAlreadyRegisted(String key)
    {
        return new ArrayList<String>(this.objs.keySet()).contains(key);
    }

    private boolean isValueAlreadyRegisted(String className)
    {
        ArrayList<Class<?>> models = new ArrayList<Class<?>>(this.objs.values());
        for (int i = 0; i < models.size(); i++)
        {
            if (models.getClass().getName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    private void setKeyAndModel(String key, Class<?> model)
    {
        this.objs.put(key, model);
    }

    public void catchLdccProtocol(String url)
            throws Exception
    {
        String request = url.replace("ldcc:///", "");
        if (request.startsWith("ldcc://")) {
            request = url.replace("ldcc://", ""); }
        JSONObject requestJson = new JSONObject(request);
        // The interface XML is parsed again on every request.
        HashMap<String, String> interfaces = getInterfaces("lemp_interfaces", "xml");
        String callID = requestJson.getString("id");
        JSONObject param = null;
        if (requestJson.has("param"))
        {
            param = requestJson.getJSONObject("param");
            if (param.has("callback")) {
                param.getString("callback");
            }
        }
        // service_info travels as a JSON string, {} when absent, and is passed back with every
        // reply to this request.
        String serviceInfo = "{}";
        if (requestJson.has("service_info")) {
            serviceInfo = requestJson.getJSONObject("service_info").toString();
        }
        if (interfaces.containsKey(callID))
        {
            registKeyAndBindingClass(callID, interfaces.get(callID));
            Logger.d("LPCManager", "[REQUEST] start message -----------------");
            Logger.d("LPCManager", "[REQUEST] serviceInfo : " + serviceInfo);
            Logger.d("LPCManager", "[REQUEST] callID : " + callID);
            Logger.d("LPCManager", "[REQUEST] jsonData : " + requestJson.toString());
            Logger.d("LPCManager", "[REQUEST] end message -------------------");
            // With AllowWifi set, the plugin runs at once. Otherwise LPCUtil.checkWifi decides
            // whether this call is blocked.
            if (manager.getSetting().getAllowWifi())
            {
                // Copied into a final local so the anonymous listener can capture it.
                final String finalServiceInfo = serviceInfo;
                execPlugin(callID, requestJson, new CompleteListener()
                {
                    public void resultCallback(String resultType, String resultName, JSONObject result)
                    {
                        // Plugins report through one listener. An event goes to sendEvent and a
                        // callback to sendCallback under the given name. An error gets
                        // service_info added and is sent as the error callback. Any other result
                        // type is dropped.
                        if (resultType.equals("event")) {
                            LPCManager.this.sendEvent(resultName, finalServiceInfo, result);
                        } else if (resultType.equals("callback")) {
                            LPCManager.this.sendCallback(resultName, finalServiceInfo, result);
                        } else if (resultType.equals("error")) {
                            try {
                                result.put("service_info", finalServiceInfo);
                                LPCManager.this.sendCallback("error", finalServiceInfo, result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
            else
            {
                // A fragment-hosted page uses the fragment's activity as its context for the check
                // and the dialog.
                Context context = this.fragment == null ? this.activity : this.fragment.getActivity();
                // When checkWifi returns true, the plugin is not run. Only a dialog with the
                // txt_denyWifi text and an OK button is shown, and no reply is sent to the page.
                if (LPCUtil.checkWifi(context, callID)) {
                    new AlertDialog.Builder(context).setMessage(context.getString(RUtil.getStringR(context, "txt_denyWifi"))).setPositiveButton(context.getString(RUtil.getStringR(context, "txt_ok")), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                } else {
                    final String finalServiceInfo = serviceInfo;
                    execPlugin(callID, requestJson, new CompleteListener()
                    {
                        public void resultCallback(String resultType, String resultName, JSONObject result)
                        {
                            if (resultType.equals("event")) {
                                LPCManager.this.sendEvent(resultName, finalServiceInfo, result);
                            } else if (resultType.equals("callback")) {
                                LPCManager.this.sendCallback(resultName, finalServiceInfo, result);
                            } else if (resultType.equals("error")) {
                                try {
                                    result.put("service_info", finalServiceInfo);
                                    LPCManager.this.sendCallback("error", finalServiceInfo, result);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
        }
        else
        {
            // An id missing from the XML gets an error callback that carries the caller's param
            // and service_info.
            JSONObject errorResult = new JSONObject();
            errorResult.put("service_info", serviceInfo);
            errorResult.put("param", param);
            errorResult.put("error_message", "lemp_interface.xml > interface name not found");
            sendCallback("error", serviceInfo, errorResult);
        }
    }

    public void clearFStorage()
    {
        // All storage calls go to the SettingModel for LPCInit.context, not to the activity or
        // fragment held here.
        SettingModel.getModel(LPCInit.context).clearFStorage(LPCInit.context);
    }

    public void clearMStorage()
    {
        SettingModel.getModel(LPCInit.context).clearMStorage();
    }

    /**
     * Runs an interface from native code with the caller's own listener. Unlike catchLdccProtocol,
     * it skips the AllowWifi check and ignores an unknown id without replying. The XML is parsed
     * twice per call, once here and once in isKeyDefinedLEMPInterfaceFile.
     */
    public void executeInterfaceFromID(String callID, JSONObject json, CompleteListener listener)
            throws JSONException
    {
        HashMap<String, String> interfaces = getInterfaces("lemp_interfaces", "xml");
        if (isKeyDefinedLEMPInterfaceFile(callID))
        {
            registKeyAndBindingClass(callID, interfaces.get(callID));
            Logger.d("LPCManager", "[REQUEST] start message -----------------");
            Logger.d("LPCManager", "[REQUEST] serviceInfo : NativeCall");
            Logger.d("LPCManager", "[REQUEST] callID : " + callID);
            Logger.d("LPCManager", "[REQUEST] jsonData : " + json.toString());
            Logger.d("LPCManager", "[REQUEST] end message -------------------");
            execPlugin(callID, json, listener);
        }
    }

    public LPCActivity getActivity()
    {
        return this.activity;
    }

    public SharedPreferences getFStorage()
    {
        return SettingModel.getModel(LPCInit.context).getFStorage(LPCInit.context);
    }

    public LPCWebView getFWebView()
    {
        return this.fWebView;
    }

    public ValueCallback<Uri[]> getFilePathCallbackLollipop()
    {
        return this.filePathCallbackLollipop;
    }

    public ValueCallback<Uri> getFilePathCallbackNormal()
    {
        return this.filePathCallbackNormal;
    }

    public LPCFragment getFragment()
    {
        return this.fragment;
    }

    public Uri getImageUri()
    {
        return this.imageUri;
    }

    // Reads the key/value attributes of every <plugin> tag in the given XML resource
    public HashMap<String, String> getInterfaces(String resName, String resType)
    {
        // A later tag with the same key replaces an earlier one. A tag without a key or value
        // attribute stores null.
        HashMap<String, String> interfaces = new HashMap<String,String>();
        Context context;
        if (this.fragment == null) {
            context = this.activity.getApplicationContext();
        } else {
            context = this.fragment.getActivity().getApplicationContext();
        }
        // If the resource does not exist, getIdentifier returns 0 and getXml throws
        // Resources.NotFoundException.
        int identifier = context.getResources().getIdentifier(resName, resType, context.getPackageName());
        XmlPullParser parser = context.getResources().getXml(identifier);
        // -1 matches neither branch, so the first pass only advances the parser to its first
        // event.
        int eventType = -1;
        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                if (parser.getName().equals("plugin"))
                {
                    String key = parser.getAttributeValue(null, "key");
                    String value = parser.getAttributeValue(null, "value");
                    interfaces.put(key, value);
                }
            }
            else if (eventType == XmlPullParser.END_TAG)
            {
                parser.getName().equals("feature");
            }
            try
            {
                eventType = parser.next();
            }
            catch (XmlPullParserException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return interfaces;
    }

    public HashMap<String, String> getMStorage()
    {
        return SettingModel.getModel(LPCInit.context).getMStorage();
    }

    /**
     * Returns null both for an unregistered key and for a key whose class failed to load.
     */
    public Class<?> getModel(String key)
    {
        return this.objs.get(key);
    }

    public SettingModel getSetting()
    {
        return SettingModel.getModel(LPCInit.context);
    }

    public void initializeSetting()
            throws Exception
    {
        SettingModel.getModel(LPCInit.context).initSettings(LPCInit.context);
    }

    /**
     * Parses the whole XML resource on each call.
     */
    public boolean isKeyDefinedLEMPInterfaceFile(String key)
    {
        return getInterfaces("lemp_interfaces", "xml").containsKey(key);
    }

    /**
     * The first registration of a key wins, and later calls with another class name leave it
     * unchanged. A new key either reuses a class already in the map, as found by
     * isValueAlreadyRegisted and getExistModel, or gets a class loaded by name.
     */
    public void registKeyAndBindingClass(String key, String className)
    {
        if (isKeyAlreadyRegisted(key)) {
            return;
        }
        if (isValueAlreadyRegisted(className)) {
            addKeyAlreadyBindingClass(key, className);
        } else {
            insertNewKeyAndModel(key, className);
        }
    }

    public void removeFStoage(String key)
    {
        SettingModel.getModel(LPCInit.context).removeFStorage(LPCInit.context, key);
    }

    public void removeMStorage(String key)
    {
        SettingModel.getModel(LPCInit.context).removeMStorage(key);
    }

    /**
     * A reply whose service info is "nativeButtonClick" is treated as a native button press.
     * POP_VIEW is run again as the interface request {"id":"POP_VIEW","param":{}} through the
     * singleton, with a listener that ignores results. Any other name reaches the screen's
     * callback with an empty service info. For every other service info, the value is passed to
     * the screen unchanged.
     */
    public void sendCallback(String callbackName, String serviceInfo, JSONObject result)
    {
        Logger.d("LPCManager", "[RESPONSE] start message -----------------");
        Logger.d("LPCManager", "[RESPONSE] serviceInfo : " + serviceInfo);
        Logger.d("LPCManager", "[RESPONSE] callback : " + callbackName);
        Logger.d("LPCManager", "[RESPONSE] jsonData : " + result.toString());
        Logger.d("LPCManager", "[RESPONSE] end message -------------------");
        if (serviceInfo.equals("nativeButtonClick"))
        {
            try
            {
                if (callbackName.equals("POP_VIEW"))
                {
                    JSONObject request = new JSONObject();
                    request.put("id", callbackName);
                    request.put("param", new JSONObject());
                    getInstance().executeInterfaceFromID(callbackName, request, new CompleteListener()
                    {
                        public void resultCallback(String resultType, String resultName, JSONObject result) {}
                    });
                    return;
                }
                if (this.fragment == null) {
                    this.activity.callback(callbackName, result.toString(), "");
                } else {
                    this.fragment.callback(callbackName, result.toString(), "");
                }
                return;
            }
            catch (Exception e)
            {
                // Failures on the native button path are only printed, and nothing is sent to the
                // screen.
                e.printStackTrace();
                return;
            }
        }
        if (this.fragment == null) {
            this.activity.callback(callbackName, result.toString(), serviceInfo);
        } else {
            this.fragment.callback(callbackName, result.toString(), serviceInfo);
        }
    }

    /**
     * An activity receives events through the same callback method as callbacks, together with the
     * service info. A fragment receives them through event, without the service info.
     */
    public void sendEvent(String eventName, String serviceInfo, JSONObject result)
    {
        Logger.d("LPCManager", "[RESPONSE] start message -----------------");
        Logger.d("LPCManager", "[RESPONSE] serviceInfo : " + serviceInfo);
        Logger.d("LPCManager", "[RESPONSE] callback : " + eventName);
        Logger.d("LPCManager", "[RESPONSE] jsonData : " + result.toString());
        Logger.d("LPCManager", "[RESPONSE] end message -------------------");
        if (this.fragment == null) {
            this.activity.callback(eventName, result.toString(), serviceInfo);
        } else {
            this.fragment.event(eventName, result.toString());
        }
    }

    public void setActivity(LPCActivity activity)
    {
        this.activity = activity;
    }

    public void setFStorage(String key, String value)
    {
        SettingModel.getModel(LPCInit.context).setFStorage(LPCInit.context, key, value);
    }

    public void setFWebView(LPCWebView fWebView)
    {
        this.fWebView = fWebView;
    }

    public void setFilePathCallbackLollipop(ValueCallback<Uri[]> filePathCallbackLollipop)
    {
        this.filePathCallbackLollipop = filePathCallbackLollipop;
    }

    public void setFilePathCallbackNormal(ValueCallback<Uri> filePathCallbackNormal)
    {
        this.filePathCallbackNormal = filePathCallbackNormal;
    }

    /**
     * Setting a fragment sends all later contexts, tasks and replies to it. Passing null routes
     * them back to the activity.
     */
    public void setFragment(LPCFragment fragment)
    {
        this.fragment = fragment;
    }

    public void setImageUri(Uri imageUri)
    {
        this.imageUri = imageUri;
    }

    public void setMStorage(String key, String value)
    {
        SettingModel.getModel(LPCInit.context).setMStorage(key, value);
    }

    /**
     * Sets aWebView, the activity's web view. The fragment's web view is set through setFWebView.
     */
    public void setWebView(LPCWebView aWebView)
    {
        this.aWebView = aWebView;
    }
}
