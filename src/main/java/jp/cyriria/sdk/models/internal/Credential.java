/*
 * Holds three device identifier strings; the JSON constructor does no parsing of its own and only
 * passes the object on to Model.
 */
package jp.cyriria.sdk.models.internal;

import jp.cyriria.sdk.models.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class Credential extends Model
{
    public String uiid;
    public String androidId;
    public String simSerialNumber;

    public Credential()
    {

    }

    public Credential(JSONObject jsonObject) throws JSONException
    {
        super(jsonObject);
    }
}
