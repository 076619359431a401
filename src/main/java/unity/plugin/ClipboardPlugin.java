/*
 * Copies a string to the Android system clipboard as plain text. initClipboard posts the work to
 * the UI thread, where it looks up the ClipboardManager and passes it with the text to
 * copyToClipboard. That method builds a single-item ClipData and sets it as the primary clip.
 */
package unity.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardPlugin extends Activity {
	// Copies the text to the clipboard on the UI thread
	public static void initClipboard( final Activity activity, final String copyWord ) {
	    activity.runOnUiThread( new Runnable() {
	        @Override
	        public void run() {            
	        	ClipboardManager clipboardManager = ( ClipboardManager )activity.getSystemService( Context.CLIPBOARD_SERVICE );
	        	// copyToClipboard reads no instance fields, so a new instance serves only to reach
	        	// the private method.
	        	ClipboardPlugin tClipboard = new ClipboardPlugin();
	            tClipboard.copyToClipboard( clipboardManager, copyWord );
	        }
	    } );
	}
 
	/**
	 * Suppresses Lint's API-level check for the clipboard classes used below.
	 */
	@SuppressLint("NewApi")
	private void copyToClipboard( ClipboardManager clipboardManager, String copyWord ) {       
		// set to clipboard
    	ClipData.Item item = new ClipData.Item( copyWord );
    	String[] mimeType = new String[]{ ClipDescription.MIMETYPE_TEXT_PLAIN };
        // "text_data" only labels the clip; the MIME array marks its single item as plain text.
        ClipData cd = new ClipData( new ClipDescription( "text_data", mimeType ), item );
        clipboardManager.setPrimaryClip( cd );
	}
}
