package com.welvirix.view;

import android.webkit.WebView;

//======================================================================================================================

/**
 * Default view manager
 */
public class Welvirix_DefaultViewManager extends Welvirix_ViewManager {
	
	/**
	 * Every hook is a no-op, so a view built with this manager shows an empty web view and closing
	 * has no side effect.
	 */
	@Override
	protected void onContentLoadingProcess(WebView webView) {
		//There is no content to load
	}
	
	@Override
	protected void linkWebClientToView(WebView webView) {
		//There is no web client to link
	}
	
	@Override
	protected void onCloseAction() {
		//There is nothing to do
	}
}
