/*
 * Connects Unity's store calls to the Play billing service. SetNotificationObject and AddProductId
 * come first; FetchProducts binds, and once connected FetchTask loads product details and owned
 * purchases in the background, then publishes them on the main thread and marks the object ready.
 * PurchaseProduct opens the store's screen; handleActivityResult checks the signed result, records
 * the purchase token and sends the success or failure message. Purchased products wait in
 * insertion order until ConsumeProduct succeeds. Clear unbinds and resets everything.
 */
package com.valtavo.BeALegendFootball;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.unity3d.player.UnityPlayer;
import com.valtavo.BeALegendFootball.util.Base64;
import com.valtavo.BeALegendFootball.util.LogTrace;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Google Play in-app billing (version 3) for the StoreKit calls of AndroidLibrary. Purchase results
 * go to the notification object through UnityPlayer.UnitySendMessage with the product id.
 */
public class InAppBilling
{
	/**
	 * Billing API version passed to every service call.
	 */
	static final int API_VERSION = 3;
	/**
	 * Request code for the purchase screen; handleActivityResult ignores results carrying any
	 * other code.
	 */
	static final int RC_PURCHASE = 10001;
	static final String ITEM_TYPE = "inapp";

	/**
	 * Name of the Unity object that receives purchase results, and the names of its success and
	 * failure methods.
	 */
	String sObject;
	String sCallbackSuccess;
	String sCallbackFail;

	Context mContext;
	String mPublicKey;
	/**
	 * Null until the service connects, and again after a disconnect or Clear. A purchase started
	 * then fails inside the try, and the failure message is sent.
	 */
	IInAppBillingService mService;
	ServiceConnection mConnection;
	ArrayList<String> mProductIds = new ArrayList<String>();
	HashMap<String, JSONObject> mProducts = new HashMap<String, JSONObject>();
	// Purchased products not consumed yet: product id -> purchase token
	LinkedHashMap<String, String> mWaitingConsume = new LinkedHashMap<String, String>();
	/**
	 * Becomes true once FetchTask ends, even if fetching failed and nothing was loaded.
	 */
	boolean bReady = false;
	/**
	 * The product id of the latest purchase, used in the failure message when the result data
	 * cannot be read.
	 */
	String sPurchasing;

	public void SetNotificationObject(String obj_name, String purchase_success_callback, String purchase_fail_callback)
	{
		sObject = obj_name;
		sCallbackSuccess = purchase_success_callback;
		sCallbackFail = purchase_fail_callback;
	}

	public void AddProductId(String product_id)
	{
		mProductIds.add(product_id);
	}

	/**
	 * Binds to the store; once connected the product details and the owned, unconsumed purchases
	 * are fetched on a background thread. app_id is the Base64 public key of the application.
	 */
	public void FetchProducts(Context context, String app_id)
	{
		mContext = context;
		mPublicKey = app_id;
		mConnection = new ServiceConnection()
		{
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				mService = IInAppBillingService.Stub.asInterface(service);
				// Each connection starts a new fetch.
				new FetchTask().execute();
			}

			public void onServiceDisconnected(ComponentName name)
			{
				mService = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	private class FetchTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * The task fills its own maps and hands them over in onPostExecute on the main thread, so
		 * main-thread callers never see half-filled maps.
		 */
		HashMap<String, JSONObject> products = new HashMap<String, JSONObject>();
		LinkedHashMap<String, String> owned = new LinkedHashMap<String, String>();

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				Bundle query = new Bundle();
				// A copy of the product ids, taken when the task runs.
				query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(mProductIds));
				Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE, query);
				// A RESPONSE_CODE of 0 means success; with any other code, the product map stays
				// empty.
				if (details.getInt("RESPONSE_CODE") == 0)
				{
					for (String json : details.getStringArrayList("DETAILS_LIST"))
					{
						JSONObject product = new JSONObject(json);
						products.put(product.getString("productId"), product);
					}
				}

				Bundle purchases = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE, null);
				if (purchases.getInt("RESPONSE_CODE") == 0)
				{
					ArrayList<String> data = purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatures = purchases.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					// Purchase data and signatures are paired by index; a purchase whose signature
					// does not verify is left out.
					for (int i = 0; i < data.size(); i++)
					{
						if (verify(data.get(i), signatures.get(i)))
						{
							JSONObject purchase = new JSONObject(data.get(i));
							owned.put(purchase.getString("productId"), purchase.getString("purchaseToken"));
						}
					}
				}
			} catch (Exception e)
			{
				// Any failure is logged; whatever was gathered before it is still published.
				LogTrace.e("InAppBilling: no se pudieron obtener los productos " + e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			mProducts = products;
			// Merged into the existing map, so purchases already recorded are kept.
			mWaitingConsume.putAll(owned);
			bReady = true;
		}
	}

	/**
	 * True when the signature (Base64) of the purchase data verifies against the app's public key.
	 */
	boolean verify(String data, String signature)
	{
		try
		{
			// The app's key is decoded from Base64 as an X.509 public key on every call; a bad
			// key, a bad signature or any other exception gives false.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mPublicKey)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(data.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature));
		} catch (Exception e)
		{
			LogTrace.e("InAppBilling: firma no valida " + e);
			return false;
		}
	}

	public int IsReady()
	{
		return bReady ? 1 : 0;
	}

	public int GetProductCount()
	{
		return mProducts.size();
	}

	public int GetProductAvailable(String id)
	{
		return mProducts.containsKey(id) ? 1 : 0;
	}

	private String GetProductDetail(String id, String key)
	{
		JSONObject product = mProducts.get(id);
		// An unknown product gives null; a known product without the field gives the empty string.
		return product != null ? product.optString(key) : null;
	}

	public String GetProductTitle(String id)
	{
		return GetProductDetail(id, "title");
	}

	public String GetProductDescription(String id)
	{
		return GetProductDetail(id, "description");
	}

	public String GetProductPrice(String id)
	{
		return GetProductDetail(id, "price");
	}

	public int GetProductCents(String id)
	{
		JSONObject product = mProducts.get(id);
		// price_amount_micros is in millionths of the currency unit, so dividing by 10000 gives
		// cents: 1990000 becomes 199. An unknown product gives 0.
		return product != null ? (int) (product.optLong("price_amount_micros") / 10000) : 0;
	}

	public String GetProductCurrency(String id)
	{
		return GetProductDetail(id, "price_currency_code");
	}

	/**
	 * Opens the store's purchase screen; its result comes back through handleActivityResult.
	 */
	public void PurchaseProduct(Activity activity, String id)
	{
		// Remembered before the request, so every failure path below can name the product.
		sPurchasing = id;
		try
		{
			Bundle buy = mService.getBuyIntent(API_VERSION, activity.getPackageName(), id, ITEM_TYPE, "");
			if (buy.getInt("RESPONSE_CODE") != 0)
			{
				UnityPlayer.UnitySendMessage(sObject, sCallbackFail, id);
				return;
			}
			PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
			// The screen's result arrives in the activity's onActivityResult under RC_PURCHASE,
			// which must be passed on to handleActivityResult.
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), RC_PURCHASE, new Intent(), 0, 0, 0);
		} catch (Exception e)
		{
			LogTrace.e("InAppBilling: no se pudo comprar " + id + " " + e);
			UnityPlayer.UnitySendMessage(sObject, sCallbackFail, id);
		}
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != RC_PURCHASE)
			return;

		String purchaseData = data != null ? data.getStringExtra("INAPP_PURCHASE_DATA") : null;
		// Success needs data, RESULT_OK, a zero RESPONSE_CODE (a missing one counts as zero) and a
		// valid signature.
		if (purchaseData != null && resultCode == Activity.RESULT_OK && data.getIntExtra("RESPONSE_CODE", 0) == 0
				&& verify(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE")))
		{
			try
			{
				JSONObject purchase = new JSONObject(purchaseData);
				// The purchase is recorded before Unity is told, so the success callback can
				// already see it waiting to be consumed.
				mWaitingConsume.put(purchase.getString("productId"), purchase.getString("purchaseToken"));
				UnityPlayer.UnitySendMessage(sObject, sCallbackSuccess, purchase.getString("productId"));
				return;
			} catch (Exception e)
			{
				LogTrace.e("InAppBilling: compra ilegible " + e);
			}
		}
		// Reached on every failure, including purchase data that could not be parsed.
		UnityPlayer.UnitySendMessage(sObject, sCallbackFail, sPurchasing);
	}

	/**
	 * A purchased product that still waits for ConsumeProduct, or null.
	 */
	public String IsProductWaitingConsume()
	{
		// A LinkedHashMap keeps insertion order, so this is the earliest purchase still waiting;
		// storing an existing key again keeps its place.
		return mWaitingConsume.isEmpty() ? null : mWaitingConsume.keySet().iterator().next();
	}

	/**
	 * Consumes the purchase on a background thread; the product stops waiting once the store
	 * confirms it.
	 */
	public void ConsumeProduct(Activity activity, final String id)
	{
		// The token is read now; a product that is not waiting passes a null token.
		final String token = mWaitingConsume.get(id);
		final String packageName = activity.getPackageName();
		new AsyncTask<Void, Void, Integer>()
		{
			@Override
			protected Integer doInBackground(Void... params)
			{
				try
				{
					return mService.consumePurchase(API_VERSION, packageName, token);
				} catch (Exception e)
				{
					LogTrace.e("InAppBilling: no se pudo consumir " + id + " " + e);
					return -1;
				}
			}

			@Override
			protected void onPostExecute(Integer response)
			{
				// Only a response of 0 removes the product; an error leaves it waiting, so it can
				// be consumed again.
				if (response == 0)
					mWaitingConsume.remove(id);
			}
		}.execute();
	}

	public void Clear()
	{
		// Unbinds only when FetchProducts has bound.
		if (mConnection != null)
			mContext.unbindService(mConnection);
		mConnection = null;
		mService = null;
		mProductIds.clear();
		mProducts.clear();
		mWaitingConsume.clear();
		bReady = false;
	}
}
