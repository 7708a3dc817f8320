/*
 * Runs the game plug-in under Robolectric the way a device would, and prints what a player would
 * see. run starts local servers and answers bindService for the scheduling service and for the
 * billing store. It then launches the Unity proxy activity and replays the script named by the
 * "calls" system property one line at a time. After each call, settle drives the main looper, the
 * AsyncTask pool, started services and started activities until five rounds in a row pass with
 * nothing to do. The fields carry state across calls: notifications already printed, the service
 * start id, simulated waiting time, the last view over the game and the last purchase request
 * answered.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.vending.billing.StandInStore;
import com.prime31.UnityPlayerProxyActivity;
import com.valtavo.BeALegendFootball.AndroidLibrary;
import com.valtavo.Services.ScheduleService;
import com.welvirix.service.Welvirix_UnityJavaFacade;
import com.welvirix.utils.Welvirix_Constants;
import stubs.telrotec.OffersFeedServer;
import stubs.welvirix.WelvirixServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Example host: does what Unity and Android do for the plug-in, and no more. It registers the services
 * Android would bind, launches Unity's activity, then makes each call of a call script (-Dcalls=FILE) by
 * reflection as Unity's bridge does, letting the main looper, background tasks and started services run
 * after each one. Lines: `AndroidLibrary Method args...`, `Welvirix name args...`, `wait SECONDS`,
 * `home` (the game goes to the background), `open` (back to the front). Integers are passed as Integer.
 */
@RunWith(RobolectricTestRunner.class)
public class HostRun
{
	/**
	 * The test application; every system service and shadow is taken from it.
	 */
	private Application app;
	/**
	 * Kept as a controller, not just the activity, so home and open can step the game through its
	 * lifecycle.
	 */
	private ActivityController<UnityPlayerProxyActivity> game;
	/**
	 * An identity set, so each Notification object is printed once; two distinct but equal
	 * notifications are both printed.
	 */
	private final Set<Notification> shown = Collections.newSetFromMap(new IdentityHashMap<Notification, Boolean>());
	/**
	 * Incremented for each service settle starts, so each onStartCommand gets a new start id.
	 */
	private int startId;
	/**
	 * Total milliseconds of all wait lines so far; it is added to the wall clock when alarms are
	 * compared, because the wall clock itself does not move.
	 */
	private long waited;
	/**
	 * The last top child of the game's content view, so only changes of what sits over the game
	 * are printed.
	 */
	private View onScreen;
	/**
	 * The intent sender request whose result was already handed to AndroidLibrary, so a purchase
	 * result is delivered once.
	 */
	private Object answered;

	@Test
	public void run() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		// Unbinding then does not call onServiceDisconnected on the connection.
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		// The local server's URL is published as a system property before any plug-in code runs.
		System.setProperty("welvirix.server.url", WelvirixServer.start());
		OffersFeedServer.start();
		ScheduleService schedule = Robolectric.setupService(ScheduleService.class);
		// One ScheduleService instance is created here, and its binder is returned for every
		// bindService to that component, so every caller talks to the same service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScheduleService.class), schedule.onBind(null));
		// Answers the same action and package that InAppBilling.FetchProducts binds with, so the
		// billing code connects to a StandInStore binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "StandInStore"), new StandInStore(app).asBinder());
		// setup takes the activity through create, start and resume.
		game = Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup();
		front(true);
		// Services started during launch are discarded here, so settle does not build them.
		shadowOf(app).clearStartedServices();
		// Launch-time work finishes before the first script line runs.
		settle();
		// The "calls" property must be set; without it Paths.get receives null and throws.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls"))))
		{
			List<Object> words = split(line);
			// The line is split before this check, so blank lines and lines whose first non-blank
			// character is # are both skipped.
			if (words.isEmpty() || line.trim().startsWith("#"))
				continue;
			System.out.println("> " + line.trim());
			// The first word may have been parsed as an Integer, hence String.valueOf.
			call(String.valueOf(words.get(0)), words.subList(1, words.size()));
			settle();
		}
		WelvirixServer.stop();
		OffersFeedServer.stop();
	}

	/**
	 * The first word selects the action: wait, home, cleardata, open or Welvirix are handled here,
	 * and any other word falls through to a reflective call on AndroidLibrary.
	 */
	private void call(String target, List<Object> args) throws Exception
	{
		if (target.equals("wait"))
		{
			// Alarms are set from the wall clock (Calendar), which the looper's clock does not move.
			waited += (Integer) args.get(0) * 1000L;
			// Advances the looper clock, so delayed posts that fall due within the wait run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds((Integer) args.get(0)));
			ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
			// The loop goes over a copy, so alarms set or cancelled while one fires do not disturb
			// it. An alarm fires once its trigger time is at or before the current time plus all
			// waits so far.
			for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<ShadowAlarmManager.ScheduledAlarm>(alarms.getScheduledAlarms()))
				if (alarm.getTriggerAtMs() <= System.currentTimeMillis() + waited)
					alarms.fireAlarm(alarm);
		} else if (target.equals("home"))
		{
			// Pause before stop, the order Android uses when the user leaves; front(false) makes
			// task queries see the launcher on top.
			game.pause().stop();
			front(false);
		} else if (target.equals("cleardata"))
		{
			// What the device's "clear data" leaves: no stored device id and no stored SDK state.
			app.getSharedPreferences("openudid_prefs", 0).edit().clear().commit();
			app.getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, 0).edit().clear().commit();
		} else if (target.equals("open"))
		{
			// restart then resume brings the stopped activity back to the front, and the task list
			// shows the game on top again.
			game.restart().resume();
			front(true);
		} else if (target.equals("Welvirix"))
		{
			// The first argument names the call; the rest are passed as a new list, with numbers
			// still as Integer.
			Welvirix_UnityJavaFacade.invokeJava(String.valueOf(args.get(0)), new ArrayList<Object>(args.subList(1, args.size())));
		} else
		{
			// Methods are matched by name and parameter count only; parameter types are not
			// compared.
			for (Method m : AndroidLibrary.class.getMethods())
				if (m.getName().equals(args.get(0)) && m.getParameterTypes().length == args.size() - 1)
				{
					Object[] values = new Object[args.size() - 1];
					for (int i = 0; i < values.length; i++)
						values[i] = m.getParameterTypes()[i] == String.class ? String.valueOf(args.get(i + 1)) : args.get(i + 1);
					Object result = m.invoke(AndroidLibrary.instance, values);
					// Only non-void calls print their result, as "  = value".
					if (m.getReturnType() != void.class)
						System.out.println("  = " + result);
					return;
				}
			// Ends the run with an exception when no public method matches the name and argument
			// count.
			throw new IllegalArgumentException("No AndroidLibrary." + args.get(0) + " with " + (args.size() - 1) + " arguments");
		}
	}

	/** The task list Android keeps: the game on top, or the launcher over it. */
	private void front(boolean inFront)
	{
		// A single task whose top activity is either the game or the launcher.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = inFront ? new ComponentName(app, UnityPlayerProxyActivity.class) : new ComponentName("com.android.launcher", "Launcher");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** Runs the main looper, background tasks, started services and activities until all is quiet. */
	@SuppressWarnings("unchecked")
	private void settle() throws Exception
	{
		// The AsyncTask pool is cast so its active count and queue can be read.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Stops after five quiet rounds in a row, or after 1000 rounds, whichever comes first.
		for (int quiet = 0, round = 0; quiet < 5 && round < 1000; round++)
		{
			// Background tasks that are still running or queued count as work, because their
			// results are posted to the main looper, which a later round will run.
			boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
			if (!shadowOf(Looper.getMainLooper()).isIdle())
			{
				// Runs every main-looper task that is due, including work posted by background
				// tasks.
				shadowOf(Looper.getMainLooper()).idle();
				busy = true;
			}
			Intent intent;
			while ((intent = shadowOf(app).getNextStartedService()) != null)
			{
				busy = true;
				// An intent without a component still counts as work but is not started.
				if (intent.getComponent() == null)
					continue;
				System.out.println("  startService " + intent.getComponent().getShortClassName());
				// Each started intent gets a freshly built service instance: it is created, then
				// its onStartCommand is called with flags 0 and the next start id.
				Robolectric.buildService((Class<Service>) Class.forName(intent.getComponent().getClassName()), intent).create().startCommand(0, ++startId);
			}
			// next takes activity starts from the game first, then from the application.
			while ((intent = next()) != null)
			{
				busy = true;
				System.out.println("  startActivity " + intent);
				if (intent.getComponent() != null)
				{
					// The activity class is loaded from the intent's component and taken through
					// setup, with the intent passed in.
					Activity started = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
					WebView web = find(started.getWindow().getDecorView(), WebView.class);
					if (web != null)
					{
						// A nested settle lets the page load that setup posted finish before the
						// page is read.
						settle();
						ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
						// HTML data has its tags and runs of whitespace turned into single spaces;
						// without loadDataWithBaseURL, the last loaded URL is printed instead.
						System.out.println("  " + started.getLocalClassName() + " shows " + (page != null ? page.data.replaceAll("<[^>]*>|\\s+", " ").trim() : shadowOf(web).getLastLoadedUrl()));
					}
					// An activity the game opened through an intent sender (the store's purchase screen) hands its result back.
					ShadowActivity.IntentSenderRequest asked = shadowOf(game.get()).getLastIntentSenderRequest();
					// A result is handed back only once the started activity is finishing, and
					// only for a request not answered before.
					if (asked != null && asked != answered && started.isFinishing())
					{
						answered = asked;
						// The request code comes from the game's request; the result code and data
						// come from the activity that just finished.
						AndroidLibrary.onActivityResult(asked.requestCode, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
					}
				}
			}
			for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
				if (shown.add(n))
					System.out.println("  Notification " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
			ViewGroup content = (ViewGroup) game.get().findViewById(android.R.id.content);
			// The topmost view over the game is the last child of the content frame, or null when
			// nothing is there.
			View top = content.getChildCount() > 0 ? content.getChildAt(content.getChildCount() - 1) : null;
			if (top != onScreen)
			{
				onScreen = top;
				System.out.println("  over the game: " + (top == null ? "nothing" : texts(top, new StringBuilder())));
			}
			// Any work in this round resets the quiet count to zero.
			quiet = busy ? 0 : quiet + 1;
			// Busy rounds sleep 5 ms so background threads can progress; quiet rounds sleep 40 ms,
			// so five quiet rounds span at least 200 ms.
			Thread.sleep(busy ? 5 : 40);
		}
	}

	/** What a player reads on a view: its texts, in order. */
	private static StringBuilder texts(View view, StringBuilder out)
	{
		// Walks depth-first in child order, appending each TextView's text as "[text] ".
		if (view instanceof TextView)
			out.append('[').append(((TextView) view).getText()).append("] ");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
		return out;
	}

	/**
	 * Depth-first search that checks the view itself before its children and returns the first
	 * match, or null.
	 */
	private static <T> T find(View view, Class<T> type)
	{
		if (type.isInstance(view))
			return type.cast(view);
		T found = null;
		for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			found = find(((ViewGroup) view).getChildAt(i), type);
		return found;
	}

	private Intent next()
	{
		// Activity starts recorded on the game are taken before those recorded on the application.
		Intent intent = shadowOf(game.get()).getNextStartedActivity();
		return intent != null ? intent : shadowOf(app).getNextStartedActivity();
	}

	private static List<Object> split(String line)
	{
		List<Object> words = new ArrayList<Object>();
		// A quoted word keeps its text as a String, even if it is a number, and may be empty; an
		// unquoted word matching -?\d+ becomes an Integer. For example, `Foo 12 "12" x` gives
		// "Foo", 12, "12", "x". A number outside the int range throws NumberFormatException.
		Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
		while (m.find())
			words.add(m.group(1) != null ? m.group(1) : m.group(2).matches("-?\\d+") ? (Object) Integer.valueOf(m.group(2)) : m.group(2));
		return words;
	}
}
