/*
 * Stand-in for the Play Store's billing service (what binds to com.android.vending.billing.InAppBillingService.BIND
 * in package com.android.vending) and its purchase screen. It answers from the catalogue file
 * store-catalogue.json next to this class and is always unpaid: the purchase screen ends cancelled and
 * getPurchases is empty. Only test code may set paidSigningKey; then a purchase succeeds, signed with that key.
 * Hosts register asBinder() for the bind intent (under Robolectric: ShadowApplication.setComponentNameAndServiceForBindServiceForIntent).
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class StandInStore extends IInAppBillingService.Stub
{
	/** Set by test code only: purchases are paid and signed with this key. Null means nothing is ever paid. */
	public static PrivateKey paidSigningKey;

	/** The store whose purchase screen is open: the last one that gave a buy intent. */
	static StandInStore selling;

	/** Paid, unconsumed purchases: token -> {productId, purchase data, signature}. */
	final Map<String, String[]> owned = Collections.synchronizedMap(new LinkedHashMap<String, String[]>());

	private final Context context;

	public StandInStore(Context context)
	{
		this.context = context;
	}

	static JSONObject catalogue(String productId) throws Exception
	{
		InputStream in = StandInStore.class.getResourceAsStream("store-catalogue.json");
		JSONArray items = new JSONArray(new String(in.readAllBytes(), "UTF-8"));
		in.close();
		for (int i = 0; i < items.length(); i++)
			if (items.getJSONObject(i).getString("productId").equals(productId))
				return items.getJSONObject(i);
		return null;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		ArrayList<String> details = new ArrayList<String>();
		try
		{
			for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST"))
			{
				JSONObject item = catalogue(id);
				if (item != null)
					details.add(item.toString());
			}
		} catch (Exception e)
		{
			throw new IllegalStateException("store catalogue unreadable", e);
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		Bundle answer = new Bundle();
		try
		{
			if (catalogue(sku) == null)
			{
				answer.putInt("RESPONSE_CODE", 4); // BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE
				return answer;
			}
		} catch (Exception e)
		{
			throw new IllegalStateException("store catalogue unreadable", e);
		}
		Intent screen = new Intent(context, PurchaseActivity.class).putExtra("sku", sku).putExtra("packageName", packageName);
		selling = this;
		answer.putInt("RESPONSE_CODE", 0);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		ArrayList<String> items = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
		synchronized (owned)
		{
			for (String[] purchase : owned.values())
			{
				items.add(purchase[0]);
				data.add(purchase[1]);
				signatures.add(purchase[2]);
			}
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		return owned.remove(purchaseToken) != null ? 0 : 8; // 8: BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED
	}

	/** The store's purchase screen: cancelled unless test code made the store paid. */
	public static class PurchaseActivity extends Activity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			Intent result = new Intent();
			if (paidSigningKey == null)
			{
				result.putExtra("RESPONSE_CODE", 1); // BILLING_RESPONSE_RESULT_USER_CANCELED: nobody paid
				setResult(RESULT_CANCELED, result);
			} else
			{
				try
				{
					String sku = getIntent().getStringExtra("sku");
					String token = UUID.randomUUID().toString();
					String data = new JSONObject().put("packageName", getIntent().getStringExtra("packageName")).put("productId", sku)
							.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0).put("purchaseToken", token).toString();
					Signature signer = Signature.getInstance("SHA1withRSA");
					signer.initSign(paidSigningKey);
					signer.update(data.getBytes("UTF-8"));
					String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
					selling.owned.put(token, new String[] { sku, data, signature });
					result.putExtra("RESPONSE_CODE", 0);
					result.putExtra("INAPP_PURCHASE_DATA", data);
					result.putExtra("INAPP_DATA_SIGNATURE", signature);
					setResult(RESULT_OK, result);
				} catch (Exception e)
				{
					throw new IllegalStateException("cannot sign the purchase", e);
				}
			}
			finish();
		}
	}
}
