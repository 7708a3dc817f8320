/*
 * Fetches a voting leaderboard as HTML on a background task and shows it in a WebView. When the
 * server cannot be used, it falls back to a cached copy or to a bundled error page.
 * onContentLoadingProcess reads the leaderboard id and schema from the activity's intent and
 * starts LBContentUpdateTask. That task calls getHTMLContentFromServer off the UI thread, then
 * calls loadHTMLInWebView on it. The fetch sets localLoad when the server path fails,
 * loadHTMLInWebView reads it to pick server HTML or the fallback, and the WebView client reuses
 * the last id and schema to fetch again.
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
import com.welvirix.api.get.Welvirix_GetHierarchyVotingLeaderboardByIdCall;
import com.welvirix.api.get.Welvirix_GetNearestVotingLeaderboardByIdCall;
import com.welvirix.error.Welvirix_NotInitializationException;
import com.welvirix.service.Welvirix_UnityJavaFacade;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.utils.Welvirix_Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Generate the HTML code related to the voting leaderboard based on the
 * registered parameters and display it in the webView.
 */
public class Welvirix_VotingLeaderboardViewManager extends Welvirix_ViewManager {

	// Field -------------------------------------------------------
	private static final int GPCUNKNOWN = -1;
	private static String mime = "text/html";
	private static String encoding = "UTF-8";
	/**
	 * Preference key under which the last server HTML is stored; the empty-string constant below
	 * is the default read back when nothing is stored, and matching it means there is no cache.
	 */
	private static String gpcCACHEDHTMLTAG = "CACHEHTMLKEY";
	private static String gpcCACHEDHTMLNOTEXIST = "";

	private Welvirix_View currentWelvirixView;
	/**
	 * Set true just before each loadDataWithBaseURL, so onPageStarted skips the page start that
	 * this load causes.
	 */
	private boolean firstLoad;
	/**
	 * True when the page must come from the cache or the bundled error page instead of the server;
	 * each fetch clears it and sets it again on failure.
	 */
	private boolean localLoad;
	/**
	 * A value of -1 selects the nearest-by-schema lookup instead of the by-id lookup.
	 */
	private int leaderboardId = 0;
	private int leaderboardSchema = 0;
	/**
	 * Together with lastLeaderboardSchema, records the last fetch so that onPageStarted can repeat
	 * it.
	 */
	private int lastLeaderboardId;

	private int lastLeaderboardSchema;

	// Constructor --------------------------------------------------
	public Welvirix_VotingLeaderboardViewManager(Welvirix_View welvirixView) {

		currentWelvirixView = welvirixView;

	}

	// Methods -----------------------------------------------------
	@Override
	protected void linkWebClientToView(WebView webView) {

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				if (Welvirix_Constants.isDEBUG()) {
					Log.d(Welvirix_LeaderboardViewManager.class.toString(),
							"Loading web: " + url + " [FirstLoad: "
									+ (firstLoad ? "TRUE" : "FALSE") + "]"
									+ " [LocalLoad: "
									+ (localLoad ? "TRUE" : "FALSE") + "]");
				}

				// The first page start after a load only clears the flag. A later start at the
				// bundled asset base URL is stopped, the view steps back if it can, and the last
				// id and schema are fetched again.
				if (firstLoad) {
					firstLoad = false;
				} else if (url
						.compareTo("file:///android_asset/welvirix_www/") == 0) {
					webView.stopLoading();
					webView.clearView();

					if (webView.canGoBack()) {
						webView.goBack();
					}

					new LBContentUpdateTask().execute(lastLeaderboardId,
							lastLeaderboardSchema, webView);
				}

			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				if (Welvirix_Constants.isDEBUG()) {
					Log.d(Welvirix_VotingLeaderboardViewManager.class
							.toString(), "failed: " + failingUrl + ", "
							+ "error code: " + errorCode + " " + "["
							+ description + "]");
				}

				webView.stopLoading();
				webView.clearView();

				if (webView.canGoBack()) {
					webView.goBack();
				}

				// Forcing the local path means loadHTMLInWebView ignores the null HTML passed
				// below. It shows the cached copy or the error page and stores nothing.
				localLoad = true;

				if (Welvirix_Constants.isDEBUG()) {
					Log.d(Welvirix_VotingLeaderboardViewManager.class
							.toString(),
							"Loading web from error event: [FirstLoad: "
									+ (firstLoad ? "TRUE" : "FALSE") + "]"
									+ " [LocalLoad: "
									+ (localLoad ? "TRUE" : "FALSE") + "]");
				}

				// Calling cached version
				loadHTMLInWebView(null, webView);

				super.onReceivedError(webView, errorCode, description,
						failingUrl);

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				if (Welvirix_Constants.isDEBUG()) {
					Log.d(Welvirix_VotingLeaderboardViewManager.class
							.toString(), "shouldOverrideUrlLoading: "
							+ "Checking url: " + url);
				}

				// Returns true for any URL without gpcview=inapp (case ignored) and hands it to
				// another app through ACTION_VIEW. In-app URLs, and any parse or launch failure,
				// return false, so the WebView loads them itself.
				boolean ret = false;

				try {
					// Parse the url
					Uri uri = Uri.parse(url);

					// Get the "gpcview" parameter
					String gpcViewParameter = uri
							.getQueryParameter("gpcview");

					// If the url is not meant to be opened in the application
					if ((gpcViewParameter == null)
							|| (!gpcViewParameter
									.equalsIgnoreCase("inapp"))) {
						// Open the url in the external browser (or any
						// application that can handle the associated uri)
						Intent urlIntent = new Intent(Intent.ACTION_VIEW, uri);
						currentWelvirixView.startActivity(urlIntent);

						ret = true;
					}
				} catch (Exception e) {

					if (Welvirix_Constants.isDEBUG()) {
						e.printStackTrace();
					}

				}

				return ret;
			}
		});
	}

	@Override
	protected void onContentLoadingProcess(WebView webView) {

		// A missing extra reads as 0 from getInt and is used as a real id, since only -1 selects
		// the schema lookup.
		localLoad = false;

		// Extract the leaderboard id param
		leaderboardId = this.currentWelvirixView.getIntent().getExtras()
				.getInt("GPC_LBIDPARAM");
		// Extract the leaderboard schema param
		leaderboardSchema = this.currentWelvirixView.getIntent().getExtras()
				.getInt("GPC_LBSCHEMAPARAM");

		// The network call runs off the UI thread inside the task.
		new LBContentUpdateTask().execute(leaderboardId, leaderboardSchema,
				webView);

	}

	/**
	 * Runs on the background thread and returns the server HTML, or null when the service is
	 * inactive or the call throws; in those cases localLoad ends true. The id and schema are
	 * recorded first, so even a failed fetch can be retried from onPageStarted.
	 */
	private String getHTMLContentFromServer(int leaderboardId,
			int leaderboardSchema) {
		String result = null;

		if (Welvirix_Constants.isDEBUG()) {
			Log.d(Welvirix_VotingLeaderboardViewManager.class.toString(),
					"Enter in getHTMLContentFromServer with id: "
							+ leaderboardId + " and schema: "
							+ leaderboardSchema);
		}

		// Update the last processed content ids
		lastLeaderboardId = leaderboardId;
		lastLeaderboardSchema = leaderboardSchema;

		if (Welvirix_Constants.isDEBUG()) {
			Log.d(Welvirix_VotingLeaderboardViewManager.class.toString(),
					"Trying to launch the Welvirix web view");
		}

		// Example: id 12 runs the hierarchy lookup with 12; id -1 with schema 3 runs the nearest
		// lookup with 3 and ignores the id.
		try {
			// Reset the local load flag
			localLoad = false;

			// Check if the service is running
			if (Welvirix_Constants.isServiceActive()) {
				// Check the leaderboard id supplied
				if (leaderboardId != Welvirix_VotingLeaderboardViewManager.GPCUNKNOWN) {
					// Create the leaderboard call
					Welvirix_GetHierarchyVotingLeaderboardByIdCall getLeaderboardCall = new Welvirix_GetHierarchyVotingLeaderboardByIdCall();

					// Get the leaderboard information
					result = getLeaderboardCall.runCall(leaderboardId,
							Welvirix_GetCall.Format.HTML);
				} else {
					// Create the leaderboard call
					Welvirix_GetNearestVotingLeaderboardByIdCall getLeaderboardCall = new Welvirix_GetNearestVotingLeaderboardByIdCall();

					// Get the leaderboard information
					result = getLeaderboardCall.runCall(leaderboardSchema,
							Welvirix_GetCall.Format.HTML);
				}
			} else {
				// The exception is built only for debug output and is not thrown.
				Welvirix_NotInitializationException noInitEx = new Welvirix_NotInitializationException(
						"voting leaderboard view");

				if (Welvirix_Constants.isDEBUG()) {
					noInitEx.printStackTrace();
				}

				localLoad = true;
			}
		} catch (Exception e) {
			localLoad = true;

			if (Welvirix_Constants.isDEBUG()) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Load and display html page in a webView
	 * 
	 * @param html
	 *            html code to show
	 * @param webView
	 *            webView where code is to be shown
	 */
	private void loadHTMLInWebView(String html, WebView webView) {
		// Local log
		if (Welvirix_Constants.isDEBUG()) {
			Log.d(Welvirix_VotingLeaderboardViewManager.class.toString(),
					"Enter in loadHTMLInWebView: " + html);
		}

		// Get the preferences object
		SharedPreferences sp = Welvirix_Constants.getServiceContext()
				.getSharedPreferences(
						Welvirix_Constants.GPCSHAREDPREFS,
						Context.MODE_PRIVATE);

		// Get the base url
		String baseURL;
		String htmlData;
		// Server path: shows the given HTML against the server base URL and stores it as the
		// cache. Local path: shows the stored HTML if there is any. Otherwise it shows the bundled
		// errorpage.html against the asset base URL, or an empty page if that asset cannot be
		// read.
		if (!localLoad) {
			if (Welvirix_Constants.isDEBUG()) {
				Log.d(Welvirix_VotingLeaderboardViewManager.class.toString(),
						"Getting leaderboard from server");
			}

			baseURL = Welvirix_Constants.getServerUrl();
			htmlData = html;

			// Save the caching information
			SharedPreferences.Editor spe = sp.edit();

			// Put the html content in the preferences object
			spe.putString(
					Welvirix_VotingLeaderboardViewManager.gpcCACHEDHTMLTAG,
					html);

			// Commit changes
			spe.commit();
		} else {
			// Check if there is a cached value
			String cachedHTML = sp
					.getString(
							Welvirix_VotingLeaderboardViewManager.gpcCACHEDHTMLTAG,
							Welvirix_VotingLeaderboardViewManager.gpcCACHEDHTMLNOTEXIST);

			// A stored empty string is treated the same as no cache, because it equals the
			// default.
			if (cachedHTML
					.compareTo(Welvirix_VotingLeaderboardViewManager.gpcCACHEDHTMLNOTEXIST) == 0) {

				if (Welvirix_Constants.isDEBUG()) {
					Log.d(Welvirix_VotingLeaderboardViewManager.class
							.toString(),
							"Getting local default leaderboard");
				}

				// onPageStarted watches for this base URL to trigger a fresh fetch.
				baseURL = "file:///android_asset/welvirix_www/";

				try {
					// Get the local contents
					InputStream is = Welvirix_Constants.getServiceContext()
							.getAssets()
							.open("welvirix_www/errorpage.html");

					// Load them as a string
					htmlData = Welvirix_Utils.convertStreamToString(is);
				} catch (IOException e) {
					htmlData = "";

					if (Welvirix_Constants.isDEBUG()) {
						e.printStackTrace();
					}
				}
			} else {
				if (Welvirix_Constants.isDEBUG()) {
					Log.d(Welvirix_VotingLeaderboardViewManager.class
							.toString(), "Getting cached leaderboard");
				}

				baseURL = Welvirix_Constants.getServerUrl();
				htmlData = cachedHTML;
			}
		}

		// Local log
		if (Welvirix_Constants.isDEBUG()) {
			Log.d(Welvirix_VotingLeaderboardViewManager.class.toString(),
					"[AsyncTask_onPostExecute] Html: " + html);
		}

		// Load the html content
		webView.loadDataWithBaseURL(baseURL, htmlData,
				Welvirix_VotingLeaderboardViewManager.mime,
				Welvirix_VotingLeaderboardViewManager.encoding, null);
	}

	/**
	 * Parameters must be an Integer id, an Integer schema and a WebView, in that order. The result
	 * list carries the HTML and then the WebView, so onPostExecute can load the page on the UI
	 * thread. A progress dialog stays up from start to finish.
	 */
	private class LBContentUpdateTask extends
			AsyncTask<Object, Void, ArrayList<Object>> {

		// Fields ----------------------------------------------------
		private ProgressDialog mProgressDialog;

		// Overridden methods ----------------------------------------
		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(currentWelvirixView);
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.show();
		}

		@Override
		protected ArrayList<Object> doInBackground(Object... params) {
			// Extract parameters
			int leaderboardId = (Integer) params[0];
			int leaderboardSchema = (Integer) params[1];
			WebView webView = (WebView) params[2];

			// Load the contents
			String htmlContent = getHTMLContentFromServer(leaderboardId,
					leaderboardSchema);

			ArrayList<Object> returnedValues = new ArrayList<Object>();
			returnedValues.add(htmlContent);
			returnedValues.add(webView);

			return returnedValues;
		}

		@Override
		protected void onPostExecute(ArrayList<Object> successValues) {
			String htmlContent = (String) successValues.get(0);
			WebView webView = (WebView) successValues.get(1);

			// Set before loading so the page start this load causes is ignored once.
			firstLoad = true;
			loadHTMLInWebView(htmlContent, webView);

			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onCloseAction() {

		// The close is reported through the facade only when the code runs under Unity.
		if (Welvirix_Constants.getRunningSource() == Welvirix_Constants.RunningSource.UNITY) {
			Welvirix_UnityJavaFacade.sendCloseDashboardEvent();
		}
	}
}
