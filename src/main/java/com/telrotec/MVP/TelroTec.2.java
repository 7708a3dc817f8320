package com.telrotec.MVP;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;

/*
 * This Activity shows offers; it fills the offer click URLs with device
 * identifiers and animates the layout out when it is closed.
 */
public class TelroTec extends Activity implements View.OnClickListener{

	private ArrayList<Offer> data = new ArrayList<Offer>();
	private SecureRandom random = new SecureRandom();
	private String md5, mac, imei, androidID;				
	public String publisherID;						// Replaces [PUBLISHERID] in offer click URLs
	private RelativeLayout fanxpView;				// Root FanXP layout, animated out on exit
	private Context context;

	@Override
	public void onClick(View v) {
		int buttonId = v.getId();

		switch (buttonId){
		// Exit animation
		case 6000:
			// Slides the layout 2000 px down over one second. setFillAfter keeps it at the end
			// position instead of snapping back.
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 2000);
			animation.setDuration(1000);
			animation.setFillAfter(true);
			fanxpView.startAnimation(animation);
			break;
		default:
			break;
		}

		// Ids below 1990 are offer indexes: open the offer's click URL
		if(buttonId<1990){
			// Any view id below 1990 is taken as an index into data, so publisherID must be set
			// before an offer is clicked, because String.replace throws on a null replacement.
			String click = data.get(buttonId).getClick().trim();
			click = click.replace("[PUBLISHERID]", publisherID);
			// The id getters never return null; an unavailable id becomes "" and the placeholder
			// is simply removed.
			click = click.replace("[MAC]", mac);
			click = click.replace("[IMEI]", imei);
			click = click.replace("[ANDROIDID]", androidID);
			click = click.replace("[MD5]", md5);

			WebView web1 = new WebView(context);

			final class MyWebViewClient extends WebViewClient {

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					view.stopLoading();
					view.setVisibility(View.INVISIBLE);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
					// The single | evaluates every contains call, but the result is the same as
					// ||. Matching links are handed to an outside app through ACTION_VIEW; all
					// other links stay in this WebView.
					if (urlNewString.contains("play.google")|urlNewString.contains("market")|urlNewString.contains("tel:")|urlNewString.contains("youtube")) {
						Uri uri = Uri.parse(urlNewString);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						context.startActivity(intent);
					}
					else view.loadUrl(urlNewString);
					// Returning true stops the WebView from loading the URL by itself, so the else
					// branch has to load it.
					return true;
				}
			}

			// Configures webview 
			web1.getSettings().setGeolocationEnabled(true);
			web1.getSettings().setLoadWithOverviewMode(true);
			web1.getSettings().setUseWideViewPort(true);
			web1.getSettings().setBuiltInZoomControls(true);
			web1.setVerticalScrollBarEnabled(false);
			web1.setHorizontalScrollBarEnabled(false);
			web1.setWebViewClient(new MyWebViewClient());
			web1.loadUrl(click);

		}
	}

	// MAC address for the [MAC] placeholder, empty if unavailable
	private String getMAC(){
		String stMacAddress = ""; 
		try {
			stMacAddress  = ((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
			if(stMacAddress == null) stMacAddress = "";
		} catch (Exception e) {}
		return stMacAddress;
	}

	// Android ID for the [ANDROIDID] placeholder, empty if unavailable
	private String getAndroidID(){
		String stAndroidID = ""; 
		try {
			stAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if(stAndroidID == null) stAndroidID = "";
		} catch (Exception e) {}
		return stAndroidID;
	}

	// IMEI for the [IMEI] placeholder, empty if unavailable
	private String getIMEI(){
		String stIMEI = ""; 
		try {
			// Without phone permission this can throw; the catch returns "".
			stIMEI = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			if(stIMEI == null) stIMEI = "";
		} catch (Exception e) {}
		return stIMEI;
	}

	// Random token for the [MD5] placeholder (not an actual MD5 hash)
	private String rmd5() {
		// 130 random bits in base 32 give at most 26 characters (130 / 5). Leading zeros are
		// dropped, so the result can be shorter.
		return new BigInteger(130, random).toString(32);
	} 

	// Decode a Base64 string into a bitmap
	protected Bitmap setBase64Bitmap(String imageDataBytes){ 
		byte[] decodedString = Base64.decode(imageDataBytes, Base64.DEFAULT);
		// This returns null when the bytes are not a decodable image.
		Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
		return decodedByte;

	}  

	// Loads the offer list in the background
	private class BackProcess extends AsyncTask<Void,Void, Void>{
		@Override
		protected Void doInBackground(Void... arg0) {

			// On failure, data keeps its previous list, and dataLoaded still runs.
			try { data = getData();
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Void unused) {
			dataLoaded();
		}

		private ArrayList<Offer> getData() throws Exception{
			RssParserSax parser = new RssParserSax("https://offers.example/fanXP/getOfferList.php?so=android");
			ArrayList<Offer> messages=parser.parse();
			return messages;
		}
	} 

}
