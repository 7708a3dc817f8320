package com.welvirix.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.welvirix.service.Welvirix_Activity;
import com.welvirix.utils.Welvirix_Constants;

/**
 * Welvirix Java view layer.
 * This class is the root of the whole view engine on the Java side.
 * It is responsible to configure the web view and define the user interface in 
 * order to allow the user interact with the app.
 * 
 */
public class Welvirix_View extends Welvirix_Activity {
	
	/**
	 * Held statically, so each onCreate replaces the previous activity's web view, layout, button
	 * and manager; onDestroy releases them while they are still this activity's.
	 */
	protected static WebView mWebView = null;
	private static RelativeLayout layout = null;
	private static Welvirix_CustomCloseButton closeButtonView = null;
	
	private static int closeButtonWidth = 70;
	private static int closeButtonHeight = 50;
	
	private static Welvirix_ViewManager viewManager = null;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Get the requested view type
		int viewManagerID = super.getIntent().getExtras().getInt("GPC_VIEWMANAGER");
		viewManager = Welvirix_ViewManagerFactory.getManager( this, viewManagerID);
		
		//Initialize views
		Context currentContext = Welvirix_Constants.getServiceContext();
		
		//Prefer the service context, fall back to this activity
		if(currentContext == null){
			currentContext = this;
		}
		
	    // Service context is preferred so the web view outlives this activity's context where one
	    // is available.
	    mWebView = new WebView(currentContext);	
	    
	    closeButtonView = new Welvirix_CustomCloseButton(currentContext, closeButtonWidth, closeButtonHeight);
	    closeButtonView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				closeButtonView.setCloseActionMode();
				closeButtonView.invalidate();
				// Button redraws in its pressed state before the activity is backed out.
				onBackPressed();
			}	    	
	    });
	    
	    //Layout
	    layout = new RelativeLayout(this);
	    this.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));	    
	    layout.setFocusable(true);
	    layout.setFocusableInTouchMode(true);
	    
	    RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
	    		RelativeLayout.LayoutParams.MATCH_PARENT,
	    		RelativeLayout.LayoutParams.MATCH_PARENT);
	    mWebView.setLayoutParams(webViewParams);
	    layout.addView(mWebView);
	    
	    //Close button view
	    RelativeLayout.LayoutParams closeButtonViewParams = new RelativeLayout.LayoutParams(
	    		closeButtonWidth, 
	    		closeButtonHeight);
	    // Button is added after the web view so it draws on top, pinned to the top right with a 3
	    // px right margin.
	    closeButtonViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);   
	    closeButtonViewParams.setMargins(0, 0, 3, 0);
	    closeButtonView.setLayoutParams(closeButtonViewParams);	
	    layout.addView(closeButtonView);
	    
		//WebView webClient to display the custom view
	    viewManager.linkWebClientToView(mWebView);
		mWebView.setWebChromeClient(new WebChromeClient());
	    mWebView.setVerticalScrollBarEnabled(false);
	    
	    mWebView.clearHistory();
	    mWebView.clearFormData();
	    mWebView.setBackgroundColor(Color.parseColor("#524f4f")); //This color is when the page is opened

	    WebSettings webSettings = mWebView.getSettings();
	    webSettings.setJavaScriptEnabled(true); //HTML custom behaviour and dynamic content
	    webSettings.setAppCacheMaxSize(1048576L); //Set web cache capacity
	    webSettings.setAppCacheEnabled(true);
	    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
	    
	    // With no active network, cached pages are used even when stale rather than failing the
	    // request.
	    if (!isNetworkAvailable()) {
	    	webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	    }
	    
	    //Show the view	   
	    mWebView.setVisibility(View.VISIBLE);
	    closeButtonView.setVisibility(View.VISIBLE);
	    
	    //Web content
	    viewManager.onContentLoadingProcess(mWebView);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		if (layout != null && layout.getContext() == this) {
			mWebView.destroy();
			mWebView = null;
			layout = null;
			closeButtonView = null;
			viewManager = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// For Unity the call stack counter is raised on every back press, including ones from the
		// close button.
		if(Welvirix_Constants.getRunningSource() == Welvirix_Constants.RunningSource.UNITY){
			//Increase the call stack
			Welvirix_Constants.addStackCall();
			if(Welvirix_Constants.isDEBUG()){
				Log.d(Welvirix_LeaderboardViewManager.class.toString(), "Increasing call stack from close button action");
			}
		}
		
		viewManager.onCloseAction();
	}
	
	private boolean isNetworkAvailable(){
	    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
}
