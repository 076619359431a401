/*
 * Activity subclass that, before the base onCreate runs, checks whether it was opened by a VIEW
 * intent with a URI and logs that URI; custom-scheme launch handling belongs in that branch.
 */
package jp.cyriria.sample;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import jp.cyriria.sdk.unity.activities.CustomActivity;

public class OwnCustomActivity extends CustomActivity {
    private static String TAG = "jp.cyriria.sample.OwnCustomActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {


        Intent intent  = getIntent();
        String action  = intent.getAction();
        Log.i(TAG, "this is OwnCustomActivity");
        // 起動元URL取得＆分岐
        if (Intent.ACTION_VIEW.equals(action) ){ 
            Uri uri = intent.getData();            
            if (uri != null) {
                Log.v(TAG, "launched by scheme!");
                Log.v(TAG, "URL=" + uri.toString());
                // カスタムURLからの起動後処理はここに記入
            }
        }        

        // Called last, so the launch intent is inspected before the base activity's own setup
        // runs.
        super.onCreate(savedInstanceState);
    }
    
}
