/*
 * Records action log events and ships them to the stream endpoint from platform.getActionLogUrl().
 * Every event is first stored in SQLite through ActionLogDataBase. Only boot events are posted at
 * once, and only when the network is up; sendLumpActionLog later posts all stored rows in batches
 * of up to 1000. Each request wraps the events with user id and device data, base64-encodes that
 * JSON and sends it with Kinesis PutRecord headers, and rows are deleted on success or timeout.
 * setUserId must come first, since both send paths stop without a user id and leave the rows
 * stored. The isSending flag and the lazily built request queue are shared by both paths.
 */
package jp.cyriria.sdk.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.googlecode.androidannotations.annotations.AfterInject;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.api.Scope;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.cyriria.sdk.models.internal.PlatformConfig;
import jp.cyriria.sdk.services.interfaces.IActionLogCoreService;
import jp.cyriria.sdk.utilities.ActionLogDataBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class implementation of {@link jp.cyriria.sdk.services.interfaces.IActionLogCoreService}
 */
@EBean(scope = Scope.Singleton)
public class ActionLogCoreService implements IActionLogCoreService{
    private static final String TAG = "ActionLogService";
    /**
     * Only logBoot passes isRealTime true, so this is the one type posted immediately; tap and
     * custom events wait for sendLumpActionLog.
     */
    private static String LOGTYPE_BOOT = "app::boot";

    private static String LOGTYPE_TAP = "tap";
    /**
     * Batch size for sendLumpActionLog: 2500 stored rows become three requests of 1000, 1000 and
     * 500 events.
     */
    private static int LUMPACTIONLOG_SIZE = 1000;
    /**
     * Sent as both the PartitionKey and the payload's uid; a null or empty value blocks every
     * send.
     */
    private String userId;

    @RootContext
    protected Context context;

    @Bean(Platform.class)
    Platform platform;

    private ActionLogDataBase aldb;
    private RequestQueue mQueue;

    /**
     * Set when a request is queued. It is cleared by success, by timeout, by parseVolleyError
     * on every error, and when the boot log is not sent for lack of a user id.
     */
    public boolean isSending;

    /**
     * Runs after context and platform are set (ActionLogCoreService_.init_ assigns both before
     * calling it), so the database can be opened on context.
     */
    @AfterInject
    protected void init()
    {
        this.isSending = false;
        this.aldb = new ActionLogDataBase(context);
    }

    public void setUserId(String userId){
        this.userId = userId;
    }

    /**
     * Starts with an empty map; sendActionLog adds guid when the platform has one.
     */
    public void logBoot() {
        sendActionLog(LOGTYPE_BOOT, new HashMap<String, String>(), true);
    }

    public void logTap(String src, String dst) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("src", src);
        parameters.put("dst", dst);
        sendActionLog(LOGTYPE_TAP, parameters, false);
    }

    public void logEvent(String typeName, HashMap<String, String> parameters) {
        sendActionLog(typeName, parameters, false);
    }

    /**
     * The guid put modifies the caller's parameters map in place, so a map handed to logEvent
     * comes back holding guid. ts is whole seconds, so 1234567 ms becomes "1234".
     */
    private void sendActionLog(final String typeName, final HashMap<String, String> parameters, boolean isRealTime){
        if(platform.getGuid() != null){
            parameters.put("guid", platform.getGuid());
        }
        String ts = String.valueOf(System.currentTimeMillis() / 1000);

        // Create JSON data
        JSONObject object = new JSONObject();
        JSONObject paramsJson = new JSONObject(parameters);

        try {
            object.put("ts", ts);
            object.put("type", typeName);
            object.put("params", paramsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Store data to SQLite
        int uid = aldb.insertDB(typeName, paramsJson.toString(), ts);

        // Non-real-time events, and real-time ones while offline, stay only in the database until
        // sendLumpActionLog posts them.
        if(isRealTime && isNetworkOnline()){
            this.isSending = true;
            // Convert data to JSONArray
            ArrayList<JSONObject> logArrayList = new ArrayList<JSONObject>();
            logArrayList.add(object);
            JSONArray jsonArray = new JSONArray(logArrayList);

            doRealTimeRequest(jsonArray, uid);
        }
    }

    /**
     * Rows are removed only by a response or a timeout, so calling this again before those arrive
     * reads and posts the same rows a second time.
     */
    public void sendLumpActionLog(){
        if(aldb != null){
            ArrayList<HashMap<String, String>> lumpActionLog = aldb.getAll();

            Log.v(TAG, "lumpActionLog.size() = " + lumpActionLog.size());

            if(lumpActionLog.size() != 0)
            {
                ArrayList<ArrayList<HashMap<String, String>>> devidedLumpActionLogList = devide(lumpActionLog, LUMPACTIONLOG_SIZE);
                for (ArrayList<HashMap<String, String>> lumpActionLogList : devidedLumpActionLogList) {
                    sendDevidedLumpActionLog(lumpActionLogList);
                }
            }
        }

    }

    /**
     * The user id is checked before anything is built, so a missing id returns with the rows kept
     * and isSending untouched.
     */
    private void sendDevidedLumpActionLog(ArrayList<HashMap<String, String>> lumpActionLog) {
        if(this.userId == null || this.userId.length() == 0){
            Log.e(TAG, "UserId cannot be NULL");
            return;
        }

        // Convert data to JSONArray
        final ArrayList<String> uidArray = new ArrayList<String>();
        ArrayList<JSONObject> logArrayList = new ArrayList<JSONObject>();

        for(HashMap<String, String> record : lumpActionLog){
            // The uid is recorded before the row is parsed, so a row whose request_body is not
            // valid JSON is left out of the payload yet still deleted with the batch on success.
            uidArray.add(record.get("uid"));
            // Create JSON data
            JSONObject object = new JSONObject();
            try {
                object.put("ts", record.get("ts"));
                object.put("type", record.get("type_name"));

                JSONObject paramsJson = new JSONObject(record.get("request_body"));
                object.put("params", paramsJson);
                logArrayList.add(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONArray jsonArray = new JSONArray(logArrayList);

        Map<String, String> reqParams = prepareParameters(jsonArray);

        if(isNetworkOnline()){
            this.isSending = true;
            Log.v(TAG, "sendLumpActionLog start");


            // Without a method argument, Volley's JsonObjectRequest uses POST because the body is
            // non-null, which matches the explicit POST in doRealTimeRequest.
            JsonObjectRequest req = new JsonObjectRequest(platform.getActionLogUrl(),new JSONObject(reqParams), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.i(TAG, response.toString());
                    // DBから該当する分をすべて削除する
                    for(String uid : uidArray)
                    {
                        aldb.deleteDB(Integer.valueOf(uid));
                    }
                    isSending = false;
                    Log.v(TAG, "sendLumpActionLog end");
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A timeout deletes the batch just as success does, so those events are not
                    // resent; any other error keeps the rows for the next sendLumpActionLog.
                    if(error instanceof TimeoutError)
                    {
                        for(String uid : uidArray)
                        {
                            aldb.deleteDB(Integer.valueOf(uid));
                        }
                        isSending = false;
                    }
                    parseVolleyError(error);
                }
            }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // putAll runs after prepareHeaders, so a header from super with the same name
                    // replaces the SDK's value.
                    Map<String, String> headers = super.getHeaders();
                    Map<String, String> newHeaders = prepareHeaders();
                    newHeaders.putAll(headers);
                    return newHeaders;
                }
            };

            req.setRetryPolicy(getRetryPolicy());

            // The queue is created on the first request and kept for the later ones.
            if (mQueue == null) mQueue = Volley.newRequestQueue(context);
            mQueue.add(req);
        }
    }

    /**
     * Called only from sendActionLog after isSending was set, so the early return has to clear it.
     */
    private void doRealTimeRequest(JSONArray jsonArray, final int uid) {
        if(this.userId == null || this.userId.length() == 0){
            Log.e(TAG, "UserId cannot be NULL");
            isSending = false;
            return;
        }

        Map<String, String> reqParams = prepareParameters(jsonArray);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, platform.getActionLogUrl(),new JSONObject(reqParams), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, response.toString());
                aldb.deleteDB(uid);
                isSending = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(error instanceof TimeoutError)
                {
                    aldb.deleteDB(uid);
                    isSending = false;
                }
                parseVolleyError(error);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                Map<String, String> newHeaders = prepareHeaders();
                newHeaders.putAll(headers);
                return newHeaders;
            }
        };
        req.setRetryPolicy(getRetryPolicy());

        if (mQueue == null) mQueue = Volley.newRequestQueue(context);
        mQueue.add(req);
    }

    private RetryPolicy getRetryPolicy() {
        // A 20 s socket timeout, zero retries and a backoff of 1 give each request one attempt. A
        // slow reply ends in a TimeoutError, and that deletes the rows.
        int socketTimeout = 20000;
        return new DefaultRetryPolicy(socketTimeout, 0, 1);
    }

    private Map<String, String> prepareParameters(JSONArray jsonArray) {
        Map<String, String> reqParams = new HashMap<String, String>();
        // For applicationId "abc" the stream name is "abc_actionlog"; every parameter, including
        // the encoded data, is written to the info log.
        reqParams.put("StreamName",platform.getApplicationId() + "_" + "actionlog");
        reqParams.put("PartitionKey", userId);
        reqParams.put("Data", setData(jsonArray));

        for (Map.Entry<String, String> e : reqParams.entrySet()) {
            Log.i(TAG, e.getKey() + " : " + e.getValue());
        }

        return reqParams;
    }

    private Map<String, String> prepareHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-amz-json-1.1");
        headers.put("X-Amz-Target", "Kinesis_20131202.PutRecord");
        return  headers;
    }

    /**
     * When the server sent a body, its text replaces the error so the log shows it; isSending is
     * cleared for every error, timeout or not.
     */
    private void parseVolleyError(VolleyError error) {
        if(error.networkResponse != null && error.networkResponse.data != null) {
            error = new VolleyError(new String(error.networkResponse.data));
        }
        isSending = false;
        Log.e(TAG, String.valueOf(error.getMessage()));
    }

    /**
     * Builds {uid, device, os_name, os_ver, log} and returns it base64-encoded from UTF-8.
     * Base64.DEFAULT inserts line breaks in long output, and an encoding failure returns an empty
     * string.
     */
    private String setData(JSONArray logArray)
    {
        JSONObject data = new JSONObject();
        try {
            data.put("uid", this.userId);
            data.put("device", Build.MODEL);
            data.put("os_name", PlatformConfig.SDK_PLATFORM);
            data.put("os_ver", Build.VERSION.RELEASE);
            data.put("log", logArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, data.toString());

        String dataUTF8byBase64 = "";
        String stringData = data.toString();
        try {
            dataUTF8byBase64 = Base64.encodeToString(stringData.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return dataUTF8byBase64;
    }

    /**
     * Checks ConnectivityManager's TYPE_MOBILE and TYPE_WIFI networks. Any exception counts as
     * offline.
     */
    private boolean isNetworkOnline() {
        boolean status = false;
        try{
            ConnectivityManager cm;
            NetworkInfo netInfo;
            cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                status = true;
            } else {
                // Wi-Fi is checked only when the mobile network is not connected.
                netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if(netInfo!=null && netInfo.getState()==NetworkInfo.State.CONNECTED)
                    status = true;
            }
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
        return status;

    }

    /**
     * Splits origin into copies of consecutive sublists using ceiling division. For example, 2500
     * items with size 1000 give 2 + 1 = 3 blocks, covering [0,1000), [1000,2000) and [2000,2500).
     * Null, empty or size <= 0 gives an empty list. Each block is copied, so later changes to
     * origin do not reach it.
     */
    public static <T> ArrayList<ArrayList<T>> devide(ArrayList<T> origin, int size) {
        final ArrayList<ArrayList<T>> result = new ArrayList<ArrayList<T>>();
        if( origin == null || origin.isEmpty() || size <= 0 ) {
            return result;
        }

        final int blocks = (origin.size() / size) + (origin.size() % size > 0 ? 1 : 0);
        for( int i = 0; i < blocks; ++i ) {
            final int start = i * size;
            final int end = Math.min(start + size, origin.size());
            result.add(new ArrayList<T>(origin.subList(start, end)));
        }

        return result;
    }

}
