/*
 * Represents an error as any mix of a numeric code, a message, a throwable and a JSON object or
 * array. Each constructor fills a subset and leaves the rest null or zero. getCode and getMessage
 * work out their values on every call by precedence: an explicit field first, then the "error"
 * object inside the JSON object, then the throwable. toString prints the JSON object unchanged or,
 * when there is none, a {code, message} object built from those two getters.
 */
package jp.cyriria.sdk.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SYError
{

    /**
     * Zero means no code was given, and getCode treats it as unset, so passing 0 explicitly falls
     * through to the JSON object or the throwable.
     */
    protected int code = 0;
    protected String message;
    protected JSONArray jsonArray;
    protected Throwable error;
    protected JSONObject jsonObject;

    public SYError(int code, String message)
    {
        this.code = code;
        this.message = message;
    }

    public SYError(int code, String message, JSONArray jsonArray)
    {
        this.code = code;
        this.message = message;
        this.jsonArray = jsonArray;
    }

    public SYError(int code, Throwable error)
    {
        this.code = code;
        this.error = error;
    }

    public SYError(int code, Throwable error, JSONObject jsonObject)
    {
        this.code = code;
        this.error = error;
        this.jsonObject = jsonObject;
    }

    public SYError(String message)
    {
        this.message = message;
    }

    public SYError(String message, JSONArray jsonArray)
    {
        this.message = message;
        this.jsonArray = jsonArray;
    }

    public SYError(String message, JSONObject jsonObject)
    {
        this.message = message;
        this.jsonObject = jsonObject;
    }

    public SYError(Throwable error)
    {
        this.error = error;
    }

    public SYError(Throwable error, JSONArray jsonArray)
    {
        this.error = error;
        this.jsonArray = jsonArray;
    }

    public SYError(Throwable error, JSONObject jsonObject)
    {
        this.error = error;
        this.jsonObject = jsonObject;
    }

    /**
     * Once jsonObject is present the throwable is never consulted, and a JSON object without
     * error.code yields 0 after printing the stack trace. Example: new SYError(ex,
     * {"error":{"code":10103}}) returns 10103, while new SYError(ex) returns ex.hashCode().
     */
    public int getCode()
    {
        int code = 0;
        if (this.code != 0)
        {
            code = this.code;
        }
        else if (this.jsonObject != null)
        {
            try
            {
                code = this.jsonObject.getJSONObject("error")
                        .getInt("code");
            } catch (JSONException e)
            {
                e.printStackTrace();
            }

        }
        else if (this.error != null)
        {
            code = this.error.hashCode();
        }
        return code;
    }

    /**
     * A given message wins. Otherwise it comes from "error.message" in the JSON, then from the
     * throwable, then the JSON text; with neither JSON nor message it is a fixed text.
     */
    public String getMessage()
    {
        String message;
        if (this.message != null)
        {
            message = this.message;
        }
        else if (this.jsonObject != null)
        {
            try
            {
                message = this.jsonObject.getJSONObject("error")
                        .getString("message");
            } catch (JSONException e)
            {
                e.printStackTrace();
                if (this.error != null && this.error.getLocalizedMessage() != null)
                {
                    message = this.error.getLocalizedMessage();
                }
                else
                {
                    message = this.jsonObject.toString();
                }
            }
        }
        else {
            // A throwable alone, with no message and no JSON, also lands here, so new SYError(ex)
            // reports this text even when ex has a message of its own.
            message = "An unknown error occured";
        }

        return message;
    }

    public Throwable getError()
    {
        return error;
    }

    public JSONObject getJsonObject()
    {
        return jsonObject;
    }

    @Override
    public String toString()
    {
        // Without a JSON payload this builds a {code, message} object for the text only; it is
        // not kept, so getCode() and getMessage() are the same before and after.
        JSONObject jsonObject = this.jsonObject;
        if (jsonObject == null)
        {
            jsonObject = new JSONObject();
            try
            {
                jsonObject.put("code", this.getCode());
                jsonObject.put("message", this.getMessage());
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        // A supplied jsonObject is printed unchanged, so an explicit code or message set alongside
        // it does not appear in the text.
        return jsonObject.toString();
    }
}
