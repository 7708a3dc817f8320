package com.welvirix.view;

import android.webkit.WebView;

//======================================================================================================================

/**
 * This abstract class defines how a view manager should be designed
 * to response to some Native view framework events
 * 
 */
public abstract class Welvirix_ViewManager {
	
	/**
	 * Load the HTML content or URL in the web view.
	 * 
 	 * @param webView HTML web view.
	 */
	protected abstract void onContentLoadingProcess(WebView webView);
	
	/**
	 * Associate a web view client.
	 * 
	 * @param webView Associated web view client.
	 */
	protected abstract void linkWebClientToView(WebView webView);
	
	/**
	 * Define the event behaviour of the close button event.
	 * 
	 */
	protected abstract void onCloseAction();
}
