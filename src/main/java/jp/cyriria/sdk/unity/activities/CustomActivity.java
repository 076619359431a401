/*
 * Main Unity activity that adds a back-key hook, push launch detection on resume and delivery of
 * file chooser results. A back key press calls the static onClickBackKeyListener and is still
 * passed on to the default handling. onNewIntent replaces the stored intent, so onResume can read
 * the push extras of the latest launch and hand them to CyririaUnityGCMIntentService. A
 * FILECHOOSER_RESULTCODE result is delivered once to mUploadMessage and the callback is then
 * cleared.
 */
package jp.cyriria.sdk.unity.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.ValueCallback;

import jp.cyriria.sdk.unity.services.CyririaUnityGCMIntentService;
import jp.cyriria.unity.plugin.OnClickBackKeyListener;

public class CustomActivity extends AbstractUnityActivity implements MediaPlayer.OnCompletionListener{
	
	/**
	 * Static, so whichever listener was set last receives back presses for any instance.
	 */
	public static OnClickBackKeyListener onClickBackKeyListener;
	private static String TAG = "jp.cyriria.sdk.unity.CustomActivity";


	/**
	 * Points at the most recently created instance; onCreate overwrites it on each creation.
	 */
	public static Activity instance;
	public final static int FILECHOOSER_RESULTCODE = 1;
	/**
	 * Assigned outside this class before a file chooser starts; onActivityResult uses it once and
	 * sets it to null.
	 */
	public ValueCallback<Uri> mUploadMessage;
    IntentFilter gcmFilter; 
	private boolean isPushLaunch = false;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Log.i("Java", "onCreate called with currentActivity = " + this);
		
		instance = this;
		
	}
	
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		Log.d("Unity", "onCompletion");
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			
			switch(event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK:
					Log.d("Unity", "ClickBackKey");
					if(onClickBackKeyListener != null){
						onClickBackKeyListener.OnClickBackKey();
					}
					break;
			}
		}
		// The key event always continues to the default handling, so the listener observes the
		// back press without consuming it.
		return super.dispatchKeyEvent(event);
		
	}
	
	@Override protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Without setIntent, getIntent in onResume would still return the original launch intent
		// and miss push extras that arrived later.
		setIntent(intent);
	}
	
	@Override 
	public void onResume() {
		super.onResume();
		
		Intent i = getIntent();
		String message = i.getStringExtra("message");
		String payload = i.getStringExtra("payload");
		
		Log.i(TAG, "message: " + message);
		Log.i(TAG, "payload: " + payload);
		// The push handler is called only when both message and payload extras are present; the
		// message is then dropped so a later resume with the same intent is a normal one.
		if (message != null && payload != null && !isPushLaunch) {
			Log.i(TAG, "Resume via Push Notification");
			i.removeExtra("message");
			CyririaUnityGCMIntentService.callPushHandler(message, payload, "DidLaunchFromRemoteNotification");
		} else {
			isPushLaunch = false;
			Log.i(TAG, "Normal Application Resume");
		}
	}
	
	@Override 
	protected void onActivityResult(
		int requestCode, 
		int resultCode, 
		Intent intent) {
		
		Log.i("Java", "onActivityResult called with currentActivity = " + this);

        // Results for other request codes are ignored here.
        if (requestCode==FILECHOOSER_RESULTCODE)
        {
            if (null == mUploadMessage) return;
            // Example: a cancelled chooser or a null intent delivers null, and an OK result
            // delivers the chosen file's Uri.
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
		
	}
}
