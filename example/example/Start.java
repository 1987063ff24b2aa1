/*
 * Runs a game under Robolectric as a single JUnit test, from main or from a test runner, and
 * drives it the way the Unity host and a user would. run prepares the device state, launches the
 * first activity, then handles each script line with step and afterwards calls settle. settle
 * advances the main looper in step with real time and calls report after each slice. report prints
 * and follows whatever the app started or showed: activities, services, dialogs, toasts, alarms,
 * notifications and finished screens. The screens list is a stack whose last entry is top(), so
 * launch must run before anything calls top().
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.BillingStoreService;
import com.calreza.Luna.AppsFlyerLuna;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The start: does the Unity host's part under Robolectric. It launches the game's activity, then
 * carries out the script named by -Dscript, one line each:
 *   <class> <method> <args...>       a static call as Unity's scripts make it
 *   click <id name or text> | type <id name> <text> | back
 *     (click permission_allow_button / permission_deny_button answers the system's permission prompt)
 *   broadcast <action> <key>=<value>...
 * Arguments are int, long, boolean, String (quoted when it holds spaces) or String[] (a,b,c).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/**
	 * Stack of open screens, with the last one on top; launch pauses the old top and pushes a new
	 * screen, and report pops finishing screens except index 0, so top() keeps a screen after the
	 * first launch.
	 */
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
	/**
	 * Dialogs already printed; getShownDialogs returns every dialog shown so far, so add()
	 * returning false skips the ones seen before.
	 */
	private final Set<Dialog> seenDialogs = new HashSet<>();
	/**
	 * Services started by report, kept until they stop themselves; while any remains, each report
	 * counts as busy.
	 */
	private final List<ServiceController<? extends Service>> services = new ArrayList<>();
	/**
	 * Notifications already printed, so each one is reported once.
	 */
	private final Set<Notification> seenNotifications = new HashSet<>();
	/**
	 * How many toasts were already reported, compared against ShadowToast.shownToastCount() to
	 * detect new ones.
	 */
	private int seenToasts;
	/**
	 * The last permission request answered; getLastRequestedPermission keeps returning it, so this
	 * stops one prompt from being answered twice.
	 */
	private ShadowActivity.PermissionsRequest answered;

	/**
	 * Runs the class as a JUnit suite, prints each failure's trace, and exits with 0 on success or
	 * 1 otherwise.
	 */
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		platformserver.PlatformServer.startForThisProcess();
		// The device's own id, which every Android device has.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "3f9c2a7b1d4e8f60");
		// The game's signing certificate and the network operator (MCC 450, MNC 05), which a phone has.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
				RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[] {new Signature("308201a53082010ea003020102")};
		// StatusUtils.getCarrierCode reads this value back from getNetworkOperator.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("45005");
		// The Play Store app's billing service, which the device binds for the game.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", BillingStoreService.class.getName()), new BillingStoreService().onBind(null));
		// Must come before the first top() call below, which reads the last entry of screens.
		launch(Robolectric.buildActivity(AppsFlyerLuna.class));
		// The game's task is the one running on the device.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// top() serves as the Context, so the component uses the game's own package name.
		task.baseActivity = new ComponentName(top(), AppsFlyerLuna.class);
		shadowOf((ActivityManager) top().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		// Lets the first screen's startup work finish before the first script line runs.
		settle();
		// The script path comes from the -Dscript system property; without it, new File(null)
		// throws a NullPointerException before any line runs.
		for (String line : Files.readAllLines(new File(System.getProperty("script")).toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			// Blank lines and lines starting with # are skipped.
			if (line.isEmpty() || line.startsWith("#")) continue;
			System.out.println("> " + line);
			// A failing line is printed and the script goes on, but settle is skipped for that
			// line; getCause unwraps the InvocationTargetException from Method.invoke, so the
			// game's own exception is printed.
			try {
				step(split(line));
				settle();
			} catch (Throwable e) {
				// The cause of the outer exception replaces it, when one exists, so the printed
				// error is the underlying one.
				Throwable cause = e.getCause() != null ? e.getCause() : e;
				System.out.println("  error: " + cause);
			}
		}
		// Final state: the top screen's class, then the texts of a showing dialog, then the texts
		// of the screen itself.
		System.out.println("== screen: " + top().getClass().getName());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) printTexts(dialog.getWindow().getDecorView());
		printTexts(top().getWindow().getDecorView());
	}

	/**
	 * t comes from split, with the command at index 0; a missing argument throws
	 * IndexOutOfBoundsException, which run catches and prints.
	 */
	private void step(List<String> t) throws Exception {
		String cmd = t.get(0);
		if (cmd.equals("click")) {
			// The two permission button names are handled before any view lookup; every other name
			// is looked up with find and clicked.
			if (!answerPermission(t.get(1))) find(t.get(1)).performClick();
		} else if (cmd.equals("type")) {
			((TextView) find(t.get(1))).setText(t.get(2));
		} else if (cmd.equals("back")) {
			// Back goes to a showing dialog first, and only otherwise to the top activity.
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) dialog.onBackPressed();
			else top().onBackPressed();
		} else if (cmd.equals("broadcast")) {
			Intent intent = new Intent(t.get(1));
			for (String kv : t.subList(2, t.size())) {
				// Each pair is split at its first '=' and stored as a String extra, so "count=3"
				// puts the text "3"; a pair without '=' makes substring(0, -1) throw.
				int eq = kv.indexOf('=');
				intent.putExtra(kv.substring(0, eq), kv.substring(eq + 1));
			}
			RuntimeEnvironment.getApplication().sendBroadcast(intent);
		} else {
			// Any other first word is a class name for a static call; for example, "a.B init 5"
			// calls B.init with the single argument "5".
			call(Class.forName(cmd), t.get(1), t.subList(2, t.size()));
		}
	}

	/**
	 * A static call with the arguments converted to the method's parameter types. A Context or
	 * Activity parameter gets the top screen; an interface parameter gets a listener that prints
	 * each call.
	 */
	private void call(Class<?> c, String name, List<String> args) throws Exception {
		// getMethods includes inherited public methods, and its order is not fixed, so among
		// overloads with the same number of script arguments the one chosen can vary.
		for (Method m : c.getMethods()) {
			Class<?>[] types = m.getParameterTypes();
			int given = 0;
			// Counts the parameters the script must supply: any parameter that top() is an
			// instance of, or whose type is an interface, is filled in automatically. For example,
			// m(Activity, int, SomeListener) has given = 1.
			for (Class<?> type : types) if (!type.isInstance(top()) && !type.isInterface()) given++;
			if (!m.getName().equals(name) || given != args.size()) continue;
			Object[] values = new Object[types.length];
			Iterator<String> it = args.iterator();
			for (int i = 0; i < types.length; i++) {
				// The instance check comes before the interface check, so an interface that the
				// top activity implements receives the activity itself, not a proxy.
				if (types[i].isInstance(top())) { values[i] = top(); continue; }
				if (types[i].isInterface()) { values[i] = printingListener(types[i]); continue; }
				// Script arguments are used in order, one for each remaining parameter; the count
				// check above guarantees there are enough.
				String a = it.next();
				if (types[i] == int.class) values[i] = Integer.parseInt(a);
				else if (types[i] == long.class) values[i] = Long.parseLong(a);
				else if (types[i] == boolean.class) values[i] = Boolean.parseBoolean(a);
				else if (types[i] == String[].class) values[i] = a.isEmpty() ? new String[0] : a.split(",");
				else if (types[i] == String.class) values[i] = a.equals("null") ? null : a;
				else throw new IllegalArgumentException("argument type " + types[i]);
			}
			// The receiver is null, so only static methods can be invoked; the return value is
			// printed unless the method is void.
			Object result = m.invoke(null, values);
			if (m.getReturnType() != void.class) System.out.println("  returns " + result);
			return;
		}
		// Reached when no public method has this name and this number of script arguments.
		throw new NoSuchMethodException(c.getName() + "." + name + " with " + args.size() + " arguments");
	}

	/**
	 * Builds a dynamic proxy for a callback interface. Object's methods are answered locally:
	 * equals compares identity, hashCode is 0 and toString gives the simple name. Every other call
	 * is printed and returns null.
	 */
	private static Object printingListener(Class<?> type) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, a) -> {
			if (m.getDeclaringClass() == Object.class) return m.getName().equals("equals") ? proxy == a[0] : m.getName().equals("hashCode") ? 0 : type.getSimpleName();
			// a is null when the interface method takes no arguments, so the call prints as "()".
			System.out.println("  callback " + type.getSimpleName() + "." + m.getName() + (a == null ? "()" : Arrays.toString(a)));
			return null;
		});
	}

	/**
	 * The system's permission prompt: its allow and deny buttons answer the request that the top
	 * screen made.
	 */
	private boolean answerPermission(String idName) {
		// Any name other than the two button ids returns false, which sends step on to the normal
		// view click.
		boolean allow = idName.equals("permission_allow_button");
		if (!allow && !idName.equals("permission_deny_button")) return false;
		ShadowActivity.PermissionsRequest req = shadowOf(top()).getLastRequestedPermission();
		// There must be a request from the top screen that has not been answered yet.
		if (req == null || req == answered) throw new IllegalStateException("no permission prompt on the screen");
		answered = req;
		int[] results = new int[req.requestedPermissions.length];
		// Every permission in the request gets the same answer.
		Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		// Permissions are granted before the callback runs, so permission checks made inside
		// onRequestPermissionsResult already see them.
		if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
		top().onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
		return true;
	}

	/**
	 * A view by its id name, or else the view showing that text, in the showing dialog first, then
	 * on the top screen.
	 */
	private View find(String idName) {
		// The id name is looked up first among the app's resources and then among Android's; an id
		// of 0 means neither has it, and only text matching is used.
		Application app = RuntimeEnvironment.getApplication();
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		if (id == 0) id = app.getResources().getIdentifier(idName, "id", "android");
		Dialog dialog = ShadowDialog.getLatestDialog();
		List<View> roots = new ArrayList<>();
		if (dialog != null && dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
		roots.add(top().getWindow().getDecorView());
		for (View root : roots) {
			// Within each root the id is tried before the text; because the dialog comes first in
			// roots, its views win over views on the screen below.
			View v = id != 0 ? root.findViewById(id) : null;
			if (v == null) v = withText(root, idName);
			if (v != null) return v;
		}
		throw new IllegalArgumentException("no view " + idName + " on the screen");
	}

	/**
	 * Depth-first search for the first TextView, or subclass such as Button, that is visible and
	 * whose text equals the given text exactly. Only the view's own visibility is checked, not its
	 * parents'.
	 */
	private static View withText(View v, String text) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Throws if no screen has been launched yet.
	 */
	private Activity top() {
		return screens.get(screens.size() - 1).get();
	}

	/**
	 * setup() takes the new activity through create, start, resume and becoming visible; the
	 * previous top is only paused, not stopped.
	 */
	private void launch(ActivityController<? extends Activity> controller) {
		if (!screens.isEmpty()) screens.get(screens.size() - 1).pause();
		screens.add(controller);
		controller.setup();
	}

	/**
	 * Runs the main looper, with the device's clock going on as real time does, until nothing more
	 * arrives, following started activities and firing alarms that fall due.
	 */
	private void settle() throws Exception {
		// Sleeps 20 ms per slice and advances the looper's clock by the real time that passed, so
		// a message posted 500 ms ahead runs once about 500 ms of real time have elapsed. The loop
		// ends after 700 ms with nothing new, or after 15 s in total.
		long last = System.nanoTime();
		long quietSince = last;
		long end = last + 15_000_000_000L;
		while (last < end && last - quietSince < 700_000_000L) {
			Thread.sleep(20);
			long now = System.nanoTime();
			// Busy is measured before idling, so work already queued at the start of a slice
			// counts as activity.
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
			try {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
			} catch (ClassCastException e) {
				// Robolectric can't size an animation of a window's own root view (the login toast's
				// slide), which a device does as it draws the window: that slide is skipped.
				if (!e.getStackTrace()[0].getClassName().startsWith("org.robolectric.shadows.ShadowView")) throw e;
			}
			last = now;
			// report runs in every slice, so started activities are launched, and due alarms
			// fired, while time advances.
			busy |= report();
			if (busy) quietSince = now;
		}
	}

	/** Prints what appeared since the last call; true if anything did. */
	@SuppressWarnings("unchecked")
	private boolean report() throws Exception {
		boolean any = false;
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		// Drains started activities. Permission prompts are only printed, because a click answers
		// them later; intents without a component are printed but not opened; explicit ones are
		// loaded with Class.forName and pushed as the new top screen.
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			any = true;
			ComponentName cn = intent.getComponent();
			if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
				System.out.println("  permission prompt " + Arrays.toString(intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
				continue;
			}
			if (cn == null) {
				System.out.println("  started " + intent.getAction() + " " + intent.getDataString());
				continue;
			}
			System.out.println("  started activity " + cn.getClassName());
			launch(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(cn.getClassName()), intent));
		}
		// A service intent without a component is only printed; an explicit one is created and
		// started with flags 0 and startId 1.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			any = true;
			if (intent.getComponent() == null) {
				System.out.println("  started service " + intent.getPackage() + " " + intent.getAction());
				continue;
			}
			System.out.println("  started service " + intent.getComponent().getClassName() + " " + intent.getAction());
			services.add(Robolectric.buildService((Class<? extends Service>) Class.forName(intent.getComponent().getClassName()), intent).create().startCommand(0, 1));
		}
		// Walks backwards so that remove(i) shifts no index still to be visited; a service still
		// running marks the slice busy, which can keep settle going until its 15 s limit.
		for (int i = services.size() - 1; i >= 0; i--) {
			if (shadowOf(services.get(i).get()).isStoppedBySelf()) services.remove(i).destroy();
			else any = true;
		}
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (seenDialogs.add(d)) {
				any = true;
				System.out.println("  dialog:");
				printTexts(d.getWindow().getDecorView());
			}
		}
		// Only the latest toast is printed, even if several appeared in one slice; a toast without
		// text but with a custom view has that view's texts printed.
		if (seenToasts < ShadowToast.shownToastCount()) {
			any = true;
			seenToasts = ShadowToast.shownToastCount();
			String text = ShadowToast.getTextOfLatestToast();
			System.out.println("  toast: " + (text != null ? text : ""));
			if (text == null && ShadowToast.getLatestToast().getView() != null) printTexts(ShadowToast.getLatestToast().getView());
		}
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			// An alarm fires once its trigger time is at or before the current wall-clock time.
			if (alarm.getTriggerAtMs() <= System.currentTimeMillis()) {
				any = true;
				System.out.println("  alarm fired");
				shadowOf(am).fireAlarm(alarm);
			}
		}
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			if (seenNotifications.add(n)) {
				any = true;
				System.out.println("  notification: " + n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT));
			}
		}
		// Checks screens from the top down to index 1, so the first screen is never removed; a
		// finishing screen is torn down and the screen below it resumed.
		for (int i = screens.size() - 1; i > 0; i--) {
			if (screens.get(i).get().isFinishing()) {
				any = true;
				System.out.println("  finished " + screens.get(i).get().getClass().getName());
				screens.remove(i).pause().stop().destroy();
				screens.get(screens.size() - 1).resume();
			}
		}
		return any;
	}

	private static void printTexts(View v) {
		// An invisible view is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			// Continuation lines of multi-line text keep the same indent and bar.
			System.out.println("    | " + ((TextView) v).getText().toString().replace("\n", "\n    | "));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
		}
	}

	/** Splits on spaces; "double quotes" keep spaces in one argument. */
	private static List<String> split(String line) {
		// A double quote toggles quoting and is dropped, so `type name "a b"` gives [type, name, a
		// b] and `x ""` gives [x, ""]. Runs of spaces outside quotes yield no empty arguments, and
		// ab"c d"e gives the single argument abc de.
		List<String> out = new ArrayList<>();
		StringBuilder sb = new StringBuilder();
		boolean quoted = false, has = false;
		for (char ch : line.toCharArray()) {
			if (ch == '"') { quoted = !quoted; has = true; }
			else if (ch == ' ' && !quoted) { if (has) out.add(sb.toString()); sb.setLength(0); has = false; }
			else { sb.append(ch); has = true; }
		}
		if (has) out.add(sb.toString());
		return out;
	}
}
