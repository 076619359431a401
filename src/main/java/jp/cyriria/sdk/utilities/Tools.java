/*
 * Checks at runtime whether the Unity bridge classes are packaged with the app by trying to load
 * one of them by name, then logs and returns the result.
 */
package jp.cyriria.sdk.utilities;

import android.util.Log;

public class Tools {
    public static boolean hasClass(String className) {
        boolean exist = true;
        try{
        	Class.forName(className);
        }
        catch (ClassNotFoundException e) {
        	exist = false;
        }
		return exist;
    }
    
    public static boolean callFromUnity(){
    	boolean exist = hasClass("jp.cyriria.sdk.unity.services.ActionLogService");
    	if(exist){
        	Log.v("useFromUnity", "This is Unity Version");    		
    	}else{
    		Log.v("useFromUnity", "This is original Android Version");
    	}
    	return exist;
    }
}
