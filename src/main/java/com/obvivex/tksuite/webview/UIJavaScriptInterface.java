/*
 * Lets page scripts call back into the activity. An unhandled back press sends the whole task to
 * the background, and a page-load notice makes the WebViewManager reapply its current tab.
 */
package com.obvivex.tksuite.webview;

import android.app.Activity;
import android.webkit.JavascriptInterface;

public class UIJavaScriptInterface {

	private Activity activity;
	private WebViewManager manager;

	public UIJavaScriptInterface(WebViewManager manager, Activity activity) {
		this.activity = activity;
		this.manager = manager;
	}

	@JavascriptInterface
	public void backButtonHandled(boolean handled) {
		if(!handled) {
			activity.moveTaskToBack(true);
		}
	}
	
	@JavascriptInterface
	public void onLoaded() {		
		// JavaScript interface calls arrive off the UI thread, and refresh loads URLs into a
		// WebView, so it is posted to the UI thread.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				manager.refresh();
			}
		});
	}

}
