/*
 * Boots the game for tests. start gives the SDK a fixed ANDROID_ID and a PlatformServer in this
 * process, resets the static CoreConstants flags and the Unity message log, builds the
 * AppsFlyerLuna activity and runs initCore for game 7. facade then initialises the GaltevelSDK
 * facade on that activity. The other methods read what a run produced: server requests and Unity
 * messages by name, started activities, views in a tree, private fields and pages fetched over
 * HTTP.
 */
package testsupport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calreza.Luna.AppsFlyerLuna;
import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.ingamesp.GaltevelInGameSP;
import com.galtevel.pay.GaltevelPay;
import com.galtevel.sdk.GaltevelSDK;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import platformserver.PlatformServer;

/** The game as the tests run it: its activity after initCore (game 7), and the platform server. */
public final class Game {
	/**
	 * A fixed ANDROID_ID, so anything the SDK derives from the device id is the same on every run.
	 */
	public static final String DEVICE = "3f9c2a7b1d4e8f60";
	public static PlatformServer server;

	private Game() {
	}

	public static AppsFlyerLuna start() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
		server = PlatformServer.startForThisProcess();
		CoreConstants.setLive(true);
		// Cleared before initCore, so requests left from an earlier test are gone but the ones
		// initCore sends are kept.
		server.clearRequests();
		CoreConstants.USER_KEY = null;
		CoreConstants.USER_ID = null;
		CoreConstants.IsBannerVisibleOnAppStarted = true;
		CoreConstants.IsNoticeVisibleOnAppStarted = true;
		CoreConstants.IsFloatingVisible = true;
		UnityPlayer.messages.clear();
		AppsFlyerLuna game = Robolectric.buildActivity(AppsFlyerLuna.class).setup().get();
		Common.initCore(game, 7, 1, "en", 3, 5, 0);
		return game;
	}

	/**
	 * As in a new process where the game called initCore first: the facade's services are built on
	 * this game's activity.
	 */
	public static void facade(Activity game) throws ReflectiveOperationException {
		GaltevelSDK.Core.initCore(game, 7, 1, "en", 3, 5, 0);
		// Replaces the facade's private static IGS and pay fields with services built on this
		// activity.
		setStatic(GaltevelSDK.InGameSP.class, "IGS", new GaltevelInGameSP(game));
		setStatic(GaltevelSDK.Pay.class, "pay", new GaltevelPay(game));
	}

	/**
	 * Writes a static field, hence the null receiver; a misspelled name throws
	 * NoSuchFieldException.
	 */
	private static void setStatic(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
		Field f = owner.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** The requests that the server got for this path. */
	public static List<PlatformServer.Request> requests(String path) {
		List<PlatformServer.Request> out = new ArrayList<>();
		for (PlatformServer.Request r : server.requests()) {
			if (r.path.equals(path)) out.add(r);
		}
		return out;
	}

	/** The messages that Unity got for this method. */
	public static List<String> unity(String method) {
		List<String> out = new ArrayList<>();
		for (String[] m : UnityPlayer.messages) {
			// Matches on the method name only, from any game object.
			if (m[1].equals(method)) out.add(m[2]);
		}
		return out;
	}

	/** Starts the activity that was started last, as the system would. */
	public static <A extends Activity> A next(Class<A> type) {
		// nextIntent removes the intent from Robolectric's record and gives null when none is
		// left. next then checks the intent's class and runs the activity through setup.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static Intent nextIntent() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The views of this type in the tree. */
	public static <T> List<T> views(View root, Class<T> type) {
		List<T> out = new ArrayList<>();
		// Depth-first, with each view before its children, so withText returns the first match in
		// that order.
		if (type.isInstance(root)) out.add(type.cast(root));
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i), type));
		}
		return out;
	}

	/** The view showing this text, or null. */
	public static View withText(View root, String text) {
		for (TextView v : views(root, TextView.class)) {
			if (text.equals(v.getText().toString())) return v;
		}
		return null;
	}

	public static View view(Activity activity, String idName) {
		return activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws ReflectiveOperationException {
		// getDeclaredField sees only fields of the object's own class; an inherited field gives
		// NoSuchFieldException.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}

	/** What a web view gets for this request: the page's text. */
	public static String fetch(String url, String postData) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// With post data the connection sends a POST, as setDoOutput makes HttpURLConnection do;
		// without it, it sends a GET.
		if (postData != null) {
			c.setDoOutput(true);
			try (OutputStream os = c.getOutputStream()) {
				os.write(postData.getBytes(StandardCharsets.UTF_8));
			}
		}
		// A 4xx or 5xx reply makes getInputStream throw IOException rather than return the error
		// page.
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
			return out.toString("UTF-8");
		}
	}
}
