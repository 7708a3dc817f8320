/*
 * Drives the bridge's in-app billing calls against StandInStore, which setUp binds to the store's
 * billing bind intent. fetch adds product ids and passes the app's public RSA key, Base64-encoded,
 * then waits with settle. buy opens the purchase screen, builds StandInStore.PurchaseActivity from
 * the intent that was started, and feeds its result to AndroidLibrary.onActivityResult with the
 * host's request code. Outcomes reach Unity as printed lines on the "Store" object; tearDown
 * clears the store state and the signing key so no test sees another's purchases.
 */
package com.valtavo.BeALegendFootball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;

import com.android.vending.billing.StandInStore;
import com.prime31.UnityPlayerProxyActivity;
import com.valtavo.Services.ScheduleService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StoreKitTest
{
	final AndroidLibrary lib = AndroidLibrary.instance;
	final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Saved before setUp swaps System.out, so tearDown can restore it.
	 */
	PrintStream stdout = System.out;
	Activity activity;

	@Before
	public void setUp()
	{
		// The host's services: the game's ScheduleService and the store behind the billing bind intent.
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		app.setComponentNameAndServiceForBindService(new ComponentName(RuntimeEnvironment.getApplication(), ScheduleService.class),
				Robolectric.setupService(ScheduleService.class).onBind(null));
		// The bind intent matches only with the com.android.vending package set, and routes the
		// bridge's billing bind to StandInStore's binder.
		app.setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "StandInStore"), new StandInStore(RuntimeEnvironment.getApplication()).asBinder());
		activity = Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup().get();
		System.setOut(new PrintStream(out, true));
		// Purchase replies go to the "Store" object as OnPurchased or OnPurchaseFailed followed by
		// the product id.
		lib.StoreKitSetNotificationObject("Store", "OnPurchased", "OnPurchaseFailed");
	}

	@After
	public void tearDown()
	{
		System.setOut(stdout);
		// With no key set, purchases fail verification, which is the case the first test expects.
		StandInStore.paidSigningKey = null;
		lib.StoreKitClear();
	}

	static KeyPair keys() throws Exception
	{
		// Each call makes a new key pair, so a key from one purchase does not match another's.
		return KeyPairGenerator.getInstance("RSA").generateKeyPair();
	}

	/** Lets the bind, then the background work and its posting back to the UI thread, finish. */
	static void settle() throws Exception
	{
		// The first idle delivers the bind and starts the background work.
		ShadowLooper.idleMainLooper();
		FutureTask<Void> after = new FutureTask<Void>(() -> {}, null);
		// SERIAL_EXECUTOR runs one task at a time, so once this empty task has run, every earlier
		// AsyncTask on it has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(after);
		// The timeout makes a stuck task fail the test rather than hang it.
		after.get(10, TimeUnit.SECONDS);
		// This second idle runs the results the background work posted back to the main thread.
		ShadowLooper.idleMainLooper();
	}

	void fetch(KeyPair app, String... ids) throws Exception
	{
		for (String id : ids)
			lib.StoreKitAddProductId(id);
		// getEncoded gives the X.509 form of the public key, which the bridge uses to verify
		// purchase signatures.
		lib.StoreKitFetchProducts(Base64.getEncoder().encodeToString(app.getPublic().getEncoded()));
		settle();
	}

	/** Buys, runs the store's purchase screen that opened and hands its result back as the host activity does. */
	void buy(String id)
	{
		lib.StoreKitPurchaseProduct(id);
		Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity store = Robolectric.buildActivity(StandInStore.PurchaseActivity.class, screen).setup().get();
		// The request code is the one the host used to start the purchase, so the bridge matches
		// the result to it.
		AndroidLibrary.onActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode,
				shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
	}

	@Test
	public void storeAnswersFromItsCatalogueAndNoPurchaseIsPaid() throws Exception
	{
		fetch(keys(), "coins_100", "golden_boots");
		assertEquals(1, lib.StoreKitIsReady());
		// golden_boots is unknown to the store, so only coins_100 counts, and golden_boots is
		// unavailable.
		assertEquals(1, lib.StoreKitGetProductCount());
		assertEquals(1, lib.StoreKitGetProductAvailable("coins_100"));
		assertEquals("100 Coins", lib.StoreKitGetProductTitle("coins_100"));
		assertEquals("A pouch of 100 coins", lib.StoreKitGetProductDescription("coins_100"));
		assertEquals("0,89 €", lib.StoreKitGetProductPrice("coins_100"));
		assertEquals(89, lib.StoreKitGetProductCents("coins_100"));
		assertEquals("EUR", lib.StoreKitGetProductCurrency("coins_100"));
		assertEquals(0, lib.StoreKitGetProductAvailable("golden_boots"));

		buy("coins_100");
		assertTrue(out.toString().contains("UnitySendMessage Store OnPurchaseFailed coins_100"));
		// A failed purchase leaves nothing waiting to be consumed.
		assertNull(lib.StoreKitGetProductWaitingConsume());

		lib.StoreKitClear();
		assertEquals(0, lib.StoreKitIsReady());
		// Clearing drops readiness and the fetched products.
		assertEquals(0, lib.StoreKitGetProductAvailable("coins_100"));
	}

	@Test
	public void paidPurchaseCountsOnlyWhenItsSignatureVerifiesAgainstAppId() throws Exception
	{
		KeyPair app = keys();
		// Purchases signed with the app's own private key verify against the public key given in
		// fetch.
		StandInStore.paidSigningKey = app.getPrivate();
		fetch(app, "coins_100", "coins_1000");
		buy("coins_100");
		assertTrue(out.toString().contains("UnitySendMessage Store OnPurchased coins_100"));
		assertEquals("coins_100", lib.StoreKitGetProductWaitingConsume());

		// An owned, unconsumed purchase still waits after a new fetch, until it is consumed.
		lib.StoreKitClear();
		fetch(app, "coins_100");
		assertEquals("coins_100", lib.StoreKitGetProductWaitingConsume());
		lib.StoreKitConsumeProduct("coins_100");
		// Consuming runs in the background, so the waiting product is only gone after settle.
		settle();
		assertNull(lib.StoreKitGetProductWaitingConsume());

		// A key that does not match the app key makes the signature fail, so the purchase fails.
		StandInStore.paidSigningKey = keys().getPrivate();
		buy("coins_1000");
		assertTrue(out.toString().contains("UnitySendMessage Store OnPurchaseFailed coins_1000"));
		assertNull(lib.StoreKitGetProductWaitingConsume());
	}
}
