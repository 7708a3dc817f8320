package com.welvirix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.welvirix.service.Welvirix_UnityJavaFacade;
import com.welvirix.utils.Welvirix_Constants;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.welvirix.WelvirixServer;

/** Shared steps of the Welvirix tests: the stand-in server, the Unity host, the background work and the replies. */
public class WelvirixTestSupport
{
	public static final String URL_PROPERTY = "welvirix.server.url";

	/** AsyncTasks run here, one at a time as on a device, so the tests can wait for them. */
	private static final ExecutorService THREAD = Executors.newSingleThreadExecutor();
	private static final AtomicInteger PENDING = new AtomicInteger();
	private static final Executor BACKGROUND = task -> {
		PENDING.incrementAndGet();
		THREAD.execute(() -> {
			try
			{
				task.run();
			} finally
			{
				PENDING.decrementAndGet();
			}
		});
	};
	private static final StringBuffer OUT = new StringBuffer();
	private static final PrintStream STDOUT = System.out;

	public static Activity host;

	/** Starts the stand-in; later starts reuse the port the SDK read once at class load. */
	public static String startServer() throws IOException
	{
		String url = System.getProperty(URL_PROPERTY);
		System.setProperty(URL_PROPERTY, WelvirixServer.start(url == null ? 0 : URI.create(url).getPort()));
		return System.getProperty(URL_PROPERTY);
	}

	@BeforeClass
	public static void startStandIn() throws IOException
	{
		startServer();
	}

	@AfterClass
	public static void stopStandIn()
	{
		WelvirixServer.stop();
	}

	@Before
	public void setUp()
	{
		reset();
	}

	/** Each test starts with the service stopped, a new Unity activity and no replies. */
	public static void reset()
	{
		ShadowPausedAsyncTask.overrideExecutor(BACKGROUND);
		Welvirix_Constants.cleanStackCall();
		Welvirix_Constants.setServiceActive(false);
		Welvirix_Constants.setLocationServiceActive(false);
		Welvirix_Constants.setRunningSource(null);
		Welvirix_Constants.setNonNativeClientVersion("");
		OUT.setLength(0);
		System.setOut(new PrintStream(new OutputStream()
		{
			public void write(int b)
			{
				STDOUT.write(b);
				OUT.append((char) b);
			}
		}, true));
		host = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = host;
	}

	public static void invoke(String name, Object... parameters)
	{
		Welvirix_UnityJavaFacade.invokeJava(name, new ArrayList<Object>(Arrays.asList(parameters)));
	}

	/** Runs the main looper and waits for the background tasks until neither has work left. */
	public static void settle()
	{
		do
		{
			ShadowLooper.idleMainLooper();
			while (PENDING.get() > 0)
				sleep();
			ShadowLooper.idleMainLooper();
		} while (!shadowOf(Looper.getMainLooper()).isIdle() || PENDING.get() > 0);
	}

	/** Takes the first reply to Unity whose first element is "name:", waiting for it. */
	public static String reply(String name)
	{
		String start = "UnitySendMessage GPCNativeUnityManager HandleMessage [\"" + name + ":\"";
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; sleep())
		{
			settle();
			int at = OUT.indexOf(start);
			if (at >= 0)
			{
				int eol = OUT.indexOf("\n", at);
				String line = OUT.substring(at, eol);
				OUT.delete(at, eol + 1);
				return line.substring(line.indexOf('['));
			}
		}
		throw new AssertionError("No reply " + name + " in: " + OUT);
	}

	/** The replies not yet taken. */
	public static String unread()
	{
		settle();
		return OUT.toString();
	}

	/** Starts the service as Unity does and waits for its init work. */
	public static void initUnity()
	{
		invoke("initService");
		if (!reply("onServiceInitialized").equals("[\"onServiceInitialized:\",true]"))
			throw new AssertionError("Service not initialized");
		settle();
	}

	private static void sleep()
	{
		try
		{
			Thread.sleep(5);
		} catch (InterruptedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
