/*
 * Fetches leaderboard HTML on a background thread and shows it in the activity's web view, falling
 * back to a cached copy or a bundled error page. onContentLoadingProcess reads the id and schema
 * from the activity's intent and starts LBContentUpdateTask, whose background step calls
 * getHTMLContentFromServer and whose UI step calls loadHTMLInWebView. getHTMLContentFromServer
 * sets localLoad on the background thread, and loadHTMLInWebView reads it later to choose the
 * content source. The web client rerun the task when the page returns to the bundled asset folder,
 * and on load errors it switches to local content; both use the last recorded id and schema.
 */
package com.welvirix.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.api.get.Welvirix_GetHierarchyLeaderboardByIdCall;
import com.welvirix.api.get.Welvirix_GetNearestLeaderboardByIdCall;
import com.welvirix.error.Welvirix_NotInitializationException;
import com.welvirix.service.Welvirix_UnityJavaFacade;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.utils.Welvirix_Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

//======================================================================================================================

/**
 * Leaderboard view manager.
 * 
 */
public class Welvirix_LeaderboardViewManager extends Welvirix_ViewManager {
	
	private static String mime = "text/html";
	private static String encoding = "UTF-8";
	
	/**
	 * SharedPreferences key under which the last page loaded from the server is stored.
	 */
	private static String gpcCACHEDHTMLTAG = "CACHEHTMLKEY";
	/**
	 * Default passed to getString, so getting it back means nothing is cached.
	 */
	private static String gpcCACHEDHTMLNOTEXIST = "";
	
	/**
	 * An id of -1 switches the request to the nearest-leaderboard call keyed by schema.
	 */
	private static final int GPCUNKNOWN = -1;
	
	private int leaderboardId = 0;
	private int leaderboardSchema = 0;
	/**
	 * True when content must come from the cache or the bundled assets instead of a fresh server
	 * response.
	 */
	private boolean localLoad;
	/**
	 * Set just before each loadDataWithBaseURL so that onPageStarted lets that load through.
	 */
	private boolean firstLoad;
	
	/**
	 * Last id and schema sent to the server; the web client reuses them to fetch again.
	 */
	private int lastLeaderboardId;
	private int lastLeaderboardSchema;
	
	private Welvirix_View currentWelvirixView;
	
	/**
	 * Constructor.
	 * 
	 * @param currentWelvirixView Actual Welvirix view instance.
	 */
	public Welvirix_LeaderboardViewManager(Welvirix_View currentWelvirixView){
		this.currentWelvirixView = currentWelvirixView;
	}
	
	@Override
	protected void linkWebClientToView(final WebView webview) {
		webview.setWebViewClient(new WebViewClient(){
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
		        if(Welvirix_Constants.isDEBUG()){
		        	Log.d(	Welvirix_LeaderboardViewManager.class.toString(), 
							"Loading web: " + url + " [FirstLoad: " + (firstLoad ? "TRUE" : "FALSE") + "]" + 
							" [LocalLoad: " + (localLoad ? "TRUE" : "FALSE") + "]"	);
		        }
		        
		        // The first page start after onPostExecute is the content load itself; clearing
		        // the flag makes later starts count as navigations.
		        if(firstLoad){
		        	firstLoad = false;
		        }
		        else if(url.compareTo("file:///android_asset/welvirix_www/") == 0){
		        	webview.stopLoading();
			        webview.clearView();

			        //Workaround to ignore all page that was loaded and 
			        // try to go back in the history in order 
			        // to go to the correct page
			        if(webview.canGoBack()){
			        	webview.goBack();
			        }
		        	
		        	new LBContentUpdateTask().execute(	lastLeaderboardId, lastLeaderboardSchema, webview);
		        }
		        
		    }			
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if(Welvirix_Constants.isDEBUG()){
					Log.d(	Welvirix_LeaderboardViewManager.class.toString(), 
							"failed: " + failingUrl + ", error code: " + errorCode + " [" + description + "]"	);
				}
				
				webview.stopLoading();
		        webview.clearView();

		        //Workaroudn to ignore all page that was loaded and
		        // try to go back in the history in order 
		        // to go to the correct page
		        if(webview.canGoBack()){
		        	webview.goBack();
		        }
		        
				// Forcing local mode makes loadHTMLInWebView ignore its null html and use the
				// cache or the error page.
				localLoad = true;
				
				if(Welvirix_Constants.isDEBUG()){
					Log.d(	Welvirix_LeaderboardViewManager.class.toString(), 
							"Loading web from error event: "
									 + "[FirstLoad: " + (firstLoad ? "TRUE" : "FALSE") + "]" + 
									 " [LocalLoad: " + (localLoad ? "TRUE" : "FALSE") + "]"	);
				}
				
				loadHTMLInWebView(null, webview);
				
				super.onReceivedError(webview, errorCode, description, failingUrl);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {	
				boolean result = false;
				
				if(Welvirix_Constants.isDEBUG()){
					Log.d(	Welvirix_LeaderboardViewManager.class.toString(), 
							"shouldOverrideUrlLoading: Checking url: " + url	);
				}
				
				try{					
					// A parse failure lands in the catch, leaving result false so the web view
					// loads the URL itself.
					Uri uri = Uri.parse(url);
					String keyValue = uri.getQueryParameter("gpcview");
					
					//Unless the link asks to stay in the app, open it in an external viewer
					if(keyValue == null || !keyValue.equalsIgnoreCase("inapp")){
						Intent browse = new Intent( Intent.ACTION_VIEW, uri);				
						currentWelvirixView.startActivity(browse);
						
						// Returning true stops the web view from loading the URL; a link with
						// gpcview=InApp still stays in the view, since the match ignores case.
						result = true;
					}
				}
				catch(Exception e){
					if(Welvirix_Constants.isDEBUG()){
						e.printStackTrace();
					}
				}
				
				return result;
			}
		});
	}
	
	@Override
	protected void onContentLoadingProcess(WebView webView) {
		localLoad = false;
		// Bundle.getInt returns 0 for a missing key, so absent extras mean id 0 and schema 0.
		leaderboardId = currentWelvirixView.getIntent().getExtras().getInt("GPC_LBIDPARAM");
		leaderboardSchema = currentWelvirixView.getIntent().getExtras().getInt("GPC_LBSCHEMAPARAM");
		
		//HTML
		new LBContentUpdateTask().execute(	leaderboardId, leaderboardSchema, webView);
	}
	
	/**
	 * Runs on the task's background thread. It returns null whenever localLoad ends up true, and
	 * the caller relies on that flag, not on the null.
	 */
	private String getHTMLContentFromServer(int leaderboardId, int leaderboardSchema){
		String html = null;
		
		if(Welvirix_Constants.isDEBUG()){
			Log.d(	Welvirix_LeaderboardViewManager.class.toString(), 
					"Enter in getHTMLContentFromServer with id: " + leaderboardId + " and schema: " + leaderboardSchema );
		}
		
		// Recorded before the call so that retries from the web client repeat this request even if
		// it fails.
		lastLeaderboardId = leaderboardId;
		lastLeaderboardSchema = leaderboardSchema;
		
		if(Welvirix_Constants.isDEBUG()){
			Log.d(Welvirix_LeaderboardViewManager.class.toString(), "Trying to launch the Welvirix web view");
		}
		
		try{
			// Cleared first so a failure from an earlier request does not force local content now.
			localLoad = false;
		
			//Trying to call the Welvirix web service
			if(Welvirix_Constants.isServiceActive()){
				// For example, id 12 fetches that leaderboard's hierarchy, while id -1 fetches the
				// nearest leaderboard for the given schema.
				if(leaderboardId != GPCUNKNOWN){
					Welvirix_GetHierarchyLeaderboardByIdCall call = new Welvirix_GetHierarchyLeaderboardByIdCall();
					
					html = call.runCall(leaderboardId, Welvirix_GetCall.Format.HTML);
				}
				else{
					Welvirix_GetNearestLeaderboardByIdCall call = new Welvirix_GetNearestLeaderboardByIdCall();
					html = call.runCall(leaderboardSchema, Welvirix_GetCall.Format.HTML);
				}
		    }
			else{	
				// The exception is only built and printed in debug builds, never thrown; the
				// method just switches to local content.
				Welvirix_NotInitializationException e = new Welvirix_NotInitializationException("Leaderboard view");
				
				if(Welvirix_Constants.isDEBUG()){
					e.printStackTrace();
				}
				
				localLoad = true;
			}
		} catch (Exception e) {
			//Call error: fall back to local content
			localLoad  = true;
			
			if(Welvirix_Constants.isDEBUG()){
				e.printStackTrace();
			}
		}
		
		return html;
	}
	
	/**
	 * Picks one of three sources: the fresh server HTML, which is also cached, with the server
	 * base URL; the cached HTML with the server base URL; or the bundled error page with the asset
	 * base URL. The base URL is what relative links in the page resolve against.
	 */
	private void loadHTMLInWebView(String html, WebView webView){
		if(Welvirix_Constants.isDEBUG()){
			Log.d(Welvirix_LeaderboardViewManager.class.toString(), "Enter in loadHTMLInWebView: " + html);
		}
		
		String baseURL = null;
		String htmlResult = null;
		
		SharedPreferences pref =
    			Welvirix_Constants.getServiceContext().
    				getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE);
        
		//Valid web browse case
		if(!this.localLoad){
			if(Welvirix_Constants.isDEBUG()){
				Log.d(Welvirix_LeaderboardViewManager.class.toString(), "Getting leaderboard from server");
			}
			
			baseURL = Welvirix_Constants.getServerUrl();
			htmlResult = html;
			
			//Save the HTML in cache
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(gpcCACHEDHTMLTAG, html);
			// commit writes synchronously, so the cache is updated before the page is shown.
			editor.commit();
		}		
		//there was an error, try to load cached HTML or the default HTML page
		else{
			String cachedHTML = pref.getString(gpcCACHEDHTMLTAG, gpcCACHEDHTMLNOTEXIST);
			
			//If the is not cached HTML
			if(cachedHTML.compareTo(gpcCACHEDHTMLNOTEXIST) == 0){				
				if(Welvirix_Constants.isDEBUG()){
					Log.d(Welvirix_LeaderboardViewManager.class.toString(), "Getting local default leaderboard");
				}
				
				// Serving the error page from the asset folder lets its relative resources load,
				// and it is the URL that onPageStarted watches for.
				baseURL = "file:///android_asset/welvirix_www/";
				
				InputStream in;
				try {
					in = Welvirix_Constants.getServiceContext().getAssets().open("welvirix_www/errorpage.html");
					htmlResult = Welvirix_Utils.convertStreamToString(in);
				} catch (IOException e) {
					// If the asset cannot be read, an empty page is shown.
					htmlResult = "";
					if(Welvirix_Constants.isDEBUG()){
						e.printStackTrace();
					}
				}
			}
			//There is a cached HTML
			else{
				if(Welvirix_Constants.isDEBUG()){
					Log.d(Welvirix_LeaderboardViewManager.class.toString(), "Getting cached leaderboard");
				}
				
				// The cached page came from the server, so its relative links still resolve
				// against the server.
				baseURL = Welvirix_Constants.getServerUrl();
				htmlResult = cachedHTML;
			}
		}
	    
		if(Welvirix_Constants.isDEBUG()){
			Log.d(Welvirix_LeaderboardViewManager.class.toString(), "[AsyncTask_onPostExecute] Html: " + html);
		}
		
		//load the html content with base URL concerning the loaded html content
	    webView.loadDataWithBaseURL(baseURL, htmlResult, mime, encoding, null);
	}
	
	/**
	 * Async task to load an external URL to get the HTML Leaderboards
	 */
	private class LBContentUpdateTask extends AsyncTask<Object, Void, ArrayList<Object>> {
		
		/**
		 * Shown for the whole fetch and dismissed once the content has been handed to the web
		 * view.
		 */
		private ProgressDialog mProgressDialog;
		 
        @Override
        protected void onPreExecute() {
             mProgressDialog = new ProgressDialog(currentWelvirixView);
             mProgressDialog.setMessage("Loading...");
             mProgressDialog.show();
         }
		
		@Override
		protected ArrayList<Object> doInBackground(Object... params) {
			// Parameters arrive in the order both execute calls use: Integer id, Integer schema,
			// WebView.
			int leaderboardId = (Integer) params[0];
			int leaderboardSchema = (Integer) params[1];
			WebView webView = (WebView) params[2];
			
			String html = getHTMLContentFromServer(leaderboardId, leaderboardSchema);
			
			//structure to pass values to post execute
			ArrayList<Object> returnedValues = new ArrayList<Object>();
			// Index 0 is the HTML and index 1 is the web view; onPostExecute reads them back by
			// these positions.
			returnedValues.add(html);
			returnedValues.add(webView);
			
			return returnedValues;
		}
		
		@Override
		protected void onPostExecute(ArrayList<Object> successValues) {
			String htmlContent = (String) successValues.get(0);
			
			WebView webView = (WebView) successValues.get(1);
			
			//The next time the page will be loaded, the web adds a page to the history...
	        // so it's necessary to update this value.
	        firstLoad = true;
			
			loadHTMLInWebView(htmlContent, webView);
			
			 // Dismissed only after loadDataWithBaseURL has been queued, so the dialog covers the
			 // whole switch of content.
			 mProgressDialog.dismiss();
		}
		
	}
	
	@Override
	protected void onCloseAction() {
		// Only under Unity is the close forwarded as a dashboard-close event; otherwise closing
		// does nothing here.
		if(Welvirix_Constants.getRunningSource() == Welvirix_Constants.RunningSource.UNITY){
			Welvirix_UnityJavaFacade.sendCloseDashboardEvent();
		}
	}
	
}
