/*
 * Gives a Unity game two Android services. Each is entered through a static method that takes the
 * current Activity and runs its work on the UI thread. clipboard copies a string as plain text.
 * soundState asks AudioManager whether music is playing and returns the answer to Unity as a
 * message. Each call creates a NativePlugin only to reach a private helper, and neither helper
 * reads instance fields.
 */
package unity.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.AudioManager;

import com.unity3d.player.UnityPlayer;

public class NativePlugin extends Activity
{
	// Copies the text to the clipboard on the UI thread
	public static void clipboard( final Activity activity, final String copyWord )
	{
	    // runOnUiThread runs the Runnable at once if called on the UI thread, and otherwise queues
	    // it there.
	    activity.runOnUiThread( new Runnable()
	    {
	        @Override
	        public void run()
	        {            
	        	ClipboardManager clipboardManager = ( ClipboardManager )activity.getSystemService( Context.CLIPBOARD_SERVICE );
	        	NativePlugin tNativePlugin = new NativePlugin();
	            tNativePlugin.copyToClipboard( clipboardManager, copyWord );
	        }
	    } );
	}
 
	@SuppressLint("NewApi")
	private void copyToClipboard( ClipboardManager clipboardManager, String copyWord )
	{       
		// set to clipboard
    	ClipData.Item item = new ClipData.Item( copyWord );
    	String[] mimeType = new String[]{ ClipDescription.MIMETYPE_TEXT_PLAIN };
        // "text_data" is only the clip's label; the single item is declared plain text.
        ClipData cd = new ClipData( new ClipDescription( "text_data", mimeType ), item );
        clipboardManager.setPrimaryClip( cd );
	}
	
	// Reports to Unity whether music is playing, on the UI thread
	public static void soundState( final Activity activity, final String objName, final String funcName )
	{
		// The answer comes back to Unity asynchronously through UnitySendMessage, not as a return
		// value.
		activity.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
		        NativePlugin tNativePlugin = new NativePlugin();
		        tNativePlugin.sendSoundStatus( activity, objName, funcName );
			}
		} );
	}
	
	@SuppressLint("NewApi")
    private void sendSoundStatus( Activity activity, String objName, String funcName )
    {
		// The AudioManager is looked up through the application context rather than the activity
		// itself.
		AudioManager tAm = ( AudioManager )activity.getApplicationContext().getSystemService( Context.AUDIO_SERVICE );
		boolean tIsMusicActive = tAm.isMusicActive();
		// UnitySendMessage carries only a string, so the flag arrives as "true" or "false" at
		// method funcName on GameObject objName.
		UnityPlayer.UnitySendMessage( objName, funcName, String.valueOf( tIsMusicActive ) );
    }
}
